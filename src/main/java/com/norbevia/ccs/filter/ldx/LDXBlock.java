/*
 * Block state machine that saves echo mode when its block opens and ends through endFSMElement on
 * 16401. For each child start event it pushes the matching element machine and re-injects the
 * event, so the child sees its own start. A nested 16400 pushes a fresh block that is already
 * marked open.
 */
package com.norbevia.ccs.filter.ldx;

/**
 * LDXBlock
 */
public class LDXBlock extends ALDXReportElement {

    private static final String TAG = "blk";

    /**
     * False until the first 16400 reaches this block. Any later 16400 belongs to a nested block.
     */
    public boolean m_firstOpen = false;

    public LDXBlock(LDXFilterHandler handler) {
        m_Handler = handler;
    }

    public void processEvent(int event) {
        // The base class runs first, so context, id matching and drill text are handled before the
        // block's own cases.
        super.processEvent(event);
        switch (event) {
        case 16400:
            if (!m_firstOpen) {
                m_OrginalEchoMode = m_Handler.getEchoMode();
                m_firstOpen = true;
                break;
            }
            LDXBlock block = new LDXBlock(m_Handler);
            // The nested block is not sent this event, so its echo mode is saved and it is marked
            // open here.
            block.m_OrginalEchoMode = m_Handler.getEchoMode();
            block.m_firstOpen = true;
            m_Handler.pushFsm(block);
            break;
        case 16401:
            endFSMElement();
            break;
        case 1020:
            // Every child case follows the same pattern: push the child, then injectEvent so the
            // start event reaches it. For example, 2700 reaches the new LDXChart, which saves echo
            // mode on it.
            m_Handler.pushFsm(new LDXList(m_Handler));
            m_Handler.injectEvent(event);
            break;
        case 1030:
            m_Handler.pushFsm(new LDXCrosstab(m_Handler));
            m_Handler.injectEvent(event);
            break;
        case 5000:
            m_Handler.pushFsm(new LDXRepeater(m_Handler));
            m_Handler.injectEvent(event);
            break;
        case 2500:
            m_Handler.pushFsm(new LDXTextFrame(m_Handler));
            m_Handler.injectEvent(event);
            break;
        case 5006:
            m_Handler.pushFsm(new LDXRepeaterTable(m_Handler));
            m_Handler.injectEvent(event);
            break;
        case 3900:
            m_Handler.pushFsm(new LDXHTML(m_Handler));
            m_Handler.injectEvent(event);
            break;
        case 4002:
            m_Handler.pushFsm(new LDXBookMark(m_Handler));
            m_Handler.injectEvent(event);
            break;
        case 2600:
            m_Handler.pushFsm(new LDXImage(m_Handler));
            m_Handler.injectEvent(event);
            break;
        case 2700:
            m_Handler.pushFsm(new LDXChart(m_Handler));
            m_Handler.injectEvent(event);
            break;
        case 12000:
            m_Handler.pushFsm(new LDXHyperLink(m_Handler));
            m_Handler.injectEvent(event);
            break;
        case 7000:
            m_Handler.pushFsm(new LDXRichText(m_Handler));
            m_Handler.injectEvent(event);
            break;
        case 13000:
            m_Handler.pushFsm(new LDXLCR(m_Handler));
            m_Handler.injectEvent(event);
            break;
        case 6000:
            m_Handler.pushFsm(new LDXTableOfContents(m_Handler));
            m_Handler.injectEvent(event);
            break;
        case 120008:
            m_Handler.pushFsm(new LDXSingleton(m_Handler));
            m_Handler.injectEvent(event);
            break;

        default:
            break;
        }

    }

    /**
     * The base class uses this tag when it opens and closes the filter result for a matched block.
     */
    public String getElementTag() {
    	return TAG;
    }

}
