/*
 * Writes a table of contents as an element named by its header text, echoing content from event
 * 2200 or 2400 onward. Event 6001 closes the element, stops echo and pops. reset has nothing to
 * clear, because m_id is replaced at each 1011.
 */
package com.norbevia.ccs.formats.raas;

import com.norbevia.ccs.fsm.LdxHandler;

public class RaasTOCFSM extends RaasElement
{

	public RaasTOCFSM(LdxHandler p_handler)
	{
		super(p_handler);
	}

	public void processEvent(int p_eventID)
	{
		switch (p_eventID)
		{
		case 1010: //H
		{
			m_handler.RecordTextNodeOn();
			break;
		}
		case 1011: //HDS
		{
			m_id = RaasHandler.encodeNameForTag(m_handler.getTextNode());
			m_handler.writeOpen(m_id);
			break;
		}
		case 2200: //Ic
		case 2400: //C
		{
			m_handler.setEchoMode(true);
			break;
		}
		case 6001:
			{
	  		// tocE
	  		m_handler.writeClose(m_id);
	  		m_handler.skipLastElement();
  			m_handler.setEchoMode(false );
  			m_handler.popFsm();
			}
	  }
	}

	public void reset()
	{ 
			
	}

}
