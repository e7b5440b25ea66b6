package com.norbevia.ccs.filter.ldx;

public class LDXImage extends ALDXReportElement
{
    final private static String IMG = "img";
    
    public LDXImage(LDXFilterHandler sender)
    {
        m_Handler = sender;
    }

    public void processEvent(int eventId)
    {
        super.processEvent(eventId);
        
        switch (eventId)
        {
            // 2600 reaches this FSM once, re-sent by the FSM that pushed it, so the echo mode is
            // recorded once per image.
            case 2600:
                m_OrginalEchoMode = m_Handler.getEchoMode();
                break;
                
            case 2601:
                endFSMElement();
                break;
                
                /*
                 * URL elements inside the image are picked up and
                 * processed by the URL FSM
                 */
                
            case 3200:
                // The URL FSM is pushed and then re-sent 3200, so it handles the event that
                // created it. 3201 pops the top FSM off the handler stack.
                LDXURL urlFSM = new LDXURL(m_Handler);
                m_Handler.pushFsm(urlFSM);
                m_Handler.injectEvent(eventId);
                break;
            
            case 3201:
                m_Handler.popFsm();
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
        return IMG;
    } // getElementTag()

} // class LDXImage
