/*
 * Handles one list frame. Event 1020 adds an MListFrame under the parent and an LReference under
 * the layout. Text recorded from 1010 to 1011 becomes the id in both, plus a posId. On 1021 it
 * pops and re-injects the end event.
 */
package com.norbevia.ccs.formats.reportinfo;

import org.dom4j.Element;
import org.dom4j.QName;

/**************
 * Handler for list objects
 * 
 * 
 */
public class ReportInfoListFSM extends ReportInfoFSM
{	
	Element current;
	Element currentLayout;
	
	public ReportInfoListFSM(ReportInfoHandler handler, Element parent, Element layout)
	{
		super(handler, parent, layout);
	}

	/**
	 * Builds the report info and layout elements for a list.
	 * 
	 * @param event
	 *            LDX Token to handle
	 */
	@Override
	public void processEvent(int event)
	{
		switch (event)
		{
			case 1020:
				current = parent.addElement(new QName("MListFrame", handler.rdsNamespace));
				currentLayout = layout.addElement(new QName("LReference", handler.rdsNamespace));
			break;
			
			case 1021:
				// The FSM is removed before 1021 is injected again, so the re-injected event does
				// not come back through this case.
				handler.popFsm();
				handler.injectEvent(event);
				break;
			
			case 1010:
				handler.RecordTextNodeOn();
				break;
				
			case 1011:
				// Needs 1020 first, otherwise current is null. The id element is copied because a
				// dom4j node can have only one parent. posId is added beside MListFrame in the
				// parent, and another posId goes inside LReference.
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
