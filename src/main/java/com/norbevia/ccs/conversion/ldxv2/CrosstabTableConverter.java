/*
 * Converts the "table" element inside "ctab", writing row tags in place and pushing a
 * CellConverter for each cell, which closes "cell" on 1301.
 */
package com.norbevia.ccs.conversion.ldxv2;

public class CrosstabTableConverter extends AElementConverter 
{
	
	public CrosstabTableConverter(LDXV3ToV2Converter c)
	{
		super(c);
	}
	
	@Override
    public void processEvent(int nEvent)
	{
		switch( nEvent )
		{
		// The start event arrives re-sent by CrosstabConverter right after it pushes this
		// converter.
		case 1070 :
				m_Converter.writeOpen("table");
			break;
		case 1071 :
				m_Converter.writeClose("table");
				m_Converter.popFsm();
			break;
		case 1040 :
				m_Converter.writeOpen("row");
			break;
		case 1041 :
				m_Converter.writeClose("row");
			break;
		case 1300 :
				m_Converter.pushFsm(new CellConverter(m_Converter, "cell", 1300));
				m_Converter.writeOpen("cell");
			break;
		default :
				m_Converter.echoElement(nEvent);
		}
	}
}
