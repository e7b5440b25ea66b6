/*
 * Pushed by ChartConverter with 150150 injected: echo is on until 150151 turns it off and pops. In
 * C8_4_OEM mode only, 8000/17500 and 8001/17501 bracket a stretch with echo suspended.
 */
package com.norbevia.ccs.conversion.ldxv1;

import com.ibm.norbevia.ccs.internal.utility.Constants;

public class ChartRegionsConverter extends AElementConverter
{
	public ChartRegionsConverter(LDXV2ToV1Converter converter)
	{
		super(converter);
	}

	@Override
	public void processEvent(int eventId)
	{
		switch(eventId)
		{
			case 8000:
			case 17500: 
			if(this.m_Converter.getCompatibilityMode() == Constants.Compatibility.C8_4_OEM)
			{
				this.m_Converter.setEchoMode(false);
			}
			break;
				
			case 8001:
			case 17501:			
			if(this.m_Converter.getCompatibilityMode() == Constants.Compatibility.C8_4_OEM)
			{
				this.m_Converter.setEchoMode(true);
				// Resuming echo goes with skipNextElement, matching the resume step in the other
				// handlers.
				this.m_Converter.skipNextElement();
			}
			break;
			
			
			case 150150: 
			{
				this.m_Converter.setEchoMode(true);	
				break;
			}
			case 150151: 
			{
				this.m_Converter.setEchoMode(false);
				this.m_Converter.popFsm();
				break;
			}
			default : {break;}
		}
	}

}
