/*
 * Base for the element handlers: each keeps the shared converter to call back into, subclasses
 * supply processEvent, and reset does nothing.
 */
package com.norbevia.ccs.conversion.ldxv1;

import com.norbevia.ccs.fsm.LdxHandler;

public abstract class AElementConverter implements LdxHandler.FilterFSM
{
	/**
	 * Shared by every handler in one conversion, because all of them push, pop and write through
	 * this same object.
	 */
	protected LDXV2ToV1Converter m_Converter = null;
	
	public AElementConverter(LDXV2ToV1Converter converter)
	{
		m_Converter = converter;
	}
	
	@Override
	public abstract void processEvent(int eventId);

	@Override
	public void reset() 
	{
		
	}
}
