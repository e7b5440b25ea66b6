/*
 * Shared base for report-element state machines. It captures an element's context text (8000/8001)
 * and id (1010/1011). When the handler's filters select that id, it opens a filterResult wrapper
 * and turns echo on. Subclasses save echo mode into m_OrginalEchoMode on their start event and
 * call endFSMElement on their end event. That call appends annotations, closes the wrapper,
 * restores echo and pops the element. Drill text between 17600 and 17601 goes to the drill
 * appender together with the captured context.
 */
package com.norbevia.ccs.filter.ldx;

import com.norbevia.ccs.fsm.LdxHandler;
import com.norbevia.ccs.utility.Utilities;

import java.util.regex.Pattern;

public abstract class ALDXReportElement implements LdxHandler.FilterFSM {

    public static final String ID = "id";

    private static final String OBJECT_ID = "OBJECT_ID";
    
    public static final String REPORT_ELEMENT = "reportElement";

    public static final String FILTER_VALUE = "filterValue";

    public static final String FILTER_TYPE = "filterType";

    public static final String FILTER_RESULT = "filterResult";

    /**
     * Used with matches(), so the whole id must be an x followed by exactly 24 lowercase letters
     * or digits.
     */
    public static final Pattern test = Pattern.compile("x[a-z0-9]{24}");

    protected LDXFilterHandler m_Handler;

    /**
     * True from when this element opens a filterResult wrapper until endFSMElement closes it.
     * While true, a second id match inside the same element is ignored.
     */
    boolean m_inFilteredElement = false;

    int m_RowCount = 0;

    String m_ctx;

    /**
     * Echo mode as it stood when the element started. endFSMElement restores it and writes the
     * closing tags only when it was false.
     */
    public boolean m_OrginalEchoMode = false;

    boolean canDrillUp =false;

	boolean canDrillDown=false;

	/**
     * @see com.norbevia.ccs.fsm.LdxHandler.FilterFSM#processEvent(int)
     */
    public void processEvent(int event) {

        switch (event) {
        case 8000:
            m_Handler.RecordTextNodeOn();
            break;
        case 8001:
            m_ctx = m_Handler.getTextNode();
            m_Handler.RecordTextNodeOff();
            break;
        case 17600:
        	m_Handler.RecordTextNodeOn();
            break;
        case 17601:
        	// With echo on, the text recorded since 17600 goes to the drill appender along with
        	// the context captured at 8001. That context is null if no 8001 came first.
        	m_Handler.skipNextElement();
            m_Handler.skipLastElement();
            if(m_Handler.getEchoMode()){
            	m_Handler.writeClose("direction");
                String urlParam = m_Handler.getTextNode();
                if (m_Handler.getAppenders().getDrillAppender() != null) {
                    m_Handler.getAppenders().getDrillAppender().append(m_ctx, urlParam, m_Handler);
                }
            }
            break;
        case 1010:
            m_Handler.RecordTextNodeOn();
            break;
        case 1011:
            // The id text recorded since 1010 is read before recording is stopped.
            String elementId = m_Handler.getTextNode();
            m_Handler.RecordTextNodeOff();
            if (test.matcher(elementId).matches()) { // generated ids map to fixed ids
                if (this instanceof LDXChart) {
                    elementId = "e553a0ec-4504-405c-8bcf-3730823b1480";
                } else {
                    elementId = "fbaec708-a22c-4cd5-95a9-c7d73193535e";
                }
            }
            // A match is taken only when filters exist, the handler selects this id, and this
            // element has not already matched. For example, a second 1011 after a match is
            // ignored.
            if (!m_inFilteredElement && m_Handler.hasFilters()
                    && m_Handler.isFiltered(elementId)) {
                // The flag lives on the handler and is shared, so no new wrapper starts while
                // another element's wrapper is open. filterType and filterValue are written
                // complete. filterResult, reportElement, the element tag and id are left open
                // here.
                if (m_Handler.isFilterResultTagAdded() == false) {
                    m_Handler.writeOpen(ALDXReportElement.FILTER_RESULT);
                    m_Handler.writeElement(ALDXReportElement.FILTER_TYPE,ALDXReportElement.OBJECT_ID);
                    m_Handler.writeElement(ALDXReportElement.FILTER_VALUE,elementId);
                    m_Handler.writeOpen(ALDXReportElement.REPORT_ELEMENT);
                    
                    m_Handler.writeOpen(getElementTag());
                    m_Handler.writeOpen(ALDXReportElement.ID);
                	
                    m_Handler.write(Utilities.escapeXML(elementId));
                    m_Handler.setEchoMode(true);
                    m_Handler.filterResultTagAdded(true);
                    m_inFilteredElement = true;
                } 
            }
            break;

        default:
            break;
        }

    }

    public abstract String getElementTag();

    /**
     * Annotations are appended when this element matched, or when there are no filters at all.
     */
    public void endFSMElement() {

        if ((m_inFilteredElement || !m_Handler.hasFilters())
                && (m_Handler.getAppenders().getAnnotationAppender() != null)) {
            m_Handler.getAppenders().getAnnotationAppender().append(m_ctx,
                   m_Handler);
        }
        if (m_inFilteredElement) {
            // Tags are closed in reverse of the order they were opened. The shared flag is then
            // cleared so a later element can match.
            if (!m_OrginalEchoMode) {
                m_Handler.writeClose(getElementTag());
                m_Handler.writeClose(ALDXReportElement.REPORT_ELEMENT);
                m_Handler.writeClose(ALDXReportElement.FILTER_RESULT);
                m_Handler.filterResultTagAdded(false);
                
            }
            m_Handler.skipLastElement();
            m_inFilteredElement = false;
        }
        // Echo mode is restored whether or not the element matched, and then the element leaves
        // the stack.
        m_Handler.setEchoMode(m_OrginalEchoMode);
        m_Handler.popFsm();
    }

    public void reset() {

    }

}
