/*
 * Turns an image element's event stream into one named output element: header text supplies the
 * name, content events are echoed between the open and close tags, and the FSM pops itself at
 * event 2601. When no name is known by event 2200, it switches to SKIPIT, which only waits for
 * 2601 and then pops.
 */
package com.norbevia.ccs.formats.raas;

import com.norbevia.ccs.fsm.LdxHandler;

public class RaasImageFSM extends RaasElement
{
	int m_state = TXT_START;
	protected static final int TXT_START = 100;
	protected static final int SKIPIT = 200; 
	public RaasImageFSM(LdxHandler handler)
	{
		super(handler);		
	}
	
	public void reset()
	{
   	m_state =TXT_START;
    m_id = null;	
	}
	
	public void processEvent(int eventID)
	{
		switch (m_state)
		{
			case TXT_START:
			  switch (eventID)
			  {
			  	case 1010: //H
			  		m_handler.RecordTextNodeOn();
			  		break;
			  	case 1011: //HDS
			  		// The null check keeps a name that was already set, for instance through
			  		// setId, over the header text.
			  		if (m_id == null)
			  			m_id = RaasHandler.encodeNameForTag(m_handler.getTextNode());
			  		break;
			  	case 2200:  // Ic
			  		if (m_id == null)
			  			m_state =SKIPIT;
			  		else
			  		  {	  				
			  				m_handler.writeOpen(m_id);
			  			}
			  		break;
			  	case 2201: // IcS
			  		if (m_id == null)
			  		  {
			  		  	m_id = m_handler.nameElement(m_handler.getTextNode());
			  				m_handler.writeOpen(m_id);
			  			}			  		
			  		break;
			  	case 2400: // C
			  		m_handler.setEchoMode(true);
			  		break;
			  	case 2601: //E
			  		m_handler.skipLastElement();
			  		m_handler.setEchoMode(false);
			  		m_handler.writeClose(m_id);			  		
			  		m_handler.popFsm();  		
			  		break;
			  }
			  break;
			case SKIPIT:
				if (eventID == 2601) //E
					m_handler.popFsm();
				break;
		}
		
	}

}
