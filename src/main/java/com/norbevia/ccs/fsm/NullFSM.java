package com.norbevia.ccs.fsm;

/**
 * <H2>NullFSM FilterFSM nada processing </H2>
 * 
 * This FSM ignores every event. It is used for flow control, to drop handling when outside
 * recognized processing contexts. It is a control fence for the FSM driver.
 */

public class NullFSM implements LdxHandler.FilterFSM {
    private static NullFSM m_Singleton = null;

    public void reset() {
    }

    public static NullFSM getNullFsmRef() {
        // Created on the first call; every later call returns that same shared instance.
        if (m_Singleton == null)
            m_Singleton = new NullFSM();
        return m_Singleton;
    }

    /**
     * Ignores every event, so input is dropped while this FSM is current.
     */
    public void processEvent(int event) {
    }
}
