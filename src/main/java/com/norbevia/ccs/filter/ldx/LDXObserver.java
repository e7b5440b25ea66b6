package com.norbevia.ccs.filter.ldx;

import com.norbevia.ccs.fsm.ObserverFSM;

/**
 * LDXObserver reacts to ldx:document nodes
 */
public class LDXObserver extends ObserverFSM
{
    public LDXObserver(LDXFilterHandler parent)
    {
        this(parent, -1);
    } // LDXObserver()

    public LDXObserver(LDXFilterHandler parent, int a_event)
    {
        // Only event 3300 is mapped. It goes to an LDXDocument that shares this handler.
        super(parent, a_event);

        // add the event trigger/FWO mappings
        addObserver(3300, new LDXDocument(parent));
        
    } // LDXObserver()
} // class LDXObserver
