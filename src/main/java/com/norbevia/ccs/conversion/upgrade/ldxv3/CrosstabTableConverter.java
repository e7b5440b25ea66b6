/*
 * Upgrades the table inside a crosstab and writes the table tag when 1070 is re-injected after the
 * push. Here 1040 and 1041 are plain row tags, whereas in CrosstabConverter 1040 starts a
 * dimension. Each 1300 cell goes to a CellConverter that closes cell at 1301.
 */
package com.norbevia.ccs.conversion.upgrade.ldxv3;

public class CrosstabTableConverter extends AElementConverter {
	public CrosstabTableConverter(LDXV2ToV3Converter p_Converter) {
		super(p_Converter);
	}

	/* (non-Javadoc)
	 * @see com.norbevia.ccs.fsm.LdxHandler.FilterFSM#processEvent(int)
	 */
	public void processEvent(int p_iEventType) {
		switch (p_iEventType) {
		case 1070:{
				m_Converter.writeOpen("table");
			}
			break;
		case 1071: {
				m_Converter.writeClose("table");
				m_Converter.popFsm();
			}
			break;
		case 1040:{
				m_Converter.writeOpen("row");
			}
			break;
		case 1041: {
				m_Converter.writeClose("row");
			}
			break;
		case 1300:{
				m_Converter.pushFsm(new CellConverter(m_Converter,"cell",p_iEventType));
				m_Converter.writeOpen("cell");
			}
			break;
		default:{
				m_Converter.echoElement(p_iEventType);
			}
		
		}
	}
}
