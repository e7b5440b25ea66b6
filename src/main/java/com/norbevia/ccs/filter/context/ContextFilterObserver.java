/*
 * Observer state machine that marks the filter as inside a summary between events 2000/2001 or
 * 2100/2101, then passes every event on to the ObserverFSM base. Its constructor registers a
 * ContextCell for event 1300.
 */
package com.norbevia.ccs.filter.context;

import com.norbevia.ccs.filter.CtxFilterHandler;
import com.norbevia.ccs.fsm.ObserverFSM;

/**
 * ContextFilterObserver
 */
public class ContextFilterObserver extends ObserverFSM {

    public ContextFilterObserver(CtxFilterHandler handler) {
        // Delegates with -1 as the event argument.
        this(handler, -1);
    }

    public ContextFilterObserver(CtxFilterHandler handler, int event) {
        super(handler, event);
        addObserver(1300, new ContextCell(
                handler));
    }

    /**
     * @see com.norbevia.ccs.fsm.ObserverFSM#processEvent(int)
     */
    public void processEvent(int event) {
        switch (event) {
        case 2000:
        case 2100:
            ((CtxFilterHandler) m_handler).getFilter().setInSummary(true);
            break;
        case 2001:
        case 2101:
            ((CtxFilterHandler) m_handler).getFilter().setInSummary(false);
            break;
        default:
            break;
        }
        // The summary flag is updated before the base class sees the same event.
        super.processEvent(event);
    }
}
