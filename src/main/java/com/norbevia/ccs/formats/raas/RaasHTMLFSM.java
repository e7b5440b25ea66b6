/*
 * Records the HTML item's name as text between 1010 and 1011, then from 2400 echoes its content
 * inside an element with that name. At 3901 it calls skipLastElement, turns echo off, closes the
 * element and pops itself.
 */
package com.norbevia.ccs.formats.raas;

import com.norbevia.ccs.fsm.LdxHandler;

public class RaasHTMLFSM extends RaasElement
{
	public RaasHTMLFSM(LdxHandler handler)
	{
		super(handler);
	}
	
	public void processEvent(int nEventType)
	{
		switch (nEventType)
		{
			case 1010:
			{
				m_handler.RecordTextNodeOn();
				break;
			}
			case 1011:
			{
				if (m_id == null)
					m_id = RaasHandler.encodeNameForTag(m_handler.getTextNode());
				break;
			}
			case 2400:
				m_handler.writeOpen(m_id);
				m_handler.setEchoMode(true);
				break;
			case 3901:
				m_handler.skipLastElement();
				m_handler.setEchoMode(false);
				m_handler.writeClose(m_id);
				m_handler.popFsm();
				break;
			
		}
	}
	
	public void reset()
	{
		m_id = null;
	}

}
