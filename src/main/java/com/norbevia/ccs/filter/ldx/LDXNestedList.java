package com.norbevia.ccs.filter.ldx;

import com.norbevia.ccs.fsm.LdxHandler;

/*
 * LDXNestedList counts the number of matching begin list and end list tags,
 * to see that it has reached the end of the nested list.
 */
public class LDXNestedList implements LdxHandler.FilterFSM
{
    LDXFilterHandler m_Handler = null;

    public LDXNestedList(LDXFilterHandler sender)
    {
        m_Handler = sender;
    } // LDXNestedList()

    /**
     * Each 1020 pushes another instance and each 1021 pops the top one, so one instance covers one
     * nesting level. All other events are ignored.
     */
    public void processEvent(int eventId)
    {
        switch (eventId)
        {
            case 1020:
                m_Handler.pushFsm(new LDXNestedList(m_Handler));
                break;
            case 1021:
                m_Handler.popFsm();
        } // switch
    } // processEvent()
    
    public void reset()
    {
    }

} // class LDXNestedList
