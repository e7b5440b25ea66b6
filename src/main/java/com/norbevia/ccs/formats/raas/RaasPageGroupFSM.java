/*
 * Writes a page group as an element named by its encoded name, starting with a di element that
 * holds the name, followed by echoed content. At 3701 echo stops and a RaasObsFSM takes over until
 * event 9001. That FSM re-injects 9001, so this one then closes the element and pops.
 */
package com.norbevia.ccs.formats.raas;

import com.norbevia.ccs.fsm.LdxHandler;

//page group
public class RaasPageGroupFSM extends RaasElement
{
	
	public RaasPageGroupFSM(LdxHandler handler)
	{
		super(handler);
	}
		
	public void reset()
	{
    m_id = null;
    	   	
	}
	public void processEvent(int eventID)
	{
		switch (eventID)
		{
			case 3600: //PG
	  				   	  m_handler.RecordTextNodeOn();
	  				   	  break;	
	  				   case 3601: //PGS
	  				  	    m_id = RaasHandler.encodeNameForTag( m_handler.getTextNode());
			  					m_handler.writeOpen(m_id);
			  		  		m_handler.writeOpen("di"); 
	  				  	    m_handler.write(m_id);	  				 	   		 
	  				  	    m_handler.setEchoMode(true);
	  				  	    break;
	  				   case 3701: //PGDv
	  				  	    m_handler.setEchoMode(false);	  							 	   		 	
	  				  	    m_handler.pushFsm(new RaasObsFSM(m_handler,9001));
	  				  	    break;
	  				   case 9001: //PGE
	  					  	    m_handler.writeClose(m_id);
	  					  	    m_handler.popFsm();
	  				  	    break;
		}
	}
}
