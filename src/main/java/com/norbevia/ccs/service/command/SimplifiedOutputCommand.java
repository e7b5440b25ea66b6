package com.norbevia.ccs.service.command;

import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.filter.Filter;
import com.norbevia.ccs.formats.CCSFormatter;
import com.norbevia.ccs.service.CCSDataResult;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.service.SoapParms;
import com.norbevia.pogo.pdk.MessageContext;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/*
 *   SimplifiedOutputCommand handles:
 *   		GetReport
 *   		GetFormattedReport
 *   		GetFormatted_<filter>
 *   		Get<filter>
 */

public class SimplifiedOutputCommand extends ReportOutputCommand
{
	/* use to indicate a simple or filtered simple formatter */
	protected static final String Simple_Format = "Simple";

	/* use to indicate the LDX formatter */
	protected static final String LDX_Format = "LDX";
	
	//the format
	CCSFormatter m_formatter;
	
	/**
	* 
	*/
	protected void initialize()
	{
		m_asyncType = 0;
	}
	
	/**
     * Manages the request and processing of a session object
     * (non-Javadoc)
	 * @see com.norbevia.ccs.service.command.ACommand#performSoapAction(org.dom4j.Element, com.norbevia.pogo.pdk.MessageContext)
     * @param incoming
     * @throws CCSException
     */
    @SuppressWarnings({ "unchecked" })
    public void performSoapAction(Element incoming, MessageContext ctx)
    {
    	try
		{
    		m_provider = m_session.getProviderFromPath(ctx);
			
    		String path = ((String)ctx.getProperty("path_info"));
    		
    		String operation = incoming.getName();
    		// Removes the seven-character "Request" suffix. For example "GetReportRequest" becomes
    		// "GetReport" and the response becomes "GetReportResponse".
    		operation = operation.substring(0, operation.length() - 7);
    		
    		Namespace responseNS = m_session.getResponseNamespace();
    		
	        Element resultsElem = DocumentHelper.createElement(new QName(operation + "Response",responseNS));
	        
	        Element sessionElem = incoming.element("session");

	        Object retval = null;
	        
	        CCSDataResult result = null;
	        
	        //a session block means an existing request, otherwise this is a new request
	        if(sessionElem != null)
	        {
	        	// A session element means a follow-up on an existing request; without one, a new
	        	// report is started.
	        	result = processSession(resultsElem, sessionElem);
	        }
	        else 
	        {
	        	result = processNewRequest(incoming, operation, resultsElem, path);
	        }
            m_session.setSOAPResponse(resultsElem, result);
		}
	    catch(CCSException ccs)
	    {
	        m_session.handleSOAPCCSException(ctx, ccs);
	    }
    } 
    
	/**
	 * Operation names map as follows. "GetReport" means no filter. "GetFormattedReport" takes the
	 * format from the request. "GetFormatted_<filter>" takes the filter from the name and the
	 * format from the request. Any other name loses its first four characters to give the filter.
	 */
	@SuppressWarnings("unchecked")
	private CCSDataResult processNewRequest(Element incoming, String operation, Element resultsElem, String path) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
	{
		String filter = null;
		String format = null;
		boolean generic = false;
		
		// A path starting with "/rds/ldx/", in any case, selects the generic LDX format; every
		// other path uses Simple. Either format can be replaced by the request's format parameter.
		if (path.toLowerCase().startsWith("/rds/ldx/"))
		{
			format = LDX_Format;
			generic = true;
		}
		else
		{
			format = Simple_Format;
			generic = false;
		}
				
		//Version
		m_versionType = SoapParms.getContainedStringParm(incoming, "version", "versionType", null, true);
		m_versionName = SoapParms.getContainedStringParm(incoming, "version", "versionID", null, true);
		m_versionPath = SoapParms.getContainedStringParm(incoming, "version", "searchPath", null, true);
		
		//BurstKey
		m_burstKey = SoapParms.getContainedStringParm(incoming, "burstInfo", "burstKey", null, true);
		//BurstID
		m_burstID = SoapParms.getContainedStringParm(incoming, "burstInfo", "burstId", null, true);
		
		//turn the simplified parameters into prompt values
		processSimplifiedParameters(incoming);
		
		//if this operation is not the generic getReport, extract the operation to get the filter
		if(!operation.equalsIgnoreCase("GetReport"))
		{
			//if this is a GetFormattedReport, the format is taken from the request
			if(operation.equalsIgnoreCase("GetFormattedReport"))
			{
				format = SoapParms.getStringParm(incoming, "format", false);
			}
			else if(operation.toLowerCase().startsWith("getformatted_"))
			{
				// 13 is the length of "getformatted_", so "GetFormatted_Sales" gives the filter
				// "Sales".
				filter = operation.substring(13,operation.length());
				format = SoapParms.getStringParm(incoming, "format", false);
			}
			else
			{
				filter = operation.substring(4,operation.length());
			}
		}
		
		// The filter and formatter must be set up before startReport.
		setupCommand(filter, format);
		
		Conversation con = startReport();

		// Filter, format and generic flag are stored on the conversation so that createResponse
		// can rebuild them on a later session request, and the downgrade for a later drill.
		con.setProperty("filter",filter);
		con.setProperty("format",format);
		con.setProperty("generic", new Boolean(generic));
		con.setProperty("downgrade", Constants.Compatibility.C8_4_OEM);

		return createResponse(resultsElem, con, null);
	}
	
