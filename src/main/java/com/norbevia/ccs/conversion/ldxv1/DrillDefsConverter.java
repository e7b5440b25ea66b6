/*
 * Pushed with 14000 injected: echo is on from 14000 until 14001, which turns it off and pops the
 * handler.
 */
package com.norbevia.ccs.conversion.ldxv1;

public class DrillDefsConverter extends AElementConverter
{
	
	public DrillDefsConverter(LDXV2ToV1Converter converter)
	{
		super(converter);
	}
	@Override
	public void processEvent(int eventId)
	{	
		switch(eventId)
			{
				case 14000:
				{
									
					this.m_Converter.setEchoMode(true);
					break;
				}
				case 14001:
				{
											
					this.m_Converter.setEchoMode(false);
					this.m_Converter.popFsm();
					break;
				}
				default: break;
			}
		
	}

}
