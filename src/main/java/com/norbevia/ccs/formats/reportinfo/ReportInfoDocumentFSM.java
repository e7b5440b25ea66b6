/*
 * Serves as the bottom state of the report info FSM stack. On event 3300 it creates the rds
 * document element in the report info document and the layout root in the separate layout
 * document. It then pushes an observer that handles the following events for both trees; every
 * other event is ignored here.
 */
package com.norbevia.ccs.formats.reportinfo;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * Top of all FSMs and initial state
 *
 */
public class ReportInfoDocumentFSM extends ReportInfoFSM 
{
	/**
	 * The handler's layout document; its root is created here and is later appended under the
	 * report info root.
	 */
	private Document layoutDoc;
	
    public ReportInfoDocumentFSM(ReportInfoHandler handler, Document layoutDoc)
    {
        super(handler,null,null);
        
        this.layoutDoc = layoutDoc;
        
    }

    @Override
    public void processEvent(int event) 
    {
        switch (event)
        {
        
        	case 3300:
        		
        		//Create the document --RDS--
        		Element document = handler.reportInfo.addElement(new QName("document", handler.rdsNamespace));
        		// Declares the content namespace on the document element, where the id children of
        		// nested frames use it.
        		document.add(handler.rdsContentNamespace);
        		
        		//Create the layout root element
        		Element layout = layoutDoc.addElement(new QName("layout", handler.rdsNamespace));
        		
            	// The observer gets 3301 as its init event, and its page, text, list, image and
            	// widget FSMs write under these two roots.
            	handler.pushFsm(new ReportInfoObserver(handler, document, layout,3301));
        		break;
        
        }
    }

    @Override
    public void reset()
    {
    	
    }

}
