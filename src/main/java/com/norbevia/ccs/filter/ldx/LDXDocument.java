/*
 * Root state machine for the document stream, producing one of two outputs. With filters it writes
 * a filterResultSet wrapper and turns echo on only for sections opened by 3000, 3500 and 14000.
 * Without filters it writes a document wrapper and echoes from 3300 on, pausing between 140000 and
 * 140001. Pages start on 2800, drill definitions start on 14000, and 3301 ends the output and pops
 * the document.
 */
package com.norbevia.ccs.filter.ldx;

import com.norbevia.ccs.fsm.LdxHandler;

import java.util.ArrayList;

/**
 * LDXDocument
 */
public class LDXDocument implements LdxHandler.FilterFSM {

    LDXFilterHandler m_Handler = null;

    
    public LDXDocument(LDXFilterHandler handler) {
        m_Handler = handler;
    }


    public void processEvent(int event) {
        switch (event) {
        case 2800:
            // The page is pushed before the event is re-injected, so the new page receives its own
            // 2800.
            m_Handler.pushFsm(new LDXPage(m_Handler));
            m_Handler.injectEvent(event);
            break;
        case 3000:
            if (m_Handler.hasFilters()) {
                m_Handler.setEchoMode(true);
            }
            break;
        case 3001:
            if (m_Handler.hasFilters()) {
                m_Handler.setEchoMode(false);
            } 
            break; 
        case 3300:
            if (m_Handler.hasFilters()) {

                // With filters, the opening tag is followed by versionBase when it is set, then
                // the secondary operations.
                m_Handler.write("<filterResultSet xmlns=\""
                        + m_Handler.OUTPUT_NS + "\">");
                
                if (m_Handler.getVersionBase() != null) {
                    m_Handler.writeElement("versionBase", m_Handler
                            .getVersionBase());
                }

                populateSecondaryCommands();
            } else {
                // Without filters the order differs: secondary operations, then schemaSubversion
                // 1, then versionBase when it is set.
                m_Handler.write("<document xmlns=\"" + m_Handler.OUTPUT_NS
                        + "\">");
                populateSecondaryCommands(); 
                m_Handler.writeElement("schemaSubversion", "1");
                if (m_Handler.getVersionBase() != null) {
                    m_Handler.writeElement("versionBase", m_Handler
                            .getVersionBase());
                }
                m_Handler.skipNextElement();
                m_Handler.setEchoMode(true);
            }
            break;
        case 3301:
        
            if (m_Handler.hasFilters()) {
                
                m_Handler.writeClose("filterResultSet");

            } else {
                m_Handler.setEchoMode(false);

            }
            m_Handler.popFsm();
            break;
        case 3500:
            if (m_Handler.hasFilters()) {
                m_Handler.setEchoMode(true);
            }
            break;
        // Without filters, 140001 skips an element and resumes echo, then falls into 3501, whose
        // check does nothing in that mode. With filters, both 140001 and 3501 turn echo off.
        case 140001:
            if (!m_Handler.hasFilters()) {
                m_Handler.skipNextElement();
                m_Handler.setEchoMode(true);
            }
            // falls through
        case 3501:
            if (m_Handler.hasFilters()) {
                m_Handler.setEchoMode(false);
            }
            break;
        case 14000:
            if (m_Handler.hasFilters()) {
                m_Handler.setEchoMode(true);
            } 
            // Pushed in both modes. LDXDrillDefinitions hands 14001 back to this document, which
            // turns echo off only when filters exist.
            m_Handler.pushFsm(new LDXDrillDefinitions(m_Handler));
            break;
        case 14001:
            if (m_Handler.hasFilters()) {
                m_Handler.setEchoMode(false);
            } 
            break;
        case 140000:
            // Without filters, echo stays paused from here until 140001.
            if (!m_Handler.hasFilters()) {
                m_Handler.setEchoMode(false);
            }
            
            break;

        default:
            break;
        }

    }
    
    /**
     * populate the secondaryCommands tags with operations stored in the
     * handler. 
     */
    private void populateSecondaryCommands() {
        // A null list writes nothing. Otherwise each entry becomes its own secondaryOperations
        // element with a value child, so two entries give two wrappers.
        ArrayList arr = m_Handler.getSecondaryCommands();
        if (arr == null) {
            return;
        }
        for (String operation : (ArrayList<String>) arr) {
            m_Handler
                    .writeOpen("secondaryOperations");
            m_Handler.writeElement("value",
                    operation);
            m_Handler.writeClose("secondaryOperations");
        }
    }

    public void reset() {
        
    }

}
