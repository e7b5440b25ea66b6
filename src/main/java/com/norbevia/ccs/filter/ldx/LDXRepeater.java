package com.norbevia.ccs.filter.ldx;

/*
 * The LDXRepeater FSM processes the ldx:rept elements.
 */

public class LDXRepeater extends ALDXReportElement
{
	final private static String REPT = "rept";
	/**
	 * Set by the first 5000, which the FSM that pushed this repeater re-sends.
	 */
	public boolean m_firstOpen = false;
    public LDXRepeater(LDXFilterHandler sender)
    {
        m_Handler = sender;
    }
    
    public void processEvent(int eventId)
    {
        super.processEvent(eventId);
        switch(eventId)
        {
        	// the first open event belongs to this repeater; any further
        	// open is a nested repeater handled by a new FSM object.
        	case 5000:
        		if (!m_firstOpen)
        		{
        			m_OrginalEchoMode=m_Handler.getEchoMode();
        			m_firstOpen = true;
        		}
        		else
        		{
        			// The nested repeater is not re-sent 5000, so its echo mode is copied here and
        			// its own m_firstOpen is set here.
        			LDXRepeater table = new LDXRepeater(m_Handler);
        			table.m_OrginalEchoMode = m_Handler.getEchoMode();
        			table.m_firstOpen = true;
        			m_Handler.pushFsm(table);	
        		}
        	break;
            
        	case 5001:
        		endFSMElement();
        	break;
        	
            default:
                // ignore all other output events
             break;
        } // switch     
    } // processEvent()

    public String getElementTag()
    {
        return REPT; 
    } // getElementTag()


} // class LDXRepeater
