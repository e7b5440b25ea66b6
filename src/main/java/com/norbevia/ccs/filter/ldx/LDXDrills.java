/*
 * Builds a drill's URL parameter string from recorded text. Each 1101 adds a p_-prefixed,
 * IRI-encoded name followed by an encoded equals sign, and each 110029 adds an encoded,
 * CDATA-wrapped value. On 110019, when echo is on, the string goes to the drill-through appender.
 * 110018 clears it and 10001 pops the machine.
 */
package com.norbevia.ccs.filter.ldx;

import com.norbevia.ccs.fsm.LdxHandler;
import com.norbevia.ccs.utility.Utilities;

/**
 * LDXDrills
 */
public class LDXDrills implements LdxHandler.FilterFSM {

    LDXFilterHandler m_Handler = null;

    String val = null;

    /**
     * Set to empty in the constructor, so the length check and appends below never start from
     * null.
     */
    String urlParameters = null; 

    public LDXDrills(LDXFilterHandler handler) {
        m_Handler = handler;
        urlParameters = "";
    }

    public void processEvent(int event) {
        switch (event) {
        case 1100:
            m_Handler.RecordTextNodeOn();
            break;
        case 1101: {
            // Separators go only between pairs. For names a and b with values, the pieces are p_a,
            // =, value, &, p_b, =, value, where the name text, = and & pass through IRIEncode.
            if (this.urlParameters.length() > 0) {
                this.urlParameters = this.urlParameters
                        + Utilities.IRIEncode("&", true);
            }
            this.urlParameters = this.urlParameters
                    + "p_" + 
                    Utilities.IRIEncode(m_Handler.getTextNode(), true);

            this.urlParameters = this.urlParameters
                    + Utilities.IRIEncode("=", true);
            m_Handler.RecordTextNodeOff();
            break;
        }
        case 10001:
            m_Handler.popFsm();
            break;
        case 110018:
            // 110018 restarts the parameter string from empty, dropping anything collected before
            // it.
            this.urlParameters = "";
            break;
        case 110019:
            // Unlike 10001, this leaves the machine on the stack.
            if (m_Handler.getEchoMode() && m_Handler.getAppenders().getDrillThroughAppender() != null) {
                m_Handler.getAppenders().getDrillThroughAppender().appendURLParameters(this.urlParameters, m_Handler);
            }
            break;
        case 110028:
            m_Handler.RecordTextNodeOn();
            break;
        case 110029:
            this.val = Utilities
                    .IRIEncode(
                            new StringBuilder("<![CDATA[").append(
                                    m_Handler.getTextNode()).append("]]>")
                                    .toString(), true);
            if (this.val != null) {
                // The value lands right after the encoded = added by the preceding 1101.
                this.urlParameters = this.urlParameters + this.val;
            }
            m_Handler.RecordTextNodeOff();
            break;
        case 150000:
            m_Handler.RecordTextNodeOn();
            break;
        case 150001:
            // Encodes the value into val the same way as 110029 but does not add it to
            // urlParameters.
            this.val = Utilities
                    .IRIEncode(
                            new StringBuilder("<![CDATA[").append(
                                    m_Handler.getTextNode()).append("]]>")
                                    .toString(), true);
            m_Handler.RecordTextNodeOff();
            break;
        }
    }

    public void reset() {
        
    }
}
