/*
 * Converts the element started by 1020 into "lst", writing row, header and footer tags in place
 * and pushing a converter for each cell, column title and group; it pops only on 1021.
 */
package com.norbevia.ccs.conversion.ldxv2;

public class ListConverter extends AElementConverter {

	public ListConverter(LDXV3ToV2Converter c)
	{
		super(c);
	}
	
	@Override
	public void processEvent(int nEvent)
	{
		switch (nEvent)
		{
			case 1020:
				m_Converter.writeOpen("lst");
				break;
			case 1021:
				m_Converter.writeClose("lst");
				m_Converter.popFsm();
				break;
			case 1040 :
				m_Converter.writeOpen("row");
				break;
			case 1041 :
				m_Converter.writeClose("row");
				break;
			case 1700 :
				m_Converter.writeOpen("colTitle");
				m_Converter.pushFsm(new CellConverter(m_Converter, "colTitle", nEvent));
				break;
			case 2000 :
				m_Converter.writeOpen("footer");
				break;
			case 2001 :
				m_Converter.writeClose("footer");
				break;
			case 2100 :
				m_Converter.writeOpen("header");
				break;
			case 2101 :
				m_Converter.writeClose("header");
				break;
			
			case 1300 :
				m_Converter.writeOpen("cell");
				// The CellConverter closes "cell" on 1301, one past the start event.
				m_Converter.pushFsm(new CellConverter(m_Converter, "cell", nEvent));
				break;
			case 1800 :
				// ListGroupConverter closes "group" on 1801, one past the start event.
				m_Converter.pushFsm(new ListGroupConverter(m_Converter, "group", nEvent));
				m_Converter.writeOpen("group");
				break;
			case 150052:
				m_Converter.skipElement(nEvent);
				break;
			default: m_Converter.echoElement(nEvent);
		}
	}
}
