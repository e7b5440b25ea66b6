/*
 * Handles one widget. Event 17800 adds an MWidget under the parent and an LReference under the
 * layout, and 17801 pops this FSM and re-injects the end event. Three on/off event pairs record
 * text into the widgetURI, storeID and type children of MWidget. No id or posId is written, and
 * the LReference stays empty.
 */
package com.norbevia.ccs.formats.reportinfo;

import org.dom4j.Element;
import org.dom4j.QName;

public class ReportInfoWidgetFSM extends ReportInfoFSM
{	

	Element current;
	Element currentLayout;
	
	public ReportInfoWidgetFSM(ReportInfoHandler handler, Element parent, Element layout)
	{
		super(handler, parent, layout);
	}

	/**
	 * Builds the report info and layout elements for a widget.
	 * 
	 * @param event
	 *            LDX Token to handle
	 */
	@Override
	public void processEvent(int event)
	{
		switch (event)
		{
	            case 17800:
	            	current = parent.addElement(new QName("MWidget", handler.rdsNamespace));
	            	currentLayout = layout.addElement(new QName("LReference", handler.rdsNamespace));
	            	break;
	            	
	            case 17801:
	            	handler.popFsm();
	            	// The FSM is popped before 17801 is injected again, so the re-injected end
	            	// event does not come back through this case.
	            	handler.injectEvent(event);
	            	break;
	            
	            case 17900://WIDGETURI
	            	handler.RecordTextNodeOn();
	            	break;
	            case 17901:
	            	// Needs 17800 first so that current is set. Each 17901 adds another widgetURI,
	            	// so repeated pairs give duplicate children.
	            	current.addElement("widgetURI").setText(handler.getTextNode());
	            	handler.RecordTextNodeOff();
	            	break;
	            	
	            case 18000:
	            	handler.RecordTextNodeOn();
	            	break;
	            case 18001:
	            	// Same pattern with the 18000/18001 pair; the recorded text becomes the
	            	// storeID child of MWidget.
	            	current.addElement("storeID").setText(handler.getTextNode());
	            	handler.RecordTextNodeOff();
	            	break;
	            	
	            case 110004: //TYPE
	            	handler.RecordTextNodeOn();
	            	break;
	            case 110005:
	            	// The pair 110004/110005 is handled the same way and fills the type child.
	            	current.addElement("type").setText(handler.getTextNode());
	            	handler.RecordTextNodeOff();
	            	break;
		}
	}

}
