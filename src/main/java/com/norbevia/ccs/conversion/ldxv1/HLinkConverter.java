/*
 * Handles the span from 12000 to 12001, opening item and hlink and closing them in reverse before
 * popping. Four start/end pairs toggle echo, 17100/17101 wrap a contents element, and 2300 pushes
 * an element handler.
 */
package com.norbevia.ccs.conversion.ldxv1;

public class HLinkConverter extends AElementConverter
{
	public HLinkConverter(LDXV2ToV1Converter converter)
	{
		super(converter);
	}

	@Override
	public void processEvent(int eventId)
	{
			switch(eventId)
			{
				case 1010:
				case 2200: 
				case 2400:           
				case 16700: {
					m_Converter.setEchoMode(true);
					break;
				}
				case 1011:
				case 2201:
				case 2401:          
				case 16701: {
					m_Converter.setEchoMode(false);
					break;
				}
				// getElementConverter picks the layout or report handler by compatibility mode, so
				// nested elements follow the same mode.
				case 2300 :{
					this.m_Converter.pushFsm(this.m_Converter.getElementConverter());
					break;			
				 }
				case 12000 : {
					m_Converter.writeOpen("item");
					m_Converter.writeOpen("hlink");
					break;
				}
				case 12001 : {
					m_Converter.writeClose("hlink"); 
					m_Converter.writeClose("item");
					m_Converter.popFsm();
					break;
				}
				case 17100 : {
					m_Converter.writeOpen("contents");
					break;
				}
				case 17101 : {
					m_Converter.writeClose("contents");
					break;
				}
				default : break;
			}
	}

}
