/*
 * Applies the handler's row limit to one LDX list element. Each row event (1040) is counted, and
 * the first row, group, grp or footer open that arrives once the count has reached the limit marks
 * the element filtered and turns echo mode off. While echo is off, this FSM writes the closing
 * group, grp and footer tags and the depth element itself. Nested lists, crosstabs and repeater
 * tables go to counting FSMs pushed without re-sending the open event, so each starts one level
 * deep and pops at its matching close.
 */
package com.norbevia.ccs.filter.ldx;

import com.norbevia.ccs.fsm.LdxHandler;

/*
 * The LDXList processes the ldx:lst tag. It also handles nested lists.
 * The lst tag serves as a container for all grouping headers, items,
 * and footers, so we process that information in this FSM too.
 */

public class LDXList extends ALDXReportElement implements LdxHandler.FilterFSM
{
    public boolean m_inFooter = false;
    /**
     * Number of grp opens (1900) that arrived before the row limit was reached; each grp close
     * takes one off while it is above zero.
     */
    public int m_activeGroupCount = 0;
    public int m_totalGroupCount = 0;
    public boolean m_inGroup = false;
    
    public boolean m_depthOn = false;
    
    public boolean m_firstOpen = false;    
    public boolean m_inHeader = false;
    
    public LDXList(LDXFilterHandler sender)
    {
        m_Handler = sender;
    } // LDXList()

    
    public String getElementTag()
    {
        return "lst";
    } // getElementTag()

    
    public void processEvent(int eventId)
    {
        super.processEvent(eventId);
        switch(eventId)
        {
            case 1020:
            	// the first open event belongs to this list; any further
            	// open is a nested list.
                if (!m_firstOpen)
                {
                    m_OrginalEchoMode = m_Handler.getEchoMode();
                    m_firstOpen = true;
                }
                else
                {
                	// Pushed without re-sending 1020: LDXNestedList already counts this open and
                	// pops at the matching 1021.
                	m_Handler.pushFsm(new LDXNestedList(m_Handler));
                }

                break;

            case 1021:
                endFSMElement();
                break;

            case 1030:
                m_Handler.pushFsm(new LDXNestedCrosstab(m_Handler));
                break;

            case 1040:
                // Example with a limit of 2: the first two rows pass at counts 0 and 1, and the
                // third row, at count 2, turns echo off; the count keeps rising, so every later
                // row also stays filtered.
                if(m_RowCount >= m_Handler.getRowLimit())
                {
                    m_inFilteredElement = true;
                    m_Handler.setEchoMode(false);
                }
                ++m_RowCount;
                break;
                
            case 1300:
            	m_Handler.pushFsm(new LDXCell(m_Handler));
                break;
            
            case 1800:
            	if(m_RowCount >= m_Handler.getRowLimit())
                {
                    m_inFilteredElement = true;
                    m_Handler.setEchoMode(false);
                    m_inGroup = false;
                }
                else if (m_inFilteredElement || m_OrginalEchoMode)
                    m_inGroup = true;
                break;

            case 1801:
            	if (m_inGroup)
                {
            		// The closing group tag is written here only when echo mode is off at the
            		// close.
            		if (!m_Handler.getEchoMode())
            			m_Handler.writeClose("group");
            		m_inGroup = false;
                }
                break;
            case 1900:
            	if(m_RowCount >= m_Handler.getRowLimit())
                {
                    m_inFilteredElement = true;
                    m_Handler.setEchoMode(false);
                }
                else
                   ++m_activeGroupCount;
                ++m_totalGroupCount;
                break;

            case 1901:
                // Example: grp A opens under the limit (active 1, total 1), then grp B opens at
                // the limit (active 1, total 2); B's close writes one closing grp and drops active
                // to 0, so A's close writes nothing.
                if (m_activeGroupCount >0)
                {
                   if (!m_Handler.getEchoMode() && m_inFilteredElement)
                      m_Handler.writeClose("grp");
                   --m_activeGroupCount;
                }
                --m_totalGroupCount;
                break;

            case 2000:
            case 2100:
            	if(m_RowCount >= m_Handler.getRowLimit())
            	{
            		m_inFilteredElement = true;
            		m_Handler.setEchoMode(false);
            	}
                else if(eventId == 2000 && m_Handler.getEchoMode())
                    m_inFooter = true;
                break;

            case 2001:
                if (m_inFooter)
                {
                	if (!m_Handler.getEchoMode())
                		m_Handler.writeClose("footer");
                    m_inFooter = false;
                }
            	break;

            case 10000:
                m_Handler.pushFsm(new LDXDrills(m_Handler));
                break;


            case 11000:
                // we should be in the group element level or the groups loaded for this
                // report should be zero (ie: just added the first group)
                if (m_activeGroupCount > 0 || m_totalGroupCount == 0 && m_inGroup)
                {
                	if (m_inFilteredElement)
                	{
                		// Text recording starts only when the list is filtered, so that the
                		// recorded text can be written as the depth element on 11001.
                		m_Handler.RecordTextNodeOn();
                		m_depthOn = true;
                	}
                }
                break;
            case 11001:
               if (m_depthOn)
               {
                  if (!m_Handler.getEchoMode())
                  {
                     m_Handler.writeElement("depth", m_Handler.getTextNode());
                     m_Handler.RecordTextNodeOff();
                  }
                    
              	  m_depthOn = false;
               }
               break;

            case 5006:
            	m_Handler.pushFsm(new LDXNestedRepeaterTbl(m_Handler));
            	break;
            default:
                // ignore all other output events
                break;
        } // switch
    } // processEvent()

} // class LDXList
