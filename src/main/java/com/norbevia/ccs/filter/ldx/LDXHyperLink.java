/*
 * Follows one hlink element in the LDX event stream: the page or layout-table FSM pushes it on
 * event 12000 and re-sends that event to it, so it captures the echo mode at open, and event 12001
 * ends the element.
 */
package com.norbevia.ccs.filter.ldx;

public class LDXHyperLink extends ALDXReportElement
{
    final private static String HLINK = "hlink";
    
    public LDXHyperLink(LDXFilterHandler sender)
    {
        m_Handler = sender;
    }

    public void processEvent(int eventId)
    {
        super.processEvent(eventId);
        
        switch (eventId)
        {
            case 12000:
                m_OrginalEchoMode = m_Handler.getEchoMode();
                break;

            case 12001:
                endFSMElement();
                break;
            // Events between open and close change nothing here beyond the base-class call.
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
        return HLINK; 
    } // getElementTag()

} // class LDXHyperLink
