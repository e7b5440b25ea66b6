package com.norbevia.ccs.service.command;

import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.service.CCSDataResult;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.transports.XMLTransport;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import javax.servlet.http.HttpServletResponse;

import org.dom4j.Element;

/**
 * Persists an existing conversation and answers with the new conversation ID as plain text. Only
 * the REST action does work; the other entry points reject the request.
 */
public class SavedStateCommand extends ASecondaryCommand
{

    /**
     * The transport must be an XMLTransport, since it is cast to set the text/plain content type.
     * The response body is exactly the ID returned by persistConversation.
     */
    public void performRestAction(BIBusEnvelope incoming, MessageContext context, String conversationID)
    {
      //get the conversatin object
    	try {
    		// get the conversation
    		Conversation conversation = m_session.recoverConversation(conversationID);
    		// An unknown or expired conversation ID gives a 404 INVALID_CONVERSATION error.
    		if (null == conversation)
    		{
    			throw new CCSGeneralException("INVALID_CONVERSATION", new String[]{conversationID}, HttpServletResponse.SC_NOT_FOUND);
    		}
    		//store the conversation and get conversation id
    		String cID = m_session.getConnect().persistConversation(conversation);
    		//set the content type to plain text
    		((XMLTransport)m_session.getTransport()).setContentType("text/plain");
    		//set response to be the conversation id
    		m_session.setResponseAsString(cID);
    	} catch (CCSException ccs)
    	{
    		// CCS errors are written as the REST error response and are not rethrown.
    		m_session.handleRESTCCSException(ccs, context);
    	}
    	
    }

	protected void doAsyncRESTOutput(Conversation conversation,
			MessageContext context) {
        //an implementation is required but will never be invoked as perform rest action is overriden
	}

	protected Conversation doRESTAsync(BIBusEnvelope envelope,
			MessageContext context) throws CCSGeneralException,
			CCSAuthenticationException, CCSPromptException {
		// Starting an asynchronous request through this command is rejected with 400
		// REQUEST_ERROR.
		throw new CCSGeneralException("REQUEST_ERROR", HttpServletResponse.SC_BAD_REQUEST);
	}

	protected void doRestSync(MessageContext context)
			throws CCSGeneralException, CCSAuthenticationException,
			CCSPromptException {
		// an implementation is required but will never be invoked as perform rest action is overriden
    	throw new CCSGeneralException("REQUEST_ERROR", HttpServletResponse.SC_BAD_REQUEST);	
	}

	protected void extractRESTOptions(BIBusEnvelope incoming)
			throws CCSGeneralException {
		// an implementation is required but will never be invoked as perform rest action is overriden
    	throw new CCSGeneralException("REQUEST_ERROR", HttpServletResponse.SC_BAD_REQUEST);	
	}

	protected CCSDataResult createResponse(Element resultElement,
			Conversation conversation, String sessionID)
			throws CCSGeneralException, CCSPromptException,
			CCSAuthenticationException {
		throw new CCSGeneralException("REQUEST_ERROR", HttpServletResponse.SC_BAD_REQUEST);
	}

	public void performSoapAction(Element element, MessageContext context) {
		
	}

	

}
