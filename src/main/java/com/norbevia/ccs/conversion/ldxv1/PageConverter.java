/*
 * Translates a page's tokens into page, body, header and footer elements, and switches echo mode
 * on and off for the token pairs that pass through. Token 2800 opens the page, and 2801 closes it
 * and pops this converter. For a V1 source in C8_4_1 mode, the page is also wrapped in a pages
 * element. Token 2300 hands control to the converter returned by getElementConverter.
 */
package com.norbevia.ccs.conversion.ldxv1;

import com.ibm.norbevia.ccs.internal.utility.Constants;

public class PageConverter extends AElementConverter {

	public PageConverter(LDXV2ToV1Converter converter)
	{
		super(converter);
	}
	boolean bInHeaderBodyFooter = false;
	@Override
	public void processEvent(int token) {

		switch (token) {
		case 2300:
			m_Converter.pushFsm(m_Converter.getElementConverter());
			break;
		case 1010:
		case 2200:
			m_Converter.setEchoMode(true);
			break;
		case 1011:
			m_Converter.setEchoMode(false);
			break;
		case 2800:
			if(m_Converter.IsSourceV1() && m_Converter.getCompatibilityMode() == Constants.Compatibility.C8_4_1){
				m_Converter.writeOpen("pages");
			}
			m_Converter.writeOpen("page");		
			break;
		case 2801:		
			m_Converter.writeClose("page");
			if(m_Converter.IsSourceV1() && m_Converter.getCompatibilityMode() == Constants.Compatibility.C8_4_1){
				m_Converter.writeClose("pages");
			}
			m_Converter.popFsm();
			break;
		case 2900:
			m_Converter.writeOpen("body");
		break;
		case 2901:
			m_Converter.writeClose("body");
			break;
		case 2100:
			m_Converter.writeOpen("header");
		break;
		case 2101:
			m_Converter.writeClose("header");
			break;
		case 2000:
			m_Converter.writeOpen("footer");
		break;
		case 2001:
			m_Converter.writeClose("footer");
			break;
		case 2400:
			// Unlike 2200, echo for 2400 is turned on only in C8_4_1 mode, but 2401 turns it off
			// in every mode.
			if(m_Converter.getCompatibilityMode() == Constants.Compatibility.C8_4_1){
				m_Converter.setEchoMode(true);
			}
			break;
		case 2201:
		case 2401:
			m_Converter.setEchoMode(false);
			break;
			
		}
	}

}
