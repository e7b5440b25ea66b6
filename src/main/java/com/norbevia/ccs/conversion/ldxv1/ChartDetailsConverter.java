/*
 * Pushed by ChartConverter with 150152 injected: echo is off until 150153, which turns it back on,
 * skips the next element and pops.
 */
package com.norbevia.ccs.conversion.ldxv1;

public class ChartDetailsConverter extends AElementConverter
{
	
	public ChartDetailsConverter(LDXV2ToV1Converter converter)
	{
		super(converter);
	}

	
	@Override
	public void processEvent(int eventId)
	{
		switch(eventId)
		{
			case 150152:
			{
				this.m_Converter.setEchoMode(false);
				break;
			}
			case 150153:
			{
				this.m_Converter.setEchoMode(true);
				this.m_Converter.skipNextElement();
				this.m_Converter.popFsm();
				break;
			}
			default : {
				break;
			}
		}
	}

}
