/*
 * Echoes every event of a style group, turning echo on at the first event after construction or
 * reset. Event 3001 closes a styleGroup element, stops echo, re-arms the first-event flag and
 * pops.
 */
package com.norbevia.ccs.formats.raas;

import com.norbevia.ccs.fsm.LdxHandler;

public class RaasStyleGroupFSM extends RaasElement 
{
	 boolean m_firstEvent;
	  
	public RaasStyleGroupFSM(LdxHandler handler)
	{
		super(handler);
		m_firstEvent = true;
	}
	
	public void reset()
	{
		m_firstEvent = true;

	}
	
	public void processEvent(int eventID)
	{
		if (m_firstEvent)
		{
			m_firstEvent = false;
			m_handler.setEchoMode(true);
		}
		
	  if (eventID == 3001)
	  { //SGE
		 m_handler.skipLastElement();
		 m_handler.writeClose("styleGroup");
		 m_handler.setEchoMode(false);
		 m_firstEvent = true;
		 m_handler.popFsm();
	  }
	}
}
