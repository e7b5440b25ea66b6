/*
 * Upgrades a single page. PagesConverter pushes this converter and re-injects 2800, which opens
 * page here. Header, footer and body events map to tags written directly, and nested items go to
 * ReportElementConverter. Event 2801 closes page and pops back to PagesConverter.
 */
package com.norbevia.ccs.conversion.upgrade.ldxv3;

class PageConverter extends AElementConverter {
	
	boolean bInHeaderBodyFooter;
	public PageConverter(LDXV2ToV3Converter p_Converter) {
		super(p_Converter);
	}

	/* (non-Javadoc)
	 * @see com.norbevia.ccs.fsm.LdxHandler.FilterFSM#processEvent(int)
	 */
	public void processEvent(int p_iEventType) {
		switch (p_iEventType) {
			case 2800:{
				m_Converter.writeOpen("page");
			}
				break;
			case 2000:{
				m_Converter.writeOpen("footer");
			}
				break;
			case 2001:{
				m_Converter.writeClose("footer");
			}
				break;
			case 2100:{
				m_Converter.writeOpen("header");
			}
				break;
			case 2101:{
				m_Converter.writeClose("header");
			}
				break;
			case 2900:{
				m_Converter.writeOpen("body");
			}
				break;
			case 2901:{
				m_Converter.writeClose("body");
			}
				break;
			case 2801:{
				m_Converter.writeClose("page");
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
