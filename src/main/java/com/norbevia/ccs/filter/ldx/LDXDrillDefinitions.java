package com.norbevia.ccs.filter.ldx;

import com.norbevia.ccs.fsm.LdxHandler;

/**
 * LDXDrillDefinitions
 */
public class LDXDrillDefinitions implements LdxHandler.FilterFSM {

    LDXFilterHandler m_FilterHandler = null;

    public LDXDrillDefinitions(LDXFilterHandler filterHandler) {
        m_FilterHandler = filterHandler;
    }

    /**
     * Stays on the stack until 14001, which it hands back to the document. Each 110018 pushes a
     * drill-through definition that pops itself on 110019.
     */
    public void processEvent(int event) {
        switch (event) {
        case 14001:
            m_FilterHandler.popFsm(); 
            m_FilterHandler.injectEvent(event);
            break;
        case 110018:
            m_FilterHandler.pushFsm(new LDXDrillThroughDefinition(m_FilterHandler));
            break;
        default:
            break;
        }
        
    }

    public void reset() {
        
        
    }
}
