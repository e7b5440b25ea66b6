/*
 * Bookmark element built on the report-element base. It saves echo mode on its 4002 start event,
 * which LDXBlock injects after pushing it, and ends through endFSMElement on 4003.
 */
package com.norbevia.ccs.filter.ldx;

/**
 * LDXBookMark
 */
public class LDXBookMark extends ALDXReportElement {

    private static final String BMRK = "bmrk";

    public LDXBookMark(LDXFilterHandler handler) {
        m_Handler = handler;

    }

    public void processEvent(int event) {
        super.processEvent(event);
        switch (event) {
        case 4002:
            m_OrginalEchoMode = m_Handler.getEchoMode();
            break;
        case 4003:
            endFSMElement();
            break;
        default:
            break;
        }
    }

    public String getElementTag() {
        return BMRK;
    }

}
