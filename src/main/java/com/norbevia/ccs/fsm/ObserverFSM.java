package com.norbevia.ccs.fsm;

import java.util.HashMap;

/**
 * <H2>Observer FilterFSM pattern</H2>
 * 
 * <P>
 * This FSM is instantiated when nested content observer context has been reached.
 * </P>
 * <P>
 * Registered observers are switched in when their event arrives; this FSM is pushed so that it
 * resumes afterwards. When the end token arrives, this FSM pops back to its super-state and
 * re-injects the end token.
 * </P>
 */

public class ObserverFSM implements LdxHandler.FilterFSM {
    protected HashMap m_observers = new HashMap();
    protected LdxHandler m_handler = null;
    protected int m_endToken = -1;

    public ObserverFSM(LdxHandler handler) {
        // With an end token of -1, only an event whose value is -1 pops this FSM.
        this(handler, -1);
    }

    public ObserverFSM(LdxHandler handler, int endToken) {
        m_handler = handler;
        m_endToken = endToken;
    }

    public void addObserver(int event, LdxHandler.FilterFSM fsm) {
        // Registering the same event again replaces the earlier observer.
        m_observers.put(new Integer(event), fsm);
    }

    public void reset() {
    }

    public void processEvent(int event) {
        if (event == 3100) {
            m_handler.RecordTextNodeOn();
        }
        // Events 3100 and 3101 are handled before the end-token check, and they still go to an
        // observer if one is registered for them.
        if (event == 3101) {
            m_handler.setGlobal("versionBase", m_handler.getTextNode());
        }
        // The end token is checked before the observers, so an observer registered for it is never
        // reached.
        if (event == m_endToken) {
            // pop back to our super-state
            m_handler.popFsm();
            // inject the endtoken back in to do byebye
            m_handler.injectEvent(event);
        } else {
            LdxHandler.FilterFSM fsm = (LdxHandler.FilterFSM) m_observers.get(new Integer(event));
            if (fsm != null) {
                // The triggering event is injected again and the observer is reset before it
                // becomes current. This FSM is pushed beneath it so it resumes afterwards.
                m_handler.injectEvent(event);
                fsm.reset();
                m_handler.pushFsm(this);
                m_handler.SetFsm(fsm);
            }
        }
    }

}
