/*
 * Tracks one LDX page element and starts child FSMs for the elements it contains. When the
 * base-class handling marks the page filtered at event 1011, echo mode is forced on until the page
 * closes, so the whole page is echoed as one unit; the earlier echo mode and the filtered flag are
 * restored at the close. For V1 sources written to either of two layoutData namespaces, the page
 * also writes a pages wrapper around itself. Child FSMs are pushed and given their open event only
 * while the page is not marked filtered.
 */
package com.norbevia.ccs.filter.ldx;

import com.norbevia.ccs.utility.Utilities;

/**
 * Processes ldx:page nodes. If there are matching filters, the entire page
 * of data is processed as an atomic unit.
 */
public class LDXPage extends ALDXReportElement
{
    final private static String PAGE = "page";
    /**
     * When true, event 1011 bypasses the base class, so page-level filtering never starts; it
     * stays false when the handler has no conversation.
     */
    protected boolean m_excludePage = false;
    protected boolean pageIsFiltered = false;
    /**
     * Echo mode in effect at event 1011, put back when the page closes.
     */
    protected boolean m_oldEchoMode = false;
    
    public LDXPage(LDXFilterHandler sender)
    {
        m_Handler = sender;
     // let clients turn off the page filter ability
        m_excludePage = Utilities.parseOptionalObjectBoolean(
            (null != m_Handler.getConversation() ? m_Handler.getConversation().getProperty("excludePage") : Boolean.valueOf(false)), false);        
    }

    public void processEvent(int eventId)
    {
        // when page filtering is turned off, event 1011 is not passed to the super
        if ((eventId != 1011) || (m_excludePage == false))
        {
            // call the super, it will turn on or off m_inFilteredElement
            super.processEvent(eventId);
            
            if (eventId == 1011 && m_inFilteredElement)
            {
                // remember that the page is filtered and turn echo mode on
                // until the page is closed
                pageIsFiltered = true;
                // Cleared so the default branch below keeps pushing child FSMs for the page's
                // contents.
                m_inFilteredElement = false;
                m_oldEchoMode = m_Handler.getEchoMode();
                m_Handler.setEchoMode(true);
            }
        }
        switch (eventId)
        {
            // page open and close; for V1 sources the pages wrapper is written as needed
            case 2800:
                // Kept for the close, so the wrapper is closed only if it was opened here.
                m_OrginalEchoMode = m_Handler.getEchoMode();
                // The opening pages tag is written only when echo was on at the page open.
                if (m_OrginalEchoMode && m_Handler.IsSourceV1() && 
                	(m_Handler.OUTPUT_NS.equals("http://www.ibm.com/xmlns/prod/norbevia/layoutData/200904") || m_Handler.OUTPUT_NS.equals("http://www.ibm.com/xmlns/prod/norbevia/layoutData/201310"))) {
                	m_Handler.writeOpen("pages");
                }                
                break;
            case 2801:
            	// Restores the state saved at 1011 before ending the element, so the page counts
            	// as filtered again and echo returns to its earlier mode.
            	if (pageIsFiltered)
            	{
                	m_inFilteredElement = true;
                    m_Handler.setEchoMode(m_oldEchoMode);
                    pageIsFiltered = false;
            	}
            		
                endFSMElement();
                // Uses the same test as the open, so the closing page and pages tags are written
                // only where a pages tag was written at 2800.
                if (m_OrginalEchoMode && m_Handler.IsSourceV1() && (m_Handler.OUTPUT_NS.equals("http://www.ibm.com/xmlns/prod/norbevia/layoutData/200904") || m_Handler.OUTPUT_NS.equals("http://www.ibm.com/xmlns/prod/norbevia/layoutData/201310"))) {
                	m_Handler.writeClose("page");
                	m_Handler.writeClose("pages");
                	m_Handler.skipNextElement();
                	m_Handler.skipLastElement();
                }                
                break;
            default:
                // While the page is filtered, child open events start no FSM here.
                if (!m_inFilteredElement)
                {
                	// Ids not listed here start nothing.
                	switch (eventId)
                	{
		                case 1020:
		                	m_Handler.pushFsm(new LDXList(m_Handler));
		                	// Re-sending the open lets the new FSM treat it as its own first open
		                	// and record its echo mode.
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
		                
		                // Tables nested inside this one are handled by LDXLayoutTable itself.
		                case 16000:
		                	m_Handler.pushFsm(new LDXLayoutTable(m_Handler));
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
                	}
                }
                break;
        } // switch
    
    } // processEvent()
    
    public String getElementTag()
    {
        return PAGE;
    } // getElementTag()

} // class LDXPage
