/*
 * Wraps one item. On 2300 it adds an item element under both the section and its layout, marks it
 * conditional false, and pushes an observer with init event 2301 so nested frames are built inside
 * the item. Event 2301 pops this FSM.
 */
package com.norbevia.ccs.formats.reportinfo;

import org.dom4j.Element;
import org.dom4j.QName;

public class ReportInfoItemFSM extends ReportInfoFSM
{
    public ReportInfoItemFSM(ReportInfoHandler handler, Element parent, Element layout)
    {
        super(handler,parent,layout);
    }

	@Override
	public void processEvent(int event)
    {
        switch (event)
        {
        	case 2300:
        	
        		Element item = parent.addElement(new QName("item", handler.rdsNamespace));
        		Element itemLayout = layout.addElement(new QName("item", handler.rdsNamespace));
        		item.addElement(new QName("conditional",handler.rdsNamespace)).addText("false");
    			handler.pushFsm(new ReportInfoObserver(handler, item, itemLayout,2301));
        	break;
        	
            case 2301:
            	handler.popFsm();
            	break;


        }
    }



}
