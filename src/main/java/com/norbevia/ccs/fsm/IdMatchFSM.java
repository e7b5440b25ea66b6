package com.norbevia.ccs.fsm;

/**
 * <P>
 * This FSM class is an example of how to implement a simple finite state machine.
 * </P>
 * <P>
 * IDMatchFSM is designed to fish through framework ldx string and table tags looking for the first instance of given string id. If
 * the string id is found, the target FSM is set in the filter. Otherwise, if no match, then,
 * nothing happens.
 * </P>
 * <P>
 * This class demonstrates the mechanics of a finite state machine; in this case, one
 * having variable size internal state (the container type).
 * </P>
 */
public class IdMatchFSM implements LdxHandler.FilterFSM {
    private LdxHandler.FilterFSM m_nextFsm = null;
    private LdxHandler m_handler = null;
    private int m_state = TOP_START; // FSM states
    private String m_targetID = null;
    private int m_containerType = -1; // for tracking tag type [string/table], restart FSM on ID
                                      // match

    // FSM states
    static final int TOP_START = 100;
    static final int TOP_COLLECTID = 200;

    public IdMatchFSM(LdxHandler handler, String targetId, LdxHandler.FilterFSM targetFSM) {
        m_targetID = targetId;
        m_nextFsm = targetFSM;
        m_handler = handler;
    }

    public void reset() {
        m_state = TOP_START;
        m_containerType = -1;
    }

    public void processEvent(int event) {
        switch (m_state) {
        case TOP_START:
            switch (event) {
            case 1010: // ID tag
                m_state = TOP_COLLECTID;
                // Text recording starts at the ID tag so that getTextNode at event 1011 returns
                // this ID's text.
                m_handler.RecordTextNodeOn();
                break; // start ID processing
            case 1020: // string tag
            case 1030: // table tag
                // Remembers whether the enclosing container is a string or a table tag. Later ID
                // matches do not clear it; only reset does.
                m_containerType = event;
                // deliberately drop through
            default: // unrecognized content in the current (XML markup) context causes a
                // continuation of the current state
                break;
            }
            break;

        case TOP_COLLECTID:
            switch (event) {
            case 1011: // end of the ID text node
                // State goes back to TOP_START after every end-of-ID, match or not, so later IDs
                // are still examined.
                String tid = m_handler.getTextNode();
                // A null text node is simply a mismatch, because equals is called on the target
                // ID.
                if (m_targetID.equals(tid)) {
                    // Only IDs inside a string container switch FSMs; a matching ID inside a table
                    // tag is ignored.
                    if (m_containerType == 1020) {
                        // match id and push this FSM, set filter to collect state
                        m_handler.pushFsm(this);
                        // This FSM is pushed first so the next FSM can pop back to it when done.
                        m_handler.SetFsm(m_nextFsm);
                    }
                }
                // restore start state
                m_state = TOP_START;
                break;

            default:
                // drop content tags - ignore element string ids
                break;
            }
            break;
        }
    }
}
