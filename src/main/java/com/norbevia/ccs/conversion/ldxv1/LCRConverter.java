/*
 * Handles the span from 13000 to 13001, opening item and lcr and closing them in reverse before
 * popping. Four start/end pairs toggle echo, and 2300 pushes an element handler chosen by
 * compatibility mode.
 */
package com.norbevia.ccs.conversion.ldxv1;

public class LCRConverter extends AElementConverter
{	
	public LCRConverter(LDXV2ToV1Converter iConverter)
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
			case 17300:
			{
				m_Converter.setEchoMode(true);
				break;
			}
			case 1011:
			case 2201:
			case 2401:
			case 17301:
			{
				m_Converter.setEchoMode(false);
				break;
			}
			case 13000:
			{
				m_Converter.writeOpen("item");
				m_Converter.writeOpen("lcr");
				break;
			}
			case 13001:
			{
				m_Converter.writeClose("lcr");
				m_Converter.writeClose("item");
				m_Converter.popFsm();
				break;
			}
			case 2300:
			{
				this.m_Converter.pushFsm(this.m_Converter.getElementConverter());
				break;
			}
			default:
			{
				break;
			}
		}
	}
}
