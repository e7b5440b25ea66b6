/*
 * Handles one text frame. Event 2500 adds an MTextFrame under the parent and an LReference under
 * the layout. Event 1010 starts recording text, and 1011 writes it as the id in both and as a
 * posId beside the frame and inside the reference. On 2501 this FSM pops itself without
 * re-injecting the event.
 */
package com.norbevia.ccs.formats.reportinfo;

import org.dom4j.Element;
import org.dom4j.QName;

/**************
 * Handler for text
 * 
 * 
 */
public class ReportInfoTextFSM extends ReportInfoFSM
{	
	Element current;
	Element currentLayout;
	
	public ReportInfoTextFSM(ReportInfoHandler handler, Element parent, Element layout)
	{
		super(handler, parent, layout);
	}

	/**
	 * Builds the report info and layout elements for a text frame.
	 * 
	 * @param event
	 *            LDX Token to handle
	 */
	@Override
	public void processEvent(int event)
	{
		switch (event)
        {
            case 2500:
            	current = parent.addElement(new QName("MTextFrame", handler.rdsNamespace));
            	currentLayout = layout.addElement(new QName("LReference", handler.rdsNamespace));
            	break;
            case 2501:
                
                // Only pops. Unlike the image, list and widget FSMs, the end event is not passed
                // on.
                handler.popFsm();
                break;
            case 1010:
            	handler.RecordTextNodeOn();
            	break;
            case 1011:
            	// Assumes 2500 has set current and currentLayout. getTextNode is read three times
            	// for the same value, so recording stays on until after the last read.
            	Element id = current.addElement(new QName("id", handler.rdsContentNamespace));
            	id.setText(handler.getTextNode());
            	// A copy is needed because a dom4j element can belong to only one parent.
            	currentLayout.add(id.createCopy());
            	
   				Element posId = parent.addElement(new QName("posId", handler.rdsNamespace));
   				posId.setText(handler.getTextNode());
   				Element posIdLayout = currentLayout.addElement(new QName("posId", handler.rdsNamespace));
   				posIdLayout.setText(handler.getTextNode());

            	handler.RecordTextNodeOff();
            	break;
        }
	}

}
