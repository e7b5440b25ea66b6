package com.norbevia.ccs.filter.ldx;

/**
 * The LDXLCR FSM is responsible for all the events in a list column reference
 * node. If it finds a childItem event, it pushes a child item FSM object that
 * collects the childitem events; nested list column references get their own
 * LDXLCR FSM.
 */
public class LDXLCR extends ALDXReportElement 
{
    final private static String LCR = "lcr";
    /**
     * Set by the first 13000 this FSM sees. Every later 13000 pushes a nested LDXLCR.
     */
    public boolean m_firstTag = false;
    
    public LDXLCR(LDXFilterHandler sender)
    {
        m_Handler = sender;
    }
    
    public void processEvent(int eventId)
    {
        super.processEvent(eventId);
        switch (eventId)
        {
            /*
             * if this FSM is processing childItems, send those events to the
             * child item FSM
             */

            case 2300:
                // 2300 is not re-sent, so LDXChildItem starts with the event that follows.
                LDXChildItem ldxcitem = new LDXChildItem(m_Handler);
                m_Handler.pushFsm(ldxcitem);
                break;

            case 13001:
                endFSMElement();
                break;

            case 13000:
                if(m_firstTag == false)
                {
                    m_OrginalEchoMode = m_Handler.getEchoMode();
                    m_firstTag = true;
                }
                else
                {
                    // The nested FSM takes this 13000 as its own open tag.
                    LDXLCR ldxcr = new LDXLCR(m_Handler);
                    ldxcr.m_OrginalEchoMode = m_Handler.getEchoMode();
                    ldxcr.m_firstTag = true;
                    m_Handler.pushFsm(ldxcr);
                }
                break;
                      
            default:
                // ignore all other output events
                break;
        } // switch
    } // processEvent()

    public String getElementTag()
    {
        return LCR; 
    } // getElementTag()


} // class LDXLCR
