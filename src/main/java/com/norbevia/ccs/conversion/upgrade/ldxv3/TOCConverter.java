/*
 * Maps the tokens of a toc element to v3 tags. The toc, entry and contents tokens become matching
 * open and close tags, and the closing toc token also calls popFsm. Token 2300 pushes a
 * ReportElementConverter without writing a tag, and any other token is echoed.
 */
package com.norbevia.ccs.conversion.upgrade.ldxv3;

public class TOCConverter extends AElementConverter
{


	public TOCConverter(LDXV2ToV3Converter converter)
	{
		super(converter);
	}
	
	@Override
	public void processEvent(int tkn)
	{
		switch(tkn) {
		case 6000:
			m_Converter.writeOpen("toc");
			break;

		case 6001:
			m_Converter.writeClose("toc");			
			m_Converter.popFsm();
			break;

		case 6006:
			m_Converter.writeOpen("entry");
			break;

		case 6007:
			m_Converter.writeClose("entry");			
			break;

		case 17100:
			m_Converter.writeOpen("contents");
			break;

		case 17101:
			m_Converter.writeClose("contents");			
			break;

		case 2300:
			m_Converter.pushFsm(new ReportElementConverter(m_Converter));						
			break;

		default:
			m_Converter.echoElement(tkn);
		}
	}

	
}
