/*
 * Converts the tokens of a reptbl element into v3 markup. The reptbl, row, cell and colTitle
 * tokens become open and close tags. The reptbl close also calls popFsm, and cell and colTitle
 * push a CellConverter after opening their tag. Any other token is echoed.
 */
package com.norbevia.ccs.conversion.upgrade.ldxv3;

public class RptTblConverter extends AElementConverter
{


	public RptTblConverter(LDXV2ToV3Converter converter)
	{
		super(converter);

	}
	
	@Override
	public void processEvent(int tkn)
	{
		switch(tkn) {
		case 5006:
			m_Converter.writeOpen("reptbl");
			break;

		case 5007:
			m_Converter.writeClose("reptbl");			
			m_Converter.popFsm();
			break;
			
		case 1040:
			m_Converter.writeOpen("row");
			break;

		case 1041:
			m_Converter.writeClose("row");			
			break;
			
		case 1300:
			m_Converter.writeOpen("cell");			
			m_Converter.pushFsm(new CellConverter(m_Converter,"cell",tkn));			
			break;

		case 1700:
			m_Converter.writeOpen("colTitle");			
			m_Converter.pushFsm(new CellConverter(m_Converter,"colTitle",tkn));			
			break;
			
		default:
			m_Converter.echoElement(tkn);
		}
	}

	
}
