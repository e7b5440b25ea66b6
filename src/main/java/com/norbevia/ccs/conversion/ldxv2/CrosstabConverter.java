/*
 * Converts the element started by 1030 into "ctab", pushing the converter that owns each child:
 * CellConverter for the corner and column titles, CrosstabDimConverter for row and column,
 * CrosstabTableConverter for the table. Only event 1031 closes "ctab" and pops.
 */
package com.norbevia.ccs.conversion.ldxv2;

public class CrosstabConverter extends AElementConverter {

	public CrosstabConverter(LDXV3ToV2Converter c) {
		super(c);
	}

	@Override
	public void processEvent(int nEvent) {
		switch (nEvent) {
		case 1030 :
			m_Converter.writeOpen("ctab");
			break;
		case 1031 :
			m_Converter.writeClose("ctab");
			m_Converter.popFsm();
			break;
		case 1400 : 
			m_Converter.writeOpen("corner");
			// For each CellConverter pushed here the open tag is written first, and the
			// CellConverter writes the matching close, "corner" on 1401 and "colTitle" on 1701.
			m_Converter.pushFsm(new CellConverter(m_Converter, "corner", nEvent));
			break;
		case 1700 :
			m_Converter.writeOpen("colTitle");
			m_Converter.pushFsm(new CellConverter(m_Converter, "colTitle", nEvent));
			break;
		case 1040 :
			m_Converter.writeOpen("row");
			// CrosstabDimConverter closes "row" on 1041 and "column" on 1051, each one past its
			// start event.
			m_Converter.pushFsm(new CrosstabDimConverter(m_Converter, "row", nEvent));
			break;
		case 1050 :
			m_Converter.writeOpen("column");
			m_Converter.pushFsm(new CrosstabDimConverter(m_Converter, "column", nEvent));
			break;
		case 1070 :
			// the table converter handles its own opening event
			m_Converter.pushFsm(new CrosstabTableConverter(m_Converter));  
			m_Converter.injectEvent(nEvent);
			break;
		case 1310 :
		case 150052 :
			m_Converter.skipElement(nEvent);
			break;
		case 2300 :
			m_Converter.pushFsm(new ReportElementConverter(m_Converter));
			break;
		default :
			m_Converter.echoElement(nEvent);
		} // switch
	}
}
