/*
 * On 4002 it opens item and turns echo on. On 4003 it closes bmrk then item, turns echo off and
 * pops itself.
 */
package com.norbevia.ccs.conversion.ldxv1;

public class BookmarkConverter extends ReportElementConverter
{
	public BookmarkConverter (LDXV2ToV1Converter Converter)
	{
		super(Converter);		
	}
	@Override
	public void processEvent(int eventId)
	{
		switch (eventId)
		{
			case 4002: 
			{
				m_Converter.writeOpen("item");						
				m_Converter.setEchoMode(true);
				break;
			}
			case 4003: 
			{
				m_Converter.writeClose("bmrk"); 	
				m_Converter.writeClose("item");
				m_Converter.setEchoMode(false);	
				// The same two steps, echo off and then skipLastElement, also start the 17200
				// pause below.
				m_Converter.skipLastElement();
				m_Converter.popFsm();
				break;
			} 
			// Echo stays paused from 17200 until 17201, which turns it back on and skips the next
			// element.
			case 17200: 
			{	m_Converter.setEchoMode(false);
				m_Converter.skipLastElement();
				break;
			}
			case 17201: 
			{ 	m_Converter.setEchoMode(true);
				m_Converter.skipNextElement();
				break;
			}
			default: break;
		}
	}

}
