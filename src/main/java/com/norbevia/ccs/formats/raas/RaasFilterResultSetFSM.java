/*
 * Wraps a result set. The first event opens a results element with the generated namespace and
 * pushes an observer machine ending at 3401. When 3401 reaches this machine, it closes the element
 * and pops itself.
 */
package com.norbevia.ccs.formats.raas;

import com.norbevia.ccs.fsm.LdxHandler;

public class RaasFilterResultSetFSM extends RaasElement
{	
	int m_state;
	boolean bFirstEvent = true;
	
	protected static final int TXT_START = 100;

	public RaasFilterResultSetFSM(LdxHandler handler)
	{
		super(handler);
		m_state = TXT_START;
	}
	
	public void reset()
	{
		m_state = TXT_START;
		m_id = null;
		bFirstEvent = true;
	}
	
	public void processEvent(int nEventType)
	{
		if (bFirstEvent)
		{
			bFirstEvent = false;
			m_handler.writeOpen("results xmlns=\"" + m_handler.getGeneratedNamespace() +"\"");
			m_handler.pushFsm(new RaasObsFSM(m_handler,3401));
		}
		if (nEventType ==  3401)
		{
			m_handler.writeClose("results");
			m_handler.popFsm();
		}	
	}
}
