/*
 * Converts the element started by 2700 into "cht", writing the table, widget, data and details
 * tags in place without pushing a converter, and handing each column title to a CellConverter; it
 * pops on 2701.
 */
package com.norbevia.ccs.conversion.ldxv2;

public class ChartConverter extends AElementConverter {

	public ChartConverter(LDXV3ToV2Converter c) {
		super(c);
	}

	@Override
	public void processEvent(int nEvent) {
		switch (nEvent) {
		// Reached when ReportElementConverter pushes this converter and re-sends the start event
		// through injectEvent.
		case 2700 :
			m_Converter.writeOpen("cht");
			break;
		case 2701 :
			m_Converter.writeClose("cht");
			m_Converter.popFsm();
			break;
		case 1070 :
			m_Converter.writeOpen("table");
			break;
		case 1071 :
			m_Converter.writeClose("table");
			break;
		case 1700 :
			m_Converter.writeOpen("colTitle");
			// The CellConverter closes "colTitle" on 1701, one past the start event.
			m_Converter.pushFsm(new CellConverter(m_Converter, "colTitle", nEvent));
			break;
		case 150100 :
			m_Converter.writeOpen("cgsWidget");
			break;
		case 150101 :
			m_Converter.writeClose("cgsWidget");
			break;
		case 150120 :
			m_Converter.writeOpen("cgsData");
			break;
		case 150121 :
			m_Converter.writeClose("cgsData");
			break;
		case 150152 :
			m_Converter.writeOpen("details");
			break;
		case 150153 :
			m_Converter.writeClose("details");
			break;
		default :
			m_Converter.echoElement(nEvent);
		} // switch
	}
}
