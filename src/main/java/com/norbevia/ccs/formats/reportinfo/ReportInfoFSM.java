package com.norbevia.ccs.formats.reportinfo;

import com.norbevia.ccs.fsm.LdxHandler;

import org.dom4j.Element;

/**
 * Base FSM whose handlers do nothing. Subclasses override processEvent and write into parent
 * (report info) and layout.
 */
public class ReportInfoFSM implements LdxHandler.FilterFSM
{
    protected Element parent;
    protected ReportInfoHandler handler;
    protected Element layout;
    /**
     * Static, so this single counter is shared by every FSM instance and every handler.
     */
    protected static int currentNameCount = 1;
    
    /**
     * Constructor for FSM
     * 
     * @param handler ReportInfoHandler
     * @param parent element receiving the report info output
     * @param layout element receiving the layout output
     */
    public ReportInfoFSM (ReportInfoHandler handler, Element parent, Element layout)
    {
        this.handler = handler;
        this.parent=parent;
        this.layout=layout;
    }
    
	@Override
	public void processEvent(int event)
	{
	}

	@Override
	public void reset()
	{
	}
	
}
