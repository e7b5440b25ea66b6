package com.norbevia.ccs.filter.ldx;

import com.norbevia.ccs.fsm.LdxHandler;

/*
 * This Fsm is used to process nested crosstabs. A crosstab is only closed once
 * all the opens of a crosstab have been closed.
 */
public class LDXNestedCrosstab implements LdxHandler.FilterFSM
{
    LDXFilterHandler m_Handler = null;

    public LDXNestedCrosstab(LDXFilterHandler sender)
    {
        m_Handler = sender;
    }

    /**
     * Each 1030 pushes another instance and each 1031 pops the top one, so the outer crosstab ends
     * only when opens and closes balance. All other events are ignored.
     */
    public void processEvent(int eventId)
    {
        switch (eventId)
        {
            case 1030:
                m_Handler.pushFsm(new LDXNestedCrosstab(m_Handler));
                break;
            case 1031:
                m_Handler.popFsm();
        } // switch
    } // processEvent()

    public void reset()
    {
    } // reset()
} // class LDXNestedCrosstab
