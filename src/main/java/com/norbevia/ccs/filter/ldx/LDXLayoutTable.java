package com.norbevia.ccs.filter.ldx;

/*
 * Processes a layout table (tbl) tag and passes its child elements on to
 * the matching FSM objects.
 */
public class LDXLayoutTable extends ALDXReportElement
{
    final private static String TBL = "tbl";
    /**
     * Stays false until the first 16000. That one belongs to this table, because LDXPage pushes
     * the table and then re-sends 16000 to it.
     */
    public boolean m_firstOpen = false;
    
    public LDXLayoutTable(LDXFilterHandler sender)
    {
        m_Handler = sender;
    } 

    /* Once a specific object is created, processEvent is used to handle 
     * the event types that any given node might run across.
     */
    public void processEvent(int eventId)
    {
    	// Each child below is pushed and then re-sent its event, because those FSMs record their
    	// starting echo mode from that first event.
    	super.processEvent(eventId);
    	switch(eventId)
        {	
    	
        	/*
        	 * Pass the events into the appropriate FSM objects for
        	 * processing of child nodes.
        	 */
        	
        	case 1020:
        		// LDXList takes its first 1020 as its own open. Without the re-send, it would take
        		// the next nested list's open as its own.
        		m_Handler.pushFsm(new LDXList(m_Handler));
        		m_Handler.injectEvent(eventId);
        	break;
        	
        	case 1030:
        		m_Handler.pushFsm(new LDXCrosstab(m_Handler));
        		m_Handler.injectEvent(eventId);
        	break;
        	
        	case 2500:
        		m_Handler.pushFsm(new LDXTextFrame(m_Handler));
        		m_Handler.injectEvent(eventId);
        	break;
        	
        	case 16400:
        		m_Handler.pushFsm(new LDXBlock(m_Handler));
        		m_Handler.injectEvent(eventId);
        	break;        	
        	
        	case 2600:
        		m_Handler.pushFsm(new LDXImage(m_Handler));
        		m_Handler.injectEvent(eventId);
        	break;
        	
        	case 120008:
        		m_Handler.pushFsm(new LDXSingleton(m_Handler));
        		m_Handler.injectEvent(eventId);
        	break;        		
        	
        	case 2700:
        		m_Handler.pushFsm(new LDXChart(m_Handler));
        		m_Handler.injectEvent(eventId);
        	break;
        	
        	case 16000:
        		
        		// the first open event belongs to this table: remember the
        		// echo mode it was opened with.
        		if(m_firstOpen == false)
        		{
        			m_OrginalEchoMode=m_Handler.getEchoMode();
        			m_firstOpen = true;
        		}
        		// all other opens are nested tables - 
        		// create a new table FSM object to handle the child nodes
        		else
        		{
        			// The nested table is not re-sent 16000, so its echo mode is set here
        			// directly.
        			LDXLayoutTable tbl = new LDXLayoutTable(m_Handler);
        			tbl.m_OrginalEchoMode=m_Handler.getEchoMode();
        			tbl.m_firstOpen = true;
        			m_Handler.pushFsm(tbl);
        		}
        	break;
        		
        	case 16001:
        		// closing case - finish this table element
        			endFSMElement();
        	break;
        	
        	case 12000:
        		m_Handler.pushFsm(new LDXHyperLink(m_Handler));
        		m_Handler.injectEvent(eventId);
        	break;
        	
        	case 13000:
        		m_Handler.pushFsm(new LDXLCR(m_Handler));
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
        	
        	case 3900:
        		m_Handler.pushFsm(new LDXHTML(m_Handler));
        		m_Handler.injectEvent(eventId);
        	break;
        	
        	case 7000:
        		m_Handler.pushFsm(new LDXRichText(m_Handler));
        		m_Handler.injectEvent(eventId);
        	break;

        	case 6000:
        		m_Handler.pushFsm(new LDXTableOfContents(m_Handler));
        		m_Handler.injectEvent(eventId);
        	break;

            default:
                // ignore all other output events
            	break;
        } // switch
    } // processEvent()

    public String getElementTag()
    {
        return TBL; 
    } // getElementTag()
}
