/*
 * Wraps a table of contents in item and toc elements between 6000 and 6001. It writes entry and
 * contents elements for their token pairs, echoes the paired echo tokens and delegates 2300 to the
 * element converter returned by getElementConverter.
 */
package com.norbevia.ccs.conversion.ldxv1;

public class TOCConverter  extends AElementConverter{

	public TOCConverter(LDXV2ToV1Converter converter)
	{
		super(converter);
	}
	@Override
	public void processEvent(int token) {


		
		switch (token) {
		case 1010:
		case 2200:
		case 2400:
		case 6002:
			m_Converter.setEchoMode(true);
			break;
		case 1011:
		case 2201:
		case 2401:
		case 6003:
			m_Converter.setEchoMode(false);
			break;
		case 6000:
			m_Converter.writeOpen("item");
			m_Converter.writeOpen("toc");
			break;
		case 6001:		
			m_Converter.writeClose("toc");
			m_Converter.writeClose("item");
			// The closing token is the only one that pops this converter.
			m_Converter.popFsm();
			break;
		case 2300:
			m_Converter.pushFsm(m_Converter.getElementConverter());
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

		}
		
	}

}
