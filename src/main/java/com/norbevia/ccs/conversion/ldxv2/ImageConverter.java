/*
 * Converts the element started by 2600 into "img", passes event 150050 to skipElement and echoes
 * all other events; it pops on 2601.
 */
package com.norbevia.ccs.conversion.ldxv2;

public class ImageConverter extends AElementConverter
{
	public ImageConverter(LDXV3ToV2Converter c)
	{
		super(c);
	}
	
	@Override
	public void processEvent(int nEvent)
	{
		switch (nEvent)
		{
			case 2600:
				m_Converter.writeOpen("img");
				break;
			case 2601:
				m_Converter.writeClose("img");
				m_Converter.popFsm();                    
				break;
			case 150050:
				m_Converter.skipElement(nEvent);
				break;
			default:
			{
				m_Converter.echoElement(nEvent);
			}
		}
	}

}
