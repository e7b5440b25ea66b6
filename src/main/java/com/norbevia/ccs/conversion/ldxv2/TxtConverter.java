/*
 * Wraps text content in txt tags and echoes the events inside it, except 150050 and 150060, which
 * are dropped. Event 2501 closes txt and pops this converter off m_Converter's FSM stack.
 */
package com.norbevia.ccs.conversion.ldxv2;

public class TxtConverter extends AElementConverter {
	public TxtConverter(LDXV3ToV2Converter p_Converter) {
		super(p_Converter);
	}

	/* (non-Javadoc)
	 * @see com.norbevia.ccs.fsm.LdxHandler.FilterFSM#processEvent(int)
	 */
	public void processEvent(int p_iEventType) {
		switch (p_iEventType) {
		case 2500:{
			m_Converter.writeOpen("txt");
		}
			break;
		
		case 2501:{
			m_Converter.writeClose("txt");
			m_Converter.popFsm();
		}
		break;
			//these 2 elements are skipped
		case 150050:
		case 150060:
			m_Converter.skipElement(p_iEventType);
			break;
		default:{
			m_Converter.echoElement(p_iEventType);
			}
		
		}
		
	}
}
