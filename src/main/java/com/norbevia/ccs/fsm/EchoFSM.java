package com.norbevia.ccs.fsm;

/**
 * <P>
 * EchoFSM is implemented. It is a transition target that switches the handler into echo mode on
 * every event it receives.
 * </P>
 */
public class EchoFSM implements LdxHandler.FilterFSM {
    private LdxHandler m_handler = null;
    private int m_state = TOP_START;

    // FSM states
    static final int TOP_START = 100;
    static final int TOP_COLLECTID = 200;

    public EchoFSM(LdxHandler handler) {
        m_handler = handler;
    }

    public void reset() {
    }

    public void processEvent(int event) {
        // Echo mode is set again on every event, whatever its value, so repeated events leave it
        // on.
        m_handler.setEchoMode(true);
    }
}
