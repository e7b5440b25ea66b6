/*
 * On 3900 it opens item and turns echo on. On 3901 it stops echo, skips the last element, closes
 * html and item, and pops. 17200 and 17201 pause and resume echo within the span.
 */
package com.norbevia.ccs.conversion.ldxv1;

public class HTMLConverter extends AElementConverter
{
	public HTMLConverter(LDXV2ToV1Converter converter)
	{
		super(converter);
		
	}

	@Override
	public void processEvent(int eventId)
	{
		switch(eventId)
		{
			case 3900 : {
				m_Converter.writeOpen("item");
				m_Converter.setEchoMode(true);
				break;
			}
			case 3901 : {
				m_Converter.setEchoMode(false);
				m_Converter.skipLastElement();
				m_Converter.writeClose("html"); 
				m_Converter.writeClose("item");
				m_Converter.popFsm();
				break;
			}
			case 17200 : {
				m_Converter.setEchoMode(false);
				m_Converter.skipLastElement();
				break;
			}
			case 17201 : {
				m_Converter.setEchoMode(true);
				m_Converter.skipNextElement();
				break;
			}
			default: break;
		}
	}

}
