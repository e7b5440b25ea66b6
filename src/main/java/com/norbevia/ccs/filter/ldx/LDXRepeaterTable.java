package com.norbevia.ccs.filter.ldx;

/*
 * The RepeaterTable FSM  Handles repeater table tags.
 */

public class LDXRepeaterTable extends ALDXReportElement
{
	final private static String REPTBL = "reptbl";
	/**
	 * Rows counted by this table alone. The count stops growing once the limit is reached.
	 */
	int m_RowCount = 0;
	boolean bFirstTag = false;	
	
	public LDXRepeaterTable(LDXFilterHandler sender)
	{
		m_Handler = sender;     
	}
    
    public void processEvent(int eventId)
    {
    	super.processEvent(eventId);
    	switch(eventId)
        {	 	
        	/*
        	 * Pass the events into the appropriate FSM objects for
        	 * processing of child nodes.
        	 */        	
    		
        	case 1020:
        		// Nested lists and crosstabs are pushed without re-sending the open. Those FSMs
        		// push a copy per open, so a re-send would leave one too many.
        		m_Handler.pushFsm(new LDXNestedList(m_Handler));
        	break;
        	
        	case 1030:
        		m_Handler.pushFsm(new LDXNestedCrosstab(m_Handler));
        	break;  
        	
        	case 1040:
        		// Past the limit, echo is turned off but m_inFilteredElement is not set. With a
        		// limit of 2, rows one and two are counted and the third turns echo off.
        		if(m_RowCount >= m_Handler.getRowLimit())
                {
                    m_Handler.setEchoMode(false);
                }
        		else
        		{
        			m_RowCount++;
        		}
        	break; 
        	
        	case 10000:
        		m_Handler.pushFsm(new LDXDrills(m_Handler));
        	break;
        	
        	/*
        	 * The first open belongs to this repeater table; any further
        	 * open is a nested repeater table element
        	 */
        	case 5006:
        		if (!bFirstTag)
        		{
        			m_OrginalEchoMode = m_Handler.getEchoMode();
        			bFirstTag = true;
        		}
        		else
        		{
        			// This 5006 is not re-sent, for the same reason as nested lists.
        			m_Handler.pushFsm(new LDXNestedRepeaterTbl(m_Handler));
        		}
        	break;

        	case 5007:
        		endFSMElement();
            	break;                 

            default:
                // ignore all other output events
             break;
        } // switch     
	}
	

	public String getElementTag()
    {
        return REPTBL; 
    } // getElementTag()
}
