package com.norbevia.ccs.service.command;

import com.norbevia.ccs.content.ContentProvider;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.service.CCSDataResult;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.service.SoapParms;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import javax.servlet.http.HttpServletResponse;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * Serves follow-up requests on an existing conversation. If the last path segment names a known
 * command, that command handles the request. Otherwise the command that started the conversation
 * is rebuilt and asked for the output or for a receipt.
 */
public class SessionOutputCommand extends ACommand
{
	private final static String COMPLETE = "complete";
	private final static String STATUS_KEY  = "status";

    protected void initialize()
    {
    	//Intentionally do nothing.
    }

	public void performRestAction(BIBusEnvelope incoming, MessageContext context, String conversationID)
    {
		try
		{
			//try to get the output from the secondary command
			ACommand innerCommand = getSecondaryCommand(context);
			
			// When a secondary command is found, it does all the work, including any conversation
			// lookup.
			if (innerCommand != null)
			{
				//execute request on the secondary command
				innerCommand.performRestAction(incoming, context, conversationID);
			}
			else
			{
				//get the conversation
				Conversation outerCon = m_session.recoverConversation(conversationID);
				
				if (outerCon == null)
				{
					throw new CCSGeneralException("INVALID_CONVERSATION", new String[]{conversationID}, HttpServletResponse.SC_NOT_FOUND);
				}
				
				//Before Finalizing info for the conversation - need to check the status
				String status = getConversationStatus(outerCon);
				// Status is checked only once per request. An unfinished conversation produces a
				// receipt instead of output.
				if(!COMPLETE.equalsIgnoreCase(status))
				{
					//if the generation is not complete, check the status
					outerCon = checkStatus(outerCon);
				}
				//update the conversation status
				status = getConversationStatus(outerCon);
				
				//Load up the command that started the conversation
				AAsyncCommand primaryCommand = (AAsyncCommand)Class.forName((String) outerCon.getProperty("command")).newInstance();
				// The "command" property holds the class name stored by beginAction. That class
				// must be an AAsyncCommand with a public no-argument constructor; otherwise the
				// reflection error is reported as TRANS_ERROR.
				primaryCommand.setSession(m_session);
				//for secondary filters
				String selection = incoming.getFormValue("selection");
				String fmt = incoming.getFormValue("fmt");
				String xpath = incoming.getFormValue("xpath");
				// Only parameters present in the request overwrite the filter, format and xpath.
				// Because the conversation is saved afterwards, these values also apply to later
				// requests.
				if(selection != null)
				{
					outerCon.setProperty("filter", selection);
				}
				if(fmt != null)
				{
					outerCon.setProperty("format", fmt);
				}
				if(xpath != null)
				{
					outerCon.setProperty("xpath", xpath);
				}
				
				//call the command logic
				if(COMPLETE.equalsIgnoreCase(status))
		    	{
					// Output is produced only for a complete conversation; any other status
					// returns a receipt.
					primaryCommand.retrieveRESTSessionOutput(outerCon, m_session, context);
		    	}
		    	else
		    	{
		    		primaryCommand.createReciept(context, outerCon, conversationID);
		    	}
				
				// The conversation is stored back under the same ID, so the refreshed status and
				// filters persist.
				m_session.updateConversation(outerCon, conversationID);
			}
		}
		catch(CCSException ccs)
		{
	       m_session.handleRESTCCSException(ccs, context);
		}
		catch(Exception e)
		{
			// Non-CCS exceptions, such as class loading failures, are reported as a 500
			// TRANS_ERROR.
			CCSGeneralException ccs = new CCSGeneralException("TRANS_ERROR", e, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			m_session.generateRESTErrorBlock(ccs, context);
		}
    } 
	
	private String getConversationStatus(Conversation con)
	{
		return (String)con.getProperty(STATUS_KEY);
	}
	
	/**
	 * See if there is a secondary command that can handle this 
	 * @param context
	 * @return ACommand
	 */
	public ACommand getSecondaryCommand(MessageContext context)
	{
		ACommand innerCommand = null;
		
		String path = ((String) context.getProperty("path_info"));
		// String.split drops trailing empty strings. For example "/a/b/" gives last segment "b",
		// while "/" gives no segments and so no secondary command.
		String[] segments = path.split("/");
		
		if (segments.length > 0)
		{
			String operation = segments[segments.length - 1];
			innerCommand = CommandMap.getInstance().getCommand(operation);
			if(null != innerCommand)
			{
				innerCommand.setSession(m_session);
			}
		}
		
		return innerCommand;
	}  
	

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
	        Element sessionElement = incoming.element("session");
	        
	        String conversationID = SoapParms.getStringParm(sessionElement,"conversationID",false);
	        
	        Conversation conversation = m_session.recoverConversation(conversationID);
	        
			if (null == conversation)
			{
				throw new CCSGeneralException("INVALID_CONVERSATION", new String[]{conversationID}, HttpServletResponse.SC_NOT_FOUND);
			}
			
			// The rebuilt command is given this provider before processSession runs.
			m_provider = m_session.getProviderFromConversation(conversation);
			
			//command that started the conversation
	        AAsyncCommand command = (AAsyncCommand)Class.forName((String) conversation.getProperty("command")).newInstance();
			command.setSession(m_session);
			command.m_provider = m_provider;
			
	        Element resultsElem = DocumentHelper.createElement(new QName("GetOutputResponse",m_session.getResponseNamespace()));
	
	        CCSDataResult result = command.processSession(resultsElem, sessionElement);
	        
	        m_session.setSOAPResponse(resultsElem, result);
    	}
    	catch(CCSException ccs)
    	{
    		m_session.handleSOAPCCSException(ctx, ccs);
    	}
    	catch(Exception e)
		{
			// Unexpected exceptions, including reflection failures, become a 500 REQUEST_ERROR
			// SOAP fault.
			CCSGeneralException ccs = new CCSGeneralException("REQUEST_ERROR", e, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			m_session.generateSOAPFault(ctx, ccs);
		}
    }
    
    /**
     * Return updated conversation
     * @param con
     * @return
     * @throws CCSAuthenticationException
     * @throws CCSGeneralException
     * @throws CCSPromptException
     */
    public Conversation checkStatus(Conversation con) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
    {
    	// Makes a single status check through the conversation's provider and returns the
    	// conversation the provider hands back.
    	return m_session.getProviderFromConversation(con).checkDataStatus(con);
    }
    
    /**
     * This method figures out the correct ccs content provider and provides the storeID of the most recent instance of the report
     * @param incoming - incoming envelope
     * @param conversationID - conversation id that represents the report in question
     * @return
     * @throws CCSGeneralException
     * @throws CCSAuthenticationException
     */
    public String getSavedOutputStoreID(BIBusEnvelope incoming, MessageContext context, String conversationID) throws CCSGeneralException, CCSAuthenticationException
    {
    	// Returns null when the conversation or its provider cannot be found. Otherwise the lookup
    	// uses the output format, burst ID and burst key stored on the conversation.
    	String storeID = null;
    	
    	Conversation con; 
		con = m_session.recoverConversation(conversationID);
		if (null != con)
		{
			ContentProvider cp = m_session.getProviderFromConversation(con);
			if (null != cp)
			{
				storeID = cp.getSavedOutputStoreID((String) con.getProperty("PROVIDER_OUTPUT_FORMAT"), (String)con.getProperty("burstID"), (String)con.getProperty("burstKey"));
			}
		}
		return storeID;
    }
    
}
