/*
 * Base for the upgrade converters: each subclass keeps the shared LDXV2ToV3Converter in
 * m_Converter and writes output, pushes FSMs or pops them through it as events reach processEvent.
 */
package com.norbevia.ccs.conversion.upgrade.ldxv3;

import com.norbevia.ccs.fsm.LdxHandler;

public abstract class AElementConverter implements LdxHandler.FilterFSM {
	protected LDXV2ToV3Converter m_Converter = null;

	public AElementConverter(LDXV2ToV3Converter p_Converter) {
		m_Converter = p_Converter;
	}

	/* (non-Javadoc)
	 * @see com.norbevia.ccs.fsm.LdxHandler.FilterFSM#processEvent(int)
	 */
	abstract public void processEvent(int p_iEventType);

	/* (non-Javadoc)
	 * @see com.norbevia.ccs.fsm.LdxHandler.FilterFSM#reset()
	 */
	public void reset() {
		// No - op	
	}
}
