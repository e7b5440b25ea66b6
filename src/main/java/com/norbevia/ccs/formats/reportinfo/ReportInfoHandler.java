/*
 * Collects report info and layout XML from LDX events into two dom4j documents, then writes the
 * combined report info tree when the event stream ends. The constructor picks namespace URIs by
 * request version and seeds the FSM stack with the document FSM. That FSM creates both roots on
 * event 3300, and nested FSMs fill them through the public documents and namespaces. At
 * endDocument the layout root is moved under the report info root and the result is serialized to
 * the output writer; only after that is the FSM stack checked for leftover states.
 */
package com.norbevia.ccs.formats.reportinfo;

import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.formats.CCSFormatter;
import com.norbevia.ccs.service.CCSLogger;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import java.io.IOException;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Namespace;
import org.xml.sax.SAXException;

public class ReportInfoHandler extends CCSFormatter
{
	public Document reportInfo;
	public Document layout;
	Constants.RequestVersion requestVersion = null;
	/* namespaces */
	public Namespace rdsNamespace = new Namespace("","http://developer.norbevia.com/schemas/rds/types/2");
    public Namespace rdsContentNamespace = new Namespace("rdsCM","http://www.ibm.com/xmlns/prod/norbevia/layoutData/200904");

    /** Constructor. */
    public ReportInfoHandler(Constants.RequestVersion rv)
    {
    	reportInfo = DocumentHelper.createDocument();
    	layout = DocumentHelper.createDocument();
    	
    	// V3 selects the 201310 URIs. Any other version, null included, keeps the older pair,
    	// which matches the field initializers.
    	rdsNamespace = new Namespace("", rv==Constants.RequestVersion.V3 ? "http://www.ibm.com/xmlns/prod/norbevia/rds/types/201310" : "http://developer.norbevia.com/schemas/rds/types/2");
    	rdsContentNamespace = new Namespace("rdsCM", rv==Constants.RequestVersion.V3 ? "http://www.ibm.com/xmlns/prod/norbevia/layoutData/201310" : "http://www.ibm.com/xmlns/prod/norbevia/layoutData/200904");
    	
        /* initialize the FSM stack */
    	SetFsm(new ReportInfoDocumentFSM(this, layout));
        
    }

    /**
     * The end report event has occurred and no more events will be fired.
     * @throws SAXException if the FSM stack is not empty.
     */
    @Override
    public void endDocument() throws SAXException
    {
    	try
    	{	
        
            // Needs both roots from event 3300. The layout tree is appended as the last child of
            // the rds document element.
            reportInfo.getRootElement().add(layout.getRootElement());
            
            String test=reportInfo.getRootElement().asXML();
	    		     	    	
            // Only the root element is serialized, so no XML declaration is written.
            m_OutputWriter.write(test);
            m_OutputWriter.flush();
            
        	// This check runs after the output has been written and flushed, so output still goes
        	// out when states are left on the stack.
        	if(m_fsmStack.size() > 0)
        	{
        		throw new SAXException("STACK NOT EMPTY");
        	}
    	}
    	catch(IOException e)
            {
                // A write failure is logged as PARSE_STREAM_ERROR with code 500, then rethrown
                // wrapped in a SAXException.
                CCSGeneralException ge = new CCSGeneralException(
                                                                "PARSE_STREAM_ERROR",
                                                                e,
                                                                500);
                CCSLogger.getInstance().logRuntimeErrorMessage(ge.getServerLocaleMessage(),
                                                               null,
                                                               null,
                                                               null,
                                                               ge.getSourceTrace());
                throw new SAXException(e);
            } 
    	 
    }

}
