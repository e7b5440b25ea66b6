/*
 * Handles the span from 2600 to 2601 with echo on, pausing it for 17200/17201 and 17700/17701. The
 * text recorded between 17700 and 17701 can set isCMMMap. At 2601 that flag adds an extension
 * holding isCMMMap true before img and item are closed.
 */
package com.norbevia.ccs.conversion.ldxv1;

public class ImageConverter  extends AElementConverter
{
	/**
	 * Once set to true it stays true for the rest of this handler's life.
	 */
	boolean isCMMMap = false;    
	public ImageConverter(LDXV2ToV1Converter converter)
	{
		super(converter);
	}
	
	@Override
	public void processEvent(int eventId){              
		switch(eventId)
		{
			case 2600: 
			{
				m_Converter.writeOpen("item");
				m_Converter.setEchoMode(true);
				break;
			}
			case 2601: 
			{
				if(isCMMMap)
				{
					 m_Converter.writeOpen("extension");
					 m_Converter.writeElement("isCMMMap","true");
					 m_Converter.writeClose("extension");					 
				}
				
				m_Converter.writeClose("img"); 
				m_Converter.writeClose("item");
				m_Converter.setEchoMode(false);
				m_Converter.skipLastElement();
				m_Converter.popFsm();
				break;
			}
			case 17200: 
			{
				m_Converter.setEchoMode(false);
				m_Converter.skipLastElement();
				break;
			}
			case 17201: 
			{
				m_Converter.setEchoMode(true);
				m_Converter.skipNextElement();
				break;
			}
			case 17700:                   
		    {                        
				m_Converter.setEchoMode(false);
				m_Converter.RecordTextNodeOn();
				m_Converter.skipLastElement();
				break;
		    }
			case 17701: 
		    {
		         m_Converter.setEchoMode(true);
		         
		         // The comparison is exact and case-sensitive, so "TRUE" or " true" leave the flag
		         // false.
		         if(m_Converter.getTextNode().equals("true"))
		        	 isCMMMap = true;
		         
		         m_Converter.RecordTextNodeOff();
		         m_Converter.skipNextElement();
		         break;
		    }
			default: break;
		}
	}
}
