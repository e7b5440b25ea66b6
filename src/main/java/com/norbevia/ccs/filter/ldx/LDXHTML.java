/*
 * Follows one html element in the LDX event stream: the page or layout-table FSM pushes it on
 * event 3900 and re-sends that event to it, so it captures the echo mode at open, and event 3901
 * ends the element.
 */
package com.norbevia.ccs.filter.ldx;

public class LDXHTML extends ALDXReportElement
{
    final private static String HTML = "html";
    
    public LDXHTML(LDXFilterHandler sender)
    {
        m_Handler = sender;
    }

    public void processEvent(int eventId)
    {
        // Base-class handling runs first for every event.
        super.processEvent(eventId);
        
        switch (eventId)
        {
            case 3900:
                m_OrginalEchoMode = m_Handler.getEchoMode();
                break;

            case 3901:
                endFSMElement();
                break;
            default:
                // ignore all other output events
                break;
        } // switch
    } // processEvent()

    /*
     * (non-Javadoc)
     * 
     * @see com.norbevia.ccs.filter.ldx.ALDXReportElement#getElementTag()
     */
    public String getElementTag()
    {
        return HTML; 
    } // getElementTag()

} // class LDXHTML
