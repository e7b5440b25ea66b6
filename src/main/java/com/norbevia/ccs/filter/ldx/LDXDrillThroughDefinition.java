/*
 * Handles one drill-through definition pushed by LDXDrillDefinitions on 110018. It records the
 * target path between 15006 and 15007. On 110019, when echo is on, it hands the path to the
 * drill-through appender, then pops itself.
 */
package com.norbevia.ccs.filter.ldx;

import com.norbevia.ccs.fsm.LdxHandler;

/**
 * LDXDrillThroughDefinition
 */
public class LDXDrillThroughDefinition implements LdxHandler.FilterFSM {

    LDXFilterHandler m_Handler  = null;
    
    String m_TargetPath = null;
    
    public LDXDrillThroughDefinition(LDXFilterHandler m_Handler) {
        super();
        this.m_Handler = m_Handler;
    }

    public void processEvent(int event) {
        switch (event) {
        case 1100:
            m_Handler.RecordTextNodeOn();
            break;
        // Text recorded since 1100 is switched off without being read.
        case 1101:
            m_Handler.RecordTextNodeOff();
            break;
        case 15006:
            m_Handler.RecordTextNodeOn();
            break;
        case 15007:
            // The path gets a leading slash if it lacks one; getSearchUrl encodes it.
            m_TargetPath = m_Handler.getTextNode();
            // For example, reports/a becomes /reports/a, while a path already starting with / is
            // kept as is.
            if (!m_TargetPath.startsWith("/")) {
                m_TargetPath = "/" + m_TargetPath;
            }
            m_Handler.RecordTextNodeOff();
            break;
        case 110019:
            // m_TargetPath is still null if no 15007 arrived before 110019.
            if (m_Handler.getEchoMode() && m_Handler.getAppenders().getDrillThroughAppender() != null) {
                m_Handler.getAppenders().getDrillThroughAppender().appendDrillThroughURL(m_TargetPath, m_Handler);
            }
            m_Handler.popFsm();
            break;
            default:
                
                break;
            
        }
    }

    public void reset() {
        
    }

}
