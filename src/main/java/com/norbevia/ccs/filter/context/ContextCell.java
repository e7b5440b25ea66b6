/*
 * Records a cell's content through the handler between events 1300 and 1301. Between 8000 and 8001
 * it tests the cell's captured text against the filter's context match. On 1301 it passes that
 * result to stopRecording and pops itself off the handler's stack.
 */
package com.norbevia.ccs.filter.context;

import com.norbevia.ccs.filter.CtxFilterHandler;
import com.norbevia.ccs.fsm.LdxHandler;

/**
 * ContextCell
 */
public class ContextCell implements LdxHandler.FilterFSM {

    private CtxFilterHandler m_Handler = null;

    /**
     * Stays false until an 8001 event sets it, so a cell with no text node stops recording with
     * false. reset clears it.
     */
    private boolean isMatch = false;

    public ContextCell(CtxFilterHandler handler) {
        m_Handler = handler;
    }

    public void processEvent(int event) {

        switch (event) {
        case 1300:
            m_Handler.startRecording();
            break;
        case 1301:
            m_Handler.stopRecording(isMatch);
            m_Handler.popFsm();
            break;
        case 8000:
            m_Handler.RecordTextNodeOn();
            break;
        case 8001:
            this.isMatch = m_Handler.getFilter()
                    .isContextMatch(m_Handler.getTextNode());
            m_Handler.RecordTextNodeOff();
            break;
        default:
            break;
        }
    }

    public void reset() {
        this.isMatch = false;
    }
}
