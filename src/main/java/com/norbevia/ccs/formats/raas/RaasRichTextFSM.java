/*
 * Writes rich text as one element named by its header text, echoing everything between events 2400
 * and 7001. Without a name, the content goes to RaasIgnoreFSM until 7001.
 */
package com.norbevia.ccs.formats.raas;

import com.norbevia.ccs.fsm.LdxHandler;

public class RaasRichTextFSM extends RaasElement
{
	String m_id;
	int m_state = RTXT_START;
	protected static final int RTXT_START = 100;
	protected static final int RTXT_CONTENTS = 200;	
	
	public RaasRichTextFSM(LdxHandler handler)
	{
		super(handler);		
	}
	
	public void processEvent(int eventID)
	{
		switch (m_state)
		  {
			case RTXT_START:
			   switch (eventID)
			   {
			  	  case 1010: //H
			  		 m_handler.RecordTextNodeOn();
			  		 break;
			  	  case 1011: //HDS
			  		  if (m_id == null)
			  		  	  m_id = RaasHandler.encodeNameForTag( m_handler.getTextNode());
			  		  break;
			  	   case 2400: //C
			  		    // The state changes on both paths, so 7001 is acted on only after 2400 has
			  		    // been seen.
			  		    m_state = RTXT_CONTENTS;
			  		    if (m_id != null)
			  		    {				  		    			  		    					
			  		    	m_handler.writeOpen(m_id);
			  		    	m_handler.setEchoMode(true);
			  				}
			  		    else
			  		    	m_handler.pushFsm(new RaasIgnoreFSM(m_handler,7001));				  		    	
			  		    break;			  		    
			   }
			  break; 
			case RTXT_CONTENTS:
				switch(eventID)
			   {
				 case 7001: //RT
				 	{
				 		// The last element is skipped before echo stops; then the named element is
				 		// closed and control returns to the previous FSM.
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
    m_state = RTXT_START;
    }
	
}
