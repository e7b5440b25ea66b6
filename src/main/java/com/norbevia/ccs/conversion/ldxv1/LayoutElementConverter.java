/*
 * Handles a C8_4_1 element span up to 2301. It turns echo off on entry, and for each listed start
 * event it opens item and pushes an ElementConverter that echoes until that event plus one. On
 * 2301 it closes item if one was opened, restores the saved echo mode, skips the next element and
 * pops.
 */
package com.norbevia.ccs.conversion.ldxv1;

public class LayoutElementConverter extends AElementConverter
{
	/**
	 * Field initializers run after super sets m_Converter but before the constructor turns echo
	 * off, so this keeps the mode from before this handler.
	 */
	boolean echoMode=m_Converter.getEchoMode();
	/**
	 * Only one item close is written at 2301, however many items were opened.
	 */
	boolean writeItemClose;
		
	public LayoutElementConverter(LDXV2ToV1Converter converter)
	{
		super(converter);
		m_Converter.setEchoMode(false);
		m_Converter.skipLastElement();
		writeItemClose = false;
	}
	

	@Override
	public void processEvent(int eventId)
	{
		switch(eventId)
		{
			case 1020:
			case 1030:
			case 2600:
			case 2700:
			case 3900:
			case 4002:
			case 5000:
			case 5006:
			case 6000:
			case 12000:
			case 13000:
			case 17800:
			{
				writeItemClose = true;
				m_Converter.writeOpen("item");
				m_Converter.pushFsm(new ElementConverter(m_Converter,eventId));
				break;
			}
			case 2300:
			{
				this.m_Converter.pushFsm(this.m_Converter.getElementConverter());
				break;
			}
			case 7000:
			{
				this.m_Converter.pushFsm(new RichTextConverter(m_Converter));
				m_Converter.injectEvent(eventId);
				break;
			}
			case 2500:
			{
				this.m_Converter.pushFsm(new TxtConverter(m_Converter));
				m_Converter.injectEvent(eventId);
				break;
			}
			case 2301:
			{
				if(writeItemClose)
				{
					m_Converter.writeClose("item");
				}
				m_Converter.setEchoMode(echoMode);
				m_Converter.skipNextElement();
				m_Converter.popFsm();
				break;
			}
			case 16400:
			{
				this.m_Converter.pushFsm(new BlockConverter(m_Converter));
				break;
			}
			default :
			{
				break;
			}
		}
	}
}
