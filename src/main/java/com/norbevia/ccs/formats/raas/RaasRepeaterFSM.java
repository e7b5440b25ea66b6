/*
 * Writes a repeater as one element named by its header text, echoing its content events until
 * event 5001 closes the element and pops the FSM. A repeater without a name has its content passed
 * to RaasIgnoreFSM up to 5001.
 */
package com.norbevia.ccs.formats.raas;

import com.norbevia.ccs.fsm.LdxHandler;

public class RaasRepeaterFSM extends RaasElement
{
	String m_id;
	int m_state = REPT_START;
	protected static final int REPT_START = 100;
	protected static final int REPT_ITEMS = 200;

	public RaasRepeaterFSM(LdxHandler handler)
	{
		super(handler);		
	}
	
	public void processEvent(int eventID)
	{
		switch (m_state)
		  {
			case REPT_START:
			  switch (eventID)
			  {
					  case 1010: //H
			  		  m_handler.RecordTextNodeOn();
			  			break;
			  	case 1011: //HDS
			  		  // Keeps a name that is already set; the header text only fills an empty one.
			  		  if (m_id == null)
			  		  	  m_id = RaasHandler.encodeNameForTag( m_handler.getTextNode());
			  		  break;
			  	case 2400: //C
			  		if (m_id == null)
			  			m_handler.pushFsm(new RaasIgnoreFSM(m_handler,5001));
			  		else
			  			{
			  				m_handler.setEchoMode(true);			  						  				
			  				m_handler.writeOpen(m_id);
			  				// Only the named path moves to REPT_ITEMS, the only state in which
			  				// 5001 closes the element.
			  				m_state = REPT_ITEMS;
			  			}
			    break;					  		
			   }
			  break;
			  case REPT_ITEMS:
			  	switch(eventID)
			  	  {
			  	  	case 5001:
			  	  	{
			  	  		m_handler.skipLastElement();
			  	  		m_handler.setEchoMode(false);
			  	  		m_handler.writeClose(m_id);
			  	  				m_handler.popFsm();
			  	  		break;
			  	  		}	
			  	  }
			  	break;
		  }
	  }
	public void reset()
	{
    m_id = null;
    m_state = REPT_START;
  }
	
}
