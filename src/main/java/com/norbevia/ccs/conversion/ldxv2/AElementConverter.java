package com.norbevia.ccs.conversion.ldxv2;

import com.norbevia.ccs.fsm.LdxHandler;

/**
 * Intent for this class is to be a place where all the 
 * code to convert an element, handles itself (not child elements).
 * This code should assume a child element's text/tags passthrough.
 *
 */
public abstract class AElementConverter implements LdxHandler.FilterFSM
{
	/**
	 * Shared by every converter: output is written through it, and the same object holds the
	 * converter stack that push and pop act on.
	 */
	protected LDXV3ToV2Converter m_Converter = null;
	
	public AElementConverter(LDXV3ToV2Converter c)
	{
		m_Converter = c;
	}
	
	/**
	 * Each subclass pops itself from the converter stack when its own end event arrives, so the
	 * converter below resumes.
	 */
	@Override
	public abstract void processEvent(int nEvent);
	
	/**
	 * override to reset any data this converter might be holding
	 */
	@Override
	public void reset(){}
}
