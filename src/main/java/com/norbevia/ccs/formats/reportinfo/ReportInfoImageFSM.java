/*
 * Handles one image. Event 2600 adds an MImage under the parent and an LReference under the
 * layout. The id text recorded between 1010 and 1011 goes into both, and 2601 ends the image.
 */
package com.norbevia.ccs.formats.reportinfo;

import org.dom4j.Element;
import org.dom4j.QName;

/**************
 * Handler for image element
 * 
 * 
 */
public class ReportInfoImageFSM extends ReportInfoFSM
{	
	Element current;
	Element currentLayout;
	
	public ReportInfoImageFSM(ReportInfoHandler handler, Element parent, Element layout)
	{
		super(handler, parent, layout);
	}

	/**
	 * Builds the report info and layout elements for an image.
	 * 
	 * @param event
	 *            LDX Token to handle
	 */
	@Override
	public void processEvent(int event)
	{
		switch (event)
		{
			case 2600:
				current = parent.addElement(new QName("MImage", handler.rdsNamespace));
				currentLayout = layout.addElement(new QName("LReference", handler.rdsNamespace));
			break;
			
			case 2601:
				// Pops first, so this FSM is already off the stack when 2601 is injected again.
				handler.popFsm();
				handler.injectEvent(event);
			break;
			
			case 1010:
				handler.RecordTextNodeOn();
				break;
				
			// Assumes 2600 came first, so current and currentLayout are set. The id goes inside
			// MImage and a copy goes inside LReference, while posId sits beside MImage in the
			// parent; all three get the same text.
			case 1011:
				Element id = current.addElement(new QName("id", handler.rdsContentNamespace));
				id.setText(handler.getTextNode());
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
