package com.norbevia.ccs.fsm;

import java.util.HashMap;

/**
 * <H2>Xpath Observer FilterFSM pattern</H2>
 * 
 * <P>
 * This FSM is instantiated when nested content observer context has been reached.
 * </P>
 * <P>
 * Observers are registered by xpath location relative to the depth at which this FSM receives
 * its first event. When a later event occurs at a registered location, this FSM is pushed and
 * the matching observer is set as the current FSM.
 * </P>
 */
public class XpathObserverFSM implements LdxHandler.FilterFSM {
    private HashMap m_observers = new HashMap();
    private LdxHandler m_handler = null;
    private boolean m_firstEvent = true;
    private int m_startLoc = 0;

    public XpathObserverFSM(LdxHandler handler) {
        m_handler = handler;
    }

    /**
     * Resets content start.
     */
    public void reset() {
        m_firstEvent = true;
        m_startLoc = 0;
    }

    public void addObserver(String xpathloc, LdxHandler.FilterFSM fsm) {
        // A second observer for the same location replaces the first.
        m_observers.put(xpathloc, fsm);
    }

    /**
     * This function implements the observer strategy.
     * <P>
     * The first event after a reset records the xpath depth as the start mark. Each later event
     * looks up the xpath location relative to that mark and, on a match, pushes this FSM and
     * switches to the observer.
     */
    public void processEvent(int event) {
        // The first event after a reset only fixes the depth mark; it is never matched against
        // observers.
        if (m_firstEvent) {
            m_firstEvent = false;
            m_startLoc = m_handler.getXpathDepth();
        } else {
            // Locations are computed relative to the start depth, so keys passed to addObserver
            // must use that relative form.
            String xplocation = m_handler.getXpathLoc(m_startLoc);
            LdxHandler.FilterFSM fsm = (LdxHandler.FilterFSM) m_observers.get(xplocation);
            if (fsm != null) {
                m_handler.pushFsm(this);
                m_handler.SetFsm(fsm);
            }
        }
    }
}
