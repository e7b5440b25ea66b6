/*
 * Turns the handler's echo mode on at event 3500 and off at 3501, then pops itself off the
 * handler's stack on 3501. It keeps no state, so reset has nothing to clear.
 */
package com.norbevia.ccs.filter.context;

import com.norbevia.ccs.filter.CtxFilterHandler;
import com.norbevia.ccs.fsm.LdxHandler;

/**
 * ContextLocRef
 */
public class ContextLocRef implements LdxHandler.FilterFSM {

    CtxFilterHandler m_Handler;

    public ContextLocRef(CtxFilterHandler handler) {
        m_Handler = handler;
    }

    public void processEvent(int event) {
        switch (event) {
        case 3500:
            m_Handler.setEchoMode(true);
            break;
        case 3501:
            m_Handler.setEchoMode(false);
            m_Handler.popFsm();
            break;
        default:
            break;
        }
    }

    public void reset() {

    }
}
