package com.norbevia.ccs.formats.reportinfo;

import com.norbevia.ccs.fsm.ObserverFSM;

import org.dom4j.Element;

/**
 * Observer dispatching report info events to the element FSMs
 *
 */
public class ReportInfoObserver extends ObserverFSM
{	
	public ReportInfoObserver(ReportInfoHandler handler, Element parent, Element layout)
	{
		// -1 is the init event for callers that have none.
		this(handler,parent,layout,-1);
	}
	
    public ReportInfoObserver(ReportInfoHandler handler, Element parent, Element layout,int initEvent)
    {
        super(handler,initEvent);

        // Create the FSM filter patterns to let events go out to individual FSM's for processing
        addObserver(2800,new ReportInfoPageFSM(handler, parent, layout));
        addObserver(2500,new ReportInfoTextFSM(handler, parent, layout));
        addObserver(1020,new ReportInfoListFSM(handler,parent, layout));
        addObserver(2600,new ReportInfoImageFSM(handler,parent, layout));
        addObserver(17800,new ReportInfoWidgetFSM(handler,parent,layout));
    }

}
