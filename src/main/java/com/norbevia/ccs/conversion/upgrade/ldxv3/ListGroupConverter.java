/*
 * Upgrades a list group whose events mirror a list's rows, header, footer, cells and column
 * titles. Groups can nest: each 1900 pushes another instance tagged grp, so instances stack as
 * deep as the input nests.
 */
package com.norbevia.ccs.conversion.upgrade.ldxv3;

class ListGroupConverter extends AElementConverter {
	public ListGroupConverter(LDXV2ToV3Converter p_Converter, String p_TagName, int p_iOpenEvent) {
		super(p_Converter);
		if(p_iOpenEvent%2!=0) {
			throw new RuntimeException("Expected a starting element");
		}
		
		// The close event is open+1: the outer group from 1800 ends at 1801, and each nested grp
		// from 1900 ends at 1901; an odd code throws.
		ENDTOKEN = p_iOpenEvent + 1;
		TAGNAME = p_TagName;
	}

	/* (non-Javadoc)
	 * @see com.norbevia.ccs.fsm.LdxHandler.FilterFSM#processEvent(int)
	 */
	public void processEvent(int p_iEventType) {
		switch (p_iEventType) {
			case 1040:{
				m_Converter.writeOpen("row");
			}
				break;
			case 1041:{
				m_Converter.writeClose("row");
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
			case 2000: {
				m_Converter.writeOpen("footer");
			}
				break;
			case 2001:{
				m_Converter.writeClose("footer");
			}
				break;
			case 1700:{
				m_Converter.writeOpen("colTitle");
				m_Converter.pushFsm(new CellConverter(m_Converter,"colTitle",p_iEventType));
			}
				break;
			case 1300: {
				m_Converter.writeOpen("cell");
				m_Converter.pushFsm(new CellConverter(m_Converter,"cell",p_iEventType));
			}
				break;
			case 1900: {
				// Stacked grp instances share 1901, but only the instance on top receives it, so
				// each 1901 closes the innermost open group.
				m_Converter.pushFsm(new ListGroupConverter(m_Converter,"grp",p_iEventType));
				m_Converter.writeOpen("grp");
			}
				break;
			default:
				// Events with no case, such as a 1800 inside a group, are echoed unless they match
				// ENDTOKEN.
				if (p_iEventType == ENDTOKEN) {
					m_Converter.writeClose(TAGNAME);
					m_Converter.popFsm();
				} else				
					m_Converter.echoElement(p_iEventType);			
		}
	}
	final int ENDTOKEN;
	final String TAGNAME;
}
