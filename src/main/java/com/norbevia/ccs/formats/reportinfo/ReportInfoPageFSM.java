/*
 * Builds one page under the parent and a matching page in the layout. Events 2000, 2100 and 2900
 * add a footer, header or body section to both and make it the current section. An item event 2300
 * pushes an item FSM for the most recent section and re-injects 2300 so that FSM creates the item.
 * The page id is recorded from the 1010/1011 text but is written only at 2801, after this FSM is
 * popped and the end event re-injected.
 */
package com.norbevia.ccs.formats.reportinfo;

import org.dom4j.Element;
import org.dom4j.QName;

/**
 * Handle Pagelevel 
 *
 */
public class ReportInfoPageFSM extends ReportInfoFSM
{
    Element currentPage;
    Element currentSection;
    Element sectionLayout;
    Element pageLayout;
    /**
     * Stays null until a 1011 records it or the default is set at 2801.
     */
    String id;
    
    public ReportInfoPageFSM(ReportInfoHandler handler, Element parent, Element layout)
    {
        super(handler, parent, layout);
    }

    @Override
    public void processEvent(int event)
    {
        switch (event)
        {
        	case 2800:
        		currentPage = parent.addElement(new QName("page", handler.rdsNamespace));
        		pageLayout = layout.addElement(new QName("page", handler.rdsNamespace));
        	break;
        	
            case 2801:
            	handler.popFsm();
            	handler.injectEvent(event);
            	
            	// if no id is set for this page, then set to default
            	if (id == null)
            	{
            		// The shared static counter starts at 1, so an unnamed page gets Page1_rdsg.
            		id = "Page" + currentNameCount + "_rdsg";
            	}
            	setId();
            	
            break;
            
            case 2000:	//footer
            	currentSection = currentPage.addElement(new QName("footer", handler.rdsNamespace));
            	sectionLayout = pageLayout.addElement(new QName("footer", handler.rdsNamespace));
            	break;
            case 2100: //header
            	currentSection = currentPage.addElement(new QName("header", handler.rdsNamespace));
            	  sectionLayout = pageLayout.addElement(new QName("header", handler.rdsNamespace));
            	break;
            case 2900: //body
            	currentSection = currentPage.addElement(new QName("body", handler.rdsNamespace));
          	  sectionLayout = pageLayout.addElement(new QName("body", handler.rdsNamespace));
          	  break;
            case 2300: //item
            	// A section event must come first; before one, currentSection and sectionLayout
            	// are null.
            	handler.pushFsm(new ReportInfoItemFSM(handler, currentSection, sectionLayout));
    			handler.injectEvent(event);
            break;
            
            case 1010:
            	handler.RecordTextNodeOn();
            break;
            
            case 1011:
            	id=handler.getTextNode();
            	handler.RecordTextNodeOff();
            	break;
        	
        }
    }
    
    /**
     * Adds a content-namespace id and an rds posId to the report info page, with a copy of the id
     * and a separate posId in the layout page. Because it runs at 2801, both follow the sections
     * in document order.
     */
    protected void setId()
    {
    	Element id = currentPage.addElement(new QName("id", handler.rdsContentNamespace));
		id.setText(this.id);
		pageLayout.add(id.createCopy());
		
		Element posId = currentPage.addElement(new QName("posId", handler.rdsNamespace));
		posId.setText(this.id);
		Element posIdLayout = pageLayout.addElement(new QName("posId", handler.rdsNamespace));
		posIdLayout.setText(this.id);
    }

    @Override
    public void reset()
    {
        // Clear the current page and section
        currentPage = null;
        currentSection = null;
        // Clearing id lets the next page fall back to the default name when it has no 1011.
        id = null;
    }

}
