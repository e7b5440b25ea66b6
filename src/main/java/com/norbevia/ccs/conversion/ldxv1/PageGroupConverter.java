/*
 * Converts a page group. Text recorded between 3600/3601 and 3700/3701 is written as di and dv
 * elements, a nested group gets a fresh instance of this class, and pages are handed to a
 * PageConverter. In C8_4_1 mode, tokens 2802 and 2803 wrap the pages in a pages element.
 */
package com.norbevia.ccs.conversion.ldxv1;

import com.ibm.norbevia.ccs.internal.utility.Constants;

public class PageGroupConverter extends AElementConverter {

	public PageGroupConverter(LDXV2ToV1Converter converter)
	{
		super(converter);
	}
	@Override
	public void processEvent(int token) {

		switch (token) {
		case 3600:
			m_Converter.RecordTextNodeOn();
			break;
		case 3601:
			m_Converter.writeElement("di", m_Converter.getTextNode());
			m_Converter.RecordTextNodeOff();
			break;
		case 3700:
			m_Converter.RecordTextNodeOn();
			break;
		case 3701:
			m_Converter.writeElement("dv", m_Converter.getTextNode());
			m_Converter.RecordTextNodeOff();
			break;
		case 9001:
			m_Converter.writeClose("pageGroup");
			m_Converter.popFsm();
			break;
		case 9000:
			m_Converter.writeOpen("pageGroup");
			m_Converter.pushFsm(new PageGroupConverter(m_Converter));
			break;
		case 2800:
			m_Converter.pushFsm(new PageConverter(m_Converter));
			// Replays 2800 so that the new PageConverter's own case for that token opens the page
			// element.
			m_Converter.injectEvent(token);
			break;
		case 2802:
			if(m_Converter.getCompatibilityMode() == Constants.Compatibility.C8_4_1){
				m_Converter.writeOpen("pages");
				}
			break;
		case 2803:	
			if(m_Converter.getCompatibilityMode() == Constants.Compatibility.C8_4_1){
				m_Converter.writeClose("pages");
			}
			break;
			
			
		}
	}

}
