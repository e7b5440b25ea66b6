package com.norbevia.ccs.formats.raas;

import com.norbevia.ccs.fsm.LdxHandler;

/**
 * Finite State Machine for text elements.
 */
public class RaasTextFSM extends RaasElement
{
    /**
     * Starts in TXT_START and reset() puts it back there. Once in SKIPIT, the only way out is the
     * pop on event 2501.
     */
    int     m_state = TXT_START;
    /**
     * Set by event 8001 and written as a "ctx" child right after the opening tag.
     */
    String  m_ctx = null;

    // States
    protected static final int TXT_START = 100;     //Start state
    protected static final int SKIPIT = 200;        //do not emit XML for current element

    public RaasTextFSM(LdxHandler handler)
    {
        super(handler);
    }

    @Override
    public void reset()
    {
        m_state = TXT_START;
        m_id = null;
        m_ctx = null;
    }

    @Override
    public void processEvent(int event)
    {
        String      txt;

        //..............................................................................
        // STATE: SKIPIT
        // This is the state of bypassing recursive double containers.
        //..............................................................................
        //
        switch (m_state)
        {
            case SKIPIT:
                // In SKIPIT every event except 2501 is ignored, so nothing is written for the
                // nested content until this FSM is popped.
                if (event != 2501) break;
                // pop FSM
                m_handler.popFsm();
                break;

            case TXT_START:
                switch (event)
                {
                    //..............................................................................
                    // STATE: TXT_START
                    // This is the start state of each FSM.   At this point we examine the current
                    // event and based on it we will transition to the correct state that will
                    // contain the transition data.
                    //..............................................................................
                    //
                    case 1010:
                        m_handler.RecordTextNodeOn();
                        break;

                    case 1011:
                        // Only the first 1011 sets the id. Later text nodes leave m_id as it is.
                        if (m_id != null) break;
                        // do this only once
                        txt = m_handler.getTextNode();
                        m_id = RaasHandler.encodeNameForTag(txt);
                        break;

                    case 2200:
                        // Skipping only starts while no id is known. Once 1011 or 2201 has set
                        // m_id, event 2200 is ignored.
                        if (m_id != null) break;
                        // do this only once
                        m_state = SKIPIT;
                        break;

                    case 2201:
                        if (m_id != null) break;
                        // get numeric name
                        m_id = m_handler.nameElement(m_handler.getTextNode());
                        // output opening tag
                        m_handler.writeOpen(m_id);
                        if (m_ctx != null)
                            m_handler.writeElement("ctx", m_ctx);
                        break;

                    // Writes the open tag with whatever m_id holds from 1011 or 2201. Echo mode
                    // stays on until 2501.
                    case 2400:
                        // output opening tag
                        m_handler.writeOpen(m_id);
                        if (m_ctx != null)
                            m_handler.writeElement("ctx", m_ctx);
                        // start echo-ing
                        m_handler.setEchoMode(true);
                        break;

                    // The last element is skipped while echo is still on, and only then is echo
                    // turned off. The close tag reuses the m_id given to writeOpen.
                    case 2501:
                        // skip the last element
                        m_handler.skipLastElement();
                        // stop echo-ing
                        m_handler.setEchoMode(false);
                        // output closing tag
                        m_handler.writeClose(m_id);
                        m_handler.popFsm();
                        break;

                    case 8000:
                        m_handler.RecordTextNodeOn();
                        break;
                    // 8001 takes the recorded text as ctx and then turns recording on again, so
                    // the next text node is also captured.
                    case 8001:
                        m_ctx = m_handler.getTextNode();
                        m_handler.RecordTextNodeOn();
                        break;
                        // end switch on event type
                }
                break;
                // end switch on state
            default:
                break;
        }
    }
}
