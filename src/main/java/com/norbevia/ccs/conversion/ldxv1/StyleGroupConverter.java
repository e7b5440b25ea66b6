/*
 * Echoes a style group between 3000 and 3001, switching echo off and on for sub-ranges and
 * replacing the section between 17400 and 17401 with a converted value. That section stops echo
 * and records its text. It then writes vAlign or an extension, resumes echo and skips the next
 * element.
 */
package com.norbevia.ccs.conversion.ldxv1;

public class StyleGroupConverter  extends AElementConverter{

	public StyleGroupConverter(LDXV2ToV1Converter converter)
	{
		super(converter);
	}
	@Override
	public void processEvent(int token) {


		
		switch (token) {
		case 3001:
			m_Converter.setEchoMode(false);
			m_Converter.popFsm();
			break;
		case 3000:
			m_Converter.setEchoMode(true);
			break;
		case 3002:
			m_Converter.setEchoMode(false);
			break;
		case 3003:
			m_Converter.setEchoMode(true);		
			m_Converter.skipNextElement();
			break;
		case 3005:
			m_Converter.setEchoMode(true);		
			m_Converter.skipNextElement();
			break;
		case 3004:
			m_Converter.setEchoMode(false);		
			break;
		case 17400:
			m_Converter.setEchoMode(false);	
			m_Converter.skipLastElement();
			m_Converter.RecordTextNodeOn();
			break;
		case 17401:
			// Matching is case-sensitive: an input of Top does not equal TOP, so it goes into the
			// extension as top.
			String val = m_Converter.getTextNode();
			// values without a vAlign equivalent go into an extension
			if (val.equals("TOP") || val.equals("MIDDLE") || val.equals("BOTTOM")) {
				m_Converter.writeElement("vAlign", val);
			} else {
				m_Converter.writeOpen("extension");
				m_Converter.writeOpen("verticalAlignment");
				m_Converter.write(val.toLowerCase());
				m_Converter.writeClose("verticalAlignment");
				m_Converter.writeClose("extension");
			}
			m_Converter.RecordTextNodeOff();
			m_Converter.setEchoMode(true);		
			m_Converter.skipNextElement();
			break;
		}
	}
}
