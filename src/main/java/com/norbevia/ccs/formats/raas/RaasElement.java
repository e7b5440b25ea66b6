/*
 * Base for the Raas state machines. It keeps the handler cast to RaasHandler and the element name
 * m_id, which setId can preset before events arrive.
 */
package com.norbevia.ccs.formats.raas;

import com.norbevia.ccs.fsm.LdxHandler;

public abstract class RaasElement implements LdxHandler.FilterFSM
{
	RaasHandler m_handler = null;
	
	protected String m_id;
	
	public RaasElement(LdxHandler handler)
	{
		m_handler = (RaasHandler)handler;
	}
	
	public abstract void processEvent(int nEventType);
	
	public abstract void reset();

	public void setId(String id)
	{
		this.m_id = id;
	}
	
}
