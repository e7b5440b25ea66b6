/*
 * Acts as a dispatcher state in the handler's FSM stack. When it receives the opening event of a
 * report element, it pushes a new element object of that kind onto the handler and injects the
 * same event id again, so the pushed element can react to it, as LDXTableOfContents does with
 * 6000. Its own events 120008 and 120009 record the echo mode and end this element.
 */
package com.norbevia.ccs.filter.ldx;

public class LDXSingleton extends ALDXReportElement 
{
	/** element tag.*/
	private static final String TAG = "sngl";

	public LDXSingleton(LDXFilterHandler inHandler)
	{
		m_Handler = inHandler;
	}
	
	@Override
	public void processEvent(int eventId)
	{
		// The superclass sees every event first; the switch then adds this class's handling, and
		// ids not listed get nothing beyond that.
		super.processEvent(eventId);
		
		switch (eventId)
		{
			case 1020:          //FSM transition
				// Every transition case here pushes the new element before injecting the event id
				// again, so the element exists by the time the same id is dispatched once more.
				m_Handler.pushFsm(new LDXList(m_Handler));
				m_Handler.injectEvent(eventId);
				break;		

			case 1030:      //FSM transition
				m_Handler.pushFsm(new LDXCrosstab(m_Handler));
				m_Handler.injectEvent(eventId);
				break;
		 		
			case 2500:	        //FSM transition	
				m_Handler.pushFsm(new LDXTextFrame(m_Handler));
				m_Handler.injectEvent(eventId);
				break;
			
			case 2600:	        //FSM transition
				m_Handler.pushFsm(new LDXImage(m_Handler));
				m_Handler.injectEvent(eventId);
				break;
				
			case 2700:	         //FSM transition
				m_Handler.pushFsm(new LDXChart(m_Handler));
				m_Handler.injectEvent(eventId);
				break;

			case 3900:	         //FSM transition
				m_Handler.pushFsm(new LDXHTML(m_Handler));
				m_Handler.injectEvent(eventId);
				break;	

			case 4002:
				m_Handler.pushFsm(new LDXBookMark(m_Handler));
				m_Handler.injectEvent(eventId);
				break;
				
			case 5000:
				m_Handler.pushFsm(new LDXRepeater(m_Handler));
				m_Handler.injectEvent(eventId);
				break;
            case 5006:
                m_Handler.pushFsm(new LDXRepeaterTable(m_Handler));
                m_Handler.injectEvent(eventId);
                break;
			case 6000:
				m_Handler.pushFsm(new LDXTableOfContents(m_Handler));
				m_Handler.injectEvent(eventId);
				break;	

			case 7000:	        //FSM transition
				m_Handler.pushFsm(new LDXRichText(m_Handler));
				m_Handler.injectEvent(eventId);
				break;			
			
			case 12000:    
				m_Handler.pushFsm(new LDXHyperLink(m_Handler));
				m_Handler.injectEvent(eventId);
				break;	

			case 13000:
				m_Handler.pushFsm(new LDXLCR(m_Handler));
				m_Handler.injectEvent(eventId);
				break;

			case 120008:
				m_OrginalEchoMode = m_Handler.getEchoMode();
				break;

			case 120009:
				//We are here because some event request us to terminate.
				endFSMElement();
				break;
		}		
	}

	@Override
	public String getElementTag()
	{
		return TAG;
	}	
}
