/*
 * Tracks child-item nesting: each 2300 pushes another LDXChildItem and each 2301 pops the top one.
 * It writes nothing and keeps no state.
 */
package com.norbevia.ccs.filter.ldx;

import com.norbevia.ccs.fsm.LdxHandler;

/**
 * LDXChildItem
 */
public class LDXChildItem implements LdxHandler.FilterFSM {

    LDXFilterHandler m_Handler;
    
    public LDXChildItem(LDXFilterHandler handler) {
        m_Handler = handler;
    }
    
    public void processEvent(int event) {
        switch (event) {
        case 2300:
            m_Handler.pushFsm(new LDXChildItem(m_Handler));
            break;
        case 2301:
            m_Handler.popFsm();
            break;
        default:
            break;
        }
    }

    public void reset() {

    }
}
