/*
 * Chart element that saves echo mode on 2700 and ends through endFSMElement on 2701. A 3200 pushes
 * an LDXURL and re-injects the event. On 3201 the chart itself calls popFsm.
 */
package com.norbevia.ccs.filter.ldx;

/**
 * LDXChart
 */
public class LDXChart extends ALDXReportElement {
    
    private static final String CHT = "cht";
    
    public LDXChart(LDXFilterHandler handler) {
        m_Handler = handler;
    }

    public void processEvent(int event) {
        super.processEvent(event);
        switch (event) {
        case 2700:
            
            m_OrginalEchoMode = m_Handler.getEchoMode();
            
            break;
        case 2701:
            endFSMElement();
            break;
        case 3200:
            LDXURL ldxURL = new LDXURL(m_Handler);
            m_Handler.pushFsm(ldxURL);
            m_Handler.injectEvent(event);
            break;
        case 3201:
            m_Handler.popFsm();
            break;

        default:
            break;
        }

    }

    public String getElementTag() {
        return CHT;
    }
}
