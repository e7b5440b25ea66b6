/*
 * Cell state machine that records the cell's context text and starts nested cells, charts and
 * drill lists. On 1301, when echo is on, it passes the context to the annotation appender and then
 * pops itself. Drill text between 17600 and 17601 goes to the drill appender with the same
 * context.
 */
package com.norbevia.ccs.filter.ldx;

import com.norbevia.ccs.fsm.LdxHandler;

/**
 * LDXCell
 */
public class LDXCell implements LdxHandler.FilterFSM {

    LDXFilterHandler m_Handler = null;

    String context = null;

    boolean canDrillUp =false;

	boolean canDrillDown=false;

	boolean m_orginalEchoMode= false;
	
    public LDXCell(LDXFilterHandler handler) {
        m_Handler = handler;
    }

    public void processEvent(int event) {
        switch (event) {
        case 1300:
            // A 1300 seen by a cell opens a nested cell, which handles its own 1301. This cell
            // stays below it on the stack.
            LDXCell cell = new LDXCell(m_Handler);
            m_Handler.pushFsm(cell);
            break;
        case 1301:
            // context is still null here if no 8000/8001 pair came first.
            if (m_Handler.getEchoMode()
                    && m_Handler.getAppenders().getAnnotationAppender()!= null) {
                m_Handler.getAppenders().getAnnotationAppender().append(context, m_Handler);
            }
            m_Handler.popFsm();
            break;
        case 2700:
            LDXChart chart = new LDXChart(m_Handler);
            m_Handler.pushFsm(chart);
            m_Handler.injectEvent(event);
            break;
        case 8000:
            m_Handler.RecordTextNodeOn();
            break;
        case 8001:
            context = m_Handler.getTextNode();
            m_Handler.RecordTextNodeOff();
            break;
        case 10000:
            // 10000 is not re-injected, because LDXDrills has no case for it. LDXDrills pops
            // itself on 10001.
            LDXDrills drill = new LDXDrills(m_Handler);
            m_Handler.pushFsm(drill);
            break;
        case 17600:
        	m_Handler.RecordTextNodeOn();
            break;
        case 17601:
        	m_Handler.skipNextElement();
            m_Handler.skipLastElement();
            if(m_Handler.getEchoMode()){
            	m_Handler.writeClose("direction");
                String urlParam = m_Handler.getTextNode();
                if (m_Handler.getAppenders().getDrillAppender() != null) {
                    m_Handler.getAppenders().getDrillAppender().append(context, urlParam, m_Handler);
                }
            }
            break;
        default:
            break;
        }

    }

    public void reset() {

    }

}
