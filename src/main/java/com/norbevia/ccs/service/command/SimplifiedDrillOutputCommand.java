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

import java.util.ArrayList;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Simplified Drill Output command is used to perform simple asynchronous drill requests
 */
public class SimplifiedDrillOutputCommand extends DrillOutputCommand
{	

	/* use to indicate a simple or filtered simple formatter */
	protected static final String Simple_Format = "Simple";
	
	/**
     * Manages the request and processing of a session object
     * 
     * @param incoming
     * @throws CCSException
     */
    @SuppressWarnings({"unchecked" })
    public void performSoapAction(Element incoming, MessageContext ctx)
    {
    	try
		{
    		m_provider = m_session.getProviderFromPath(ctx);
			
    		String incomingOPName = incoming.getName();
    		// Removes the last seven characters, the length of "Request". For example
    		// "DrillDownRequest" gives "DrillDown" and the response element "DrillDownResponse".
    		// The element name must be at least seven characters long.
    		String operation = incomingOPName.substring(0, incomingOPName.length() - 7);
    		
    		Namespace responseNS = m_session.getResponseNamespace();
    		
	        Element resultsElem = DocumentHelper.createElement(new QName(operation + "Response",responseNS));
	        
	        Element sessionElem = incoming.element("session");
	        
	        //is this a new request?
	        String status = SoapParms.getStringParm(sessionElem,"status",false);
	        
	        Object retval = null;
	        
	        CCSDataResult result = null;
	        if(!status.equals("complete"))
	        {
	        	//process stuff
	        	result = processSession(resultsElem, sessionElem);
	        }
	        else
	        {
	        	result = processNewRequest(incoming, operation, resultsElem);
	        }
	        
	        
	        m_session.setSOAPResponse(resultsElem, result);
            
		}
	    catch(CCSException ccs)
	    {
	        m_session.handleSOAPCCSException(ctx, ccs);
	    }
    } 
    
    /**
	 * Processes a request for a new report
	 * 
	 * @param incoming
	 * @param resultsElem
	 * @return
	 * @throws CCSException
	 */
    public CCSDataResult processNewRequest(Element incoming, String operation, Element resultsElem) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException 
    {
    	//Common Parameters
		m_contextId = SoapParms.getStringParm(incoming, "contextID", false);
		m_direction = SoapParms.getStringParm(incoming, "direction", false);
		
		//Specific Parameters		
		String clientID = SoapParms.getContainedStringParm(incoming, "session", "conversationID",null, false);
		
		// clientID is null when the request has no session conversationID. The conversation is
		// kept in m_conversation and is used later for the appender list.
		m_conversation = m_provider.beginDrill(m_contextId, clientID, m_direction);
				
		return createResponse(resultsElem, m_conversation, null);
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
			//create the formatter
			String format = (String) conversation.getProperty("format");
			
			//create formater
			CCSFormatter formatter = null;
			// The formatter is chosen by the conversation's "format" property. It may be null, in
			// which case the formatter settings are skipped and null goes into the result.
			formatter = m_session.getFormatLoader().getFormatter(format, m_provider);
			
			if( formatter != null)
			{
				formatter.setSOAPEncode(true);
				formatter.setWebcontentRoot(m_session.getWebcontentRoot());
				formatter.setGatewayURI(m_session.getAbsoluteGatewayURL());
			}
			
			Filter[] filters = null;
			
			//only one filter can be applied in the non-generic case
			String reportObjectID = (String) conversation.getProperty("filter");
			// A single "filter" object ID takes precedence over the "filters" array stored on the
			// conversation, and its name is decoded first.
			if(reportObjectID != null)
			{
				Filter myFilter = new Filter(CCSFormatter.decodeName(reportObjectID), "OBJECT_ID");
				filters = new Filter[]{myFilter};
			}
			else
			{
				filters = (Filter[]) conversation.getProperty("filters");
			}
			
			// retrieve the actual results
			m_provider.retrieveDrillOutput(conversation);
			
			//determine if we need to create an element for data to go into
			if (!Simple_Format.equals(format))
			{
				// Non-Simple formats get a "results" container holding "ccscdatamarker"; the
				// Simple format gets a bare "ccsdatamarker".
				resultsElem.addElement(new QName("results",m_session.getResponseNamespace())).addElement("ccscdatamarker");
			}
			else
			{
				//the delimited output doesn't get a container element
				resultsElem.addElement("ccsdatamarker");
			}
			
			// A row limit of 0 is passed here.
			CCSDataResult result = new CCSDataResult(m_session.getTransport(), m_provider, filters, 0, formatter, getAppenderList(conversation));
			
			//we now add the report compatability default to the AAsync. Account for backwards combatablity.
			Constants.Compatibility version = (Constants.Compatibility) conversation.getProperty("downgrade");
			// A compatibility downgrade is applied only when the conversation carries one.
			if(version != null)
			{
				result.setDowngrade(version);
			}
			
			//Check for secondary commands (running tab, other secondary commands)
			result.setSecondaryCommands((ArrayList) conversation.getProperty("SECONDARY_COMMANDS"));
			
			return result;
		}
		return null;
	}
}
