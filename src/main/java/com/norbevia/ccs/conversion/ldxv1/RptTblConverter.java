/*
 * Wraps a repeater table in item and reptbl elements between 5006 and 5007. It writes row elements
 * itself and pushes a CellConverter ending on 1301 for each cell, while the paired echo tokens
 * switch echo mode on and off.
 */
package com.norbevia.ccs.conversion.ldxv1;

public class RptTblConverter  extends AElementConverter{

	public RptTblConverter(LDXV2ToV1Converter converter)
	{
		super(converter);
	}
	@Override
	public void processEvent(int token) {


		
		switch (token) {
		case 1010:
		case 2200:
		case 2400:
			m_Converter.setEchoMode(true);
			break;
		case 1011:
		case 2201:
		case 2401:
			m_Converter.setEchoMode(false);
			break;
			
		case 1040:
			m_Converter.writeOpen("row");
			break;
		case 1041:
			m_Converter.writeClose("row");
			break;
		case 1300:
			m_Converter.writeOpen("cell");
			m_Converter.pushFsm(new CellConverter(m_Converter, "cell",1301));
			break;
			
		case 5006:
			m_Converter.writeOpen("item");
			m_Converter.writeOpen("reptbl");
			break;
			
		case 5007:
			m_Converter.writeClose("reptbl");
			m_Converter.writeClose("item");
			m_Converter.popFsm();
			break;
			
		}
		
	}

}
