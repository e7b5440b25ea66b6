/*
 * Upgrades a pages element, including page groups and nested pages elements; each page goes to a
 * pushed PageConverter.
 */
package com.norbevia.ccs.conversion.upgrade.ldxv3;

public class PagesConverter extends AElementConverter {

	public PagesConverter(LDXV2ToV3Converter p_Converter) {
		super(p_Converter);
		// The opening tag is written at construction, so pushing an instance is enough to start a
		// pages element.
		m_Converter.writeOpen("pages");
	}

	/* (non-Javadoc)
	 * @see com.norbevia.ccs.fsm.LdxHandler.FilterFSM#processEvent(int)
	 */
	public void processEvent(int p_iEventType) {
		switch (p_iEventType) {
			case 2803:{
				m_Converter.writeClose("pages");
				m_Converter.popFsm();
			}
				break;
			case 2800: {
				 // PageConverter writes the page tag itself, so the opening event is re-injected
				 // instead of being written here.
				 m_Converter.pushFsm(new PageConverter(m_Converter));
				m_Converter.injectEvent(p_iEventType);
			}
				break;
			case 9000: {
				m_Converter.writeOpen("pageGroup");
			}		break;
			case 9001: {
					m_Converter.writeClose("pageGroup");
			}		break;
			case 2802:
				// A nested 2802 starts another instance, which writes its own pages tag and is
				// popped at its 2803.
				m_Converter.pushFsm(new PagesConverter(m_Converter));
			break;
			default:{
				m_Converter.echoElement(p_iEventType);
			}
		}	
	}	
}
