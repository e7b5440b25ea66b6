/*
 * Handles the span from 2700 to 2701: it opens item and cht and closes them in reverse before
 * popping. Four start/end pairs toggle echo, and 150150 and 150152 go to child handlers pushed on
 * top.
 */
package com.norbevia.ccs.conversion.ldxv1;

public class ChartConverter extends AElementConverter
{

	public ChartConverter(LDXV2ToV1Converter iConverter)
	{
		super(iConverter);
	}

	@Override
	public void processEvent(int eventId)
	{
		switch (eventId)
		{
			case 1010:
			case 2200:
			case 2400:
			case 3200:
			{
				this.m_Converter.setEchoMode(true);
				break;
			}
			case 1011:
			case 2201:
			case 2401:
			case 3201:
			{
				this.m_Converter.setEchoMode(false);
				break;
			}
			case 2700: 
			{
				m_Converter.writeOpen("item");
				m_Converter.writeOpen("cht");	                
            	break;
			}
			case 2701: 
			{
				m_Converter.writeClose("cht");	                
				m_Converter.writeClose("item");
				m_Converter.setEchoMode(false);
				m_Converter.skipLastElement();
				m_Converter.popFsm();
            	break;
			}
			case 150150: 
			{
				// The pushed handler has its own case for 150150, so injecting the event lets it
				// turn echo on for its span.
				this.m_Converter.pushFsm(new ChartRegionsConverter(m_Converter));
				m_Converter.injectEvent(eventId);
				break;
			}
			case 150152:
			{
				this.m_Converter.pushFsm(new ChartDetailsConverter(m_Converter));
				m_Converter.injectEvent(eventId);
				break;
			}
			default: break;
		}
	}
}
