/*
 * Handles the body of a document: 2802 hands control to a pushed PagesConverter, 3310 is skipped
 * and every other event is echoed.
 */
package com.norbevia.ccs.conversion.ldxv2;

class _DocumentConverter extends AElementConverter {
	public _DocumentConverter(LDXV3ToV2Converter p_Converter) {
	
		super(p_Converter);
	}

	/* (non-Javadoc)
	 * @see com.norbevia.ccs.fsm.LdxHandler.FilterFSM#processEvent(int)
	 */
	public void processEvent(int p_iEventType) {
		switch (p_iEventType) {
		case 2802:{
			m_Converter.pushFsm(new PagesConverter(m_Converter));
		}
			break;
		case 3301:{
			// Popping before injecting hands 3301 to the converter that is on top once this one
			// has left, so that converter writes the document end.
			m_Converter.popFsm();
			m_Converter.injectEvent(p_iEventType); // let document convertor
			// handle document end.
		}
		break;
		
		case 3310:
			m_Converter.skipElement(p_iEventType);
			break;			
		default:{
			m_Converter.echoElement(p_iEventType);
			}
		}
	}

}
