/*
 * Converts the element started by 5006 into "reptbl", writing row tags in place, pushing a
 * CellConverter for each cell or column title and popping on 5007.
 */
package com.norbevia.ccs.conversion.ldxv2;

public class RptTblConverter extends AElementConverter
{
	public RptTblConverter(LDXV3ToV2Converter c)
	{
		super(c);
	}
	
	@Override
	public void processEvent(int nEvent)
	{
		switch (nEvent)
		{
			case 1700 :
				m_Converter.writeOpen("colTitle");
				m_Converter.pushFsm(new CellConverter(m_Converter,"colTitle",nEvent));
				break;
			case 5006:
				// Reached through the start event that ReportElementConverter re-sends after
				// pushing this converter.
				m_Converter.writeOpen("reptbl");
				break;
			case 5007:
				m_Converter.writeClose("reptbl");
				m_Converter.popFsm();                    
				break;
			case 1040 :
				m_Converter.writeOpen("row");
				break;
			case 1041 :
				m_Converter.writeClose("row");
				break;
			case 1300 :
				m_Converter.writeOpen("cell");
				m_Converter.pushFsm(new CellConverter(m_Converter, "cell", nEvent));
				break;
			case 150052:
				// Event 150052 goes to skipElement rather than being echoed.
				m_Converter.skipElement(nEvent);
				break;
				
			default:
			{
				m_Converter.echoElement(nEvent);
			}
		}

	}

}
