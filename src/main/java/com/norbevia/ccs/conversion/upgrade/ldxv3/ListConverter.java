/*
 * Upgrades a list to lst. Header, footer and row events become tags written directly. Cells and
 * column titles get a written tag plus a pushed CellConverter, which closes the tag at the next
 * number, 1301 or 1701. A group at 1800 goes to a ListGroupConverter that closes group at 1801,
 * and 1021 closes lst and pops.
 */
package com.norbevia.ccs.conversion.upgrade.ldxv3;

public class ListConverter extends AElementConverter {
	public ListConverter(LDXV2ToV3Converter p_Converter) {
		super(p_Converter);
	}

	/* (non-Javadoc)
	 * @see com.norbevia.ccs.fsm.LdxHandler.FilterFSM#processEvent(int)
	 */
	public void processEvent(int p_iEventType) {
		switch (p_iEventType) {
			case 1020:{
				m_Converter.writeOpen("lst");
			}
				break;
			case 1021:{
				m_Converter.writeClose("lst");
				m_Converter.popFsm();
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
			case 2000:{
				m_Converter.writeOpen("footer");
			}
				break;
			case 2001:{
				m_Converter.writeClose("footer");
			}
				break;
			case 1040:{
				m_Converter.writeOpen("row");
			}
				break;
			case 1041:{
				m_Converter.writeClose("row");
			}
				break;
			case 1300: {
				m_Converter.writeOpen("cell");
				m_Converter.pushFsm(new CellConverter(m_Converter,"cell",p_iEventType));
			}
				break;
			case 1700:{
				m_Converter.writeOpen("colTitle");
				m_Converter.pushFsm(new CellConverter(m_Converter,"colTitle",p_iEventType));
			}
				break;
			case 1800: {
				// Either order works here: the converter does not write the opening tag itself,
				// and this method writes group right after the push.
				m_Converter.pushFsm(new ListGroupConverter(m_Converter,"group",p_iEventType));
				m_Converter.writeOpen("group");
				}
				break;
			default:{
				m_Converter.echoElement(p_iEventType);
			}
		}
	}
}
