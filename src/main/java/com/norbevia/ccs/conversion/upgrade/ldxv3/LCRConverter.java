/*
 * Upgrades an lcr element: 13000 opens lcr, nested items go to a pushed ReportElementConverter and
 * other events are echoed. Event 13001 closes lcr and pops back to the converter that pushed this
 * one.
 */
package com.norbevia.ccs.conversion.upgrade.ldxv3;

public class LCRConverter extends AElementConverter {
	public LCRConverter(LDXV2ToV3Converter p_Converter) {
		super(p_Converter);
	}

	/* (non-Javadoc)
	 * @see com.norbevia.ccs.fsm.LdxHandler.FilterFSM#processEvent(int)
	 */
	public void processEvent(int p_iEventType) {
		switch (p_iEventType) {
			case 13000:{
				m_Converter.writeOpen("lcr");
			}
				break;
			case 13001:{
				m_Converter.writeClose("lcr");
				m_Converter.popFsm();
			}
				break;
			case 2300:{
				m_Converter.pushFsm(new ReportElementConverter(m_Converter));
			}
				break;
			default:{
				m_Converter.echoElement(p_iEventType);
			}
		}
	}
}
