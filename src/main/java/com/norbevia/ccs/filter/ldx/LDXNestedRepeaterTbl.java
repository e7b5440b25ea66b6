package com.norbevia.ccs.filter.ldx;

import com.norbevia.ccs.fsm.LdxHandler;

/*
 * This Fsm is used to process nested repeater tables
 */
public class LDXNestedRepeaterTbl implements LdxHandler.FilterFSM
{
    LDXFilterHandler m_Handler = null;

    public LDXNestedRepeaterTbl(LDXFilterHandler sender)
    {
        m_Handler = sender;
    } // LDXNestedRepeaterTbl()

    /**
     * Each 5006 pushes another instance and each 5007 pops the top one, so one instance covers one
     * nesting level. All other events are ignored.
     */
    public void processEvent(int eventId)
    {
        switch (eventId)
        {
            case 5006:
                m_Handler.pushFsm(new LDXNestedRepeaterTbl(m_Handler));
                break;
                
            case 5007:
                m_Handler.popFsm();
        } // switch
    } // processEvent()
    
    public void reset()
    {
    }

} // class LDXNestedRepeaterTbl