	/*
	 * This function reads the parameters that are natural to a simplified filtered request
	 * and transforms them into a set of prompt and value parameters.
	 */
	@SuppressWarnings("unchecked")
	private void processSimplifiedParameters (Element incoming) throws CCSGeneralException {

		// process parameters from incoming element
		Element parmsElement = incoming.element("promptAnswers");
		
		if (parmsElement != null) 
		{
			// Each child other than "extension" or "promptValues" becomes a promptValues entry
			// with one inclusive simple value. For example, a child named Region with text West
			// becomes prompt Region with useValue West, with the name decoded. Existing
			// promptValues children are left as they are and are read along with the new ones.
			for (Element param : (List<Element>)parmsElement.elements()) 
			{
				String value;
				String parmName=param.getName();
				if (parmName.equals("extension") || parmName.equals("promptValues")) continue;
				
				value=param.getText();
				Element newPVPrompt = parmsElement.addElement("promptValues");
			    newPVPrompt.addElement("name").setText(CCSFormatter.decodeName(parmName));
			    Element newPValues = newPVPrompt.addElement("values");
			    Element newSimplePValue = newPValues.addElement("item").addElement("SimplePValue");
			    newSimplePValue.addElement("inclusive").setText("1");
			    newSimplePValue.addElement("useValue").setText(value);
			}
			
			// m_promptValues is set only when the request has a promptAnswers element.
			m_promptValues = SoapParms.getPromptParms(parmsElement,"promptValues",true);
		}
		
	}
	
	/**
	 * Creates a response
	 * 
	 * @param resultsElem
	 * @param conversation
	 * @return
	 * @throws CCSException
	 */
	@SuppressWarnings("unchecked")
	protected CCSDataResult createResponse(Element resultsElem, Conversation conversation, String sessionID) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
	{
		String status = (String) conversation.getProperty("status");
		
		resultsElem.add(generateSession(conversation, sessionID));
		
		// if the action is complete process the results
		if ("complete".equals(status))
		{
			boolean generic = false;
			
			// A missing "generic" property counts as false.
			Boolean tmpGen = (Boolean) conversation.getProperty("generic");
			if(tmpGen != null)
			{
				generic = tmpGen; 
			}
			
			//create the formatter
			String format = (String) conversation.getProperty("format");
			
			//create formater
			CCSFormatter formatter = null;
			formatter = m_session.getFormatLoader().getFormatter(format, m_provider);
			
			if( formatter != null)
			{
				formatter.setSOAPEncode(true);
				formatter.setWebcontentRoot(m_session.getWebcontentRoot());
				formatter.setGatewayURI(m_session.getAbsoluteGatewayURL());
			}
			
			//only one filter can be applied in the non-generic case
			String reportObjectID = (String) conversation.getProperty("filter");
			// With no "filter" property, m_Filters keeps whatever setupCommand set.
			if(reportObjectID != null)
			{
				Filter myFilter = new Filter(CCSFormatter.decodeName(reportObjectID), "OBJECT_ID");
				m_Filters = new Filter[]{myFilter};
			}
			
			// retrieve the actual results
			m_provider.retrieveDataOutput(conversation);
			
			//determine if we need to create an element for data to go into
			if (!Simple_Format.equals(format))
			{
				Element data = resultsElem.addElement(new QName("results",m_session.getResponseNamespace()));
				// Generic (LDX) output uses "ccsdatamarker" inside results; non-generic output
				// uses "ccscdatamarker".
				if(generic)
				{ data.addElement("ccsdatamarker"); }
				else
				{ data.addElement("ccscdatamarker"); }
			}
			else
			{
				//the delimited output doesn't get a container element
				resultsElem.addElement("ccsdatamarker");
			}
			
			CCSDataResult result = new CCSDataResult(m_session.getTransport(), m_provider, m_Filters, this.m_rowLimit, formatter, getAppenderList(conversation));
			//just set 8_4_OEM for now
			result.setDowngrade(Constants.Compatibility.C8_4_OEM);
			
			// The simple namespace ends with the report name encoded for use as a tag.
			result.setSimpleNamespace("http://developer.norbevia.com/schemas/raas/" + CCSFormatter.encodeNameForTag(m_provider.getReportName()));
			return result;
		}
		return null;
	}
	
	/**
	 * This method acts as another similar constructor, however it is within the
	 * originator of this command's responsibility to tell me what operation it'll use
	 * we aim this to setup the filter and formatter
	 */
	public void setupCommand(String ops, String fmt) throws CCSAuthenticationException, CCSGeneralException
	{
        // A null argument leaves the matching field, m_Filters or m_formatter, unchanged.
        if(ops != null)
        {
        	//get the filter
        	m_Filters = new Filter[]{new Filter(ops, "OBJECT_ID")};
        }
        
		if(fmt != null)
		{
			m_formatter = m_session.getFormatLoader().getFormatter(fmt, m_provider);
		}
	}
}
