/*
 * Writes a page as an element named by its header text, with footer, header and body sections each
 * in its own wrapper element. Each section start opens the wrapper and pushes a RaasObsFSM that
 * ends at the section's end event. That FSM pops and re-injects the end event, so control comes
 * back here to close the wrapper. Event 2801 closes the page element and pops.
 */
package com.norbevia.ccs.formats.raas;

import com.norbevia.ccs.fsm.LdxHandler;

//PAGE
public class RaasPageFSM extends RaasElement
{
    int m_state = TXT_START;
	protected static final int TXT_START = 100;	
	
	public RaasPageFSM(LdxHandler handler)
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
			  		 // Unlike the image and list FSMs, this always replaces any id that was set
			  		 // before with the header text.
			  		 m_id = RaasHandler.encodeNameForTag(m_handler.getTextNode());
			  		 m_handler.writeOpen(m_id);
			  		break;
			  	case 2000: // Fo
			  		 			 m_handler.writeOpen("footer");
			  		 			 m_handler.pushFsm(new RaasObsFSM(m_handler,2001));		  		 					  		 		
			  		 			break;
			  		 	case 2001: // FoE
			  		 					m_handler.writeClose("footer");	
			  		 			break;
			  	case 2100: // Ho
			  			m_handler.writeOpen("header");
			  			m_handler.pushFsm(new RaasObsFSM(m_handler,2101));		  		 					  		 		
			  			break;
			  		case 2101: // HoE
			  				m_handler.writeClose("header");	  		 			
			  				break;
			  	case 2801: //E
			  		m_handler.writeClose(m_id);
		  		 	m_handler.popFsm();
		  		 	break;
		  	  case 2900://B
				  		m_handler.writeOpen("body");
	  		 		m_handler.pushFsm(new RaasObsFSM(m_handler,2901));		  		 					  		 		
	  		 		break;
	  		 	case 2901: // BE
	  		 					m_handler.writeClose("body");	  		 			
	  		 			break;
									
			  		}
			  break;
		  }
	  }
 }
