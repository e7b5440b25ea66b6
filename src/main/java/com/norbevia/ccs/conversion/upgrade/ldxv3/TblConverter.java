/*
 * Maps the tokens of a tbl element to v3 tags. The tbl, trow and tcell tokens become open and
 * close tags, and the closing tbl token also calls popFsm. Token 2300 pushes a
 * ReportElementConverter without writing a tag, and other tokens are echoed.
 */
package com.norbevia.ccs.conversion.upgrade.ldxv3;

public class TblConverter extends AElementConverter
{


	public TblConverter(LDXV2ToV3Converter converter)
	{
		super(converter);
	}
	
	@Override
	public void processEvent(int tkn)
	{
		switch(tkn) {
		case 16000:
			m_Converter.writeOpen("tbl");
			break;

		case 16001:
			m_Converter.writeClose("tbl");			
			m_Converter.popFsm();
			break;
			
		case 16200:
			m_Converter.writeOpen("trow");
			break;

		case 16201:
			m_Converter.writeClose("trow");			
			break;
			
		case 16100:
			m_Converter.writeOpen("tcell");			
			break;

		case 16101:
			m_Converter.writeClose("tcell");			
			break;
			
			
		case 2300:
			m_Converter.pushFsm(new ReportElementConverter(m_Converter));						
			break;

		default:
			m_Converter.echoElement(tkn);
		}
	}
}
