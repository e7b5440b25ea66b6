package com.norbevia.ccs.service.command;

import com.norbevia.ccs.content.ContentProvider;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.service.SoapParms;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * The CancelCommand class represents the cancel operation as REST and SOAP.
 * The CancelCommand class cancels and releases the given conversation
 * and then deletes it from the session.
 * 
 * <br/>
 * <b>SOAP:</b><br/><br/>
 */
public class CancelCommand extends ACommand  {
	/**
	 * Empty
	 * @return void
	 **/
	@Override
	protected void initialize() {
	}

	/**
	 * Handle a REST operation to cancel a conversation.
	 * @param inputEnvelope Envelope containing the request
	 * @param context {@link com.norbevia.pogo.pdk.MessageContext} for the request.
	 * @param sourceID ID of the conversation to cancel
	 **/
	@Override
	public void performRestAction(BIBusEnvelope inputEnvelope, MessageContext context, String sourceID) {
		// For REST, the conversation ID comes in as the sourceID argument.
		try {
			Conversation conversation = m_session.recoverConversation(sourceID);
			if (conversation == null) {
				// An unknown conversation yields a 404 INVALID_CONVERSATION error.
				throw new CCSGeneralException("INVALID_CONVERSATION", new String[] {sourceID}, 404);
			}
			ContentProvider provider = m_session.getProviderFromConversation(conversation);
			Element bodyElement = endConversation(sourceID, conversation, provider);
	        m_session.setResponseAsString(bodyElement.asXML());
		}
		catch (CCSException e) {
			m_session.handleRESTCCSException(e, context);
		}
	}
	
	/**
	 * Order: cancel, then release with the provider, then remove from the session. If an earlier
	 * step throws, the later steps are skipped and the conversation stays in the session.
	 */
	private Element endConversation(String sourceID, Conversation conversation, ContentProvider provider)
			throws CCSGeneralException {
		/*
		 * Cancel any processing still taking place for the conversation
		 */
		provider.cancelConversation(conversation);
		/*
		 * Release the conversation with the provider
		 */
		provider.releaseConversation(conversation);
		/*
		 * Remove the conversation from the session now that it has been terminated
		 */
		m_session.deleteConversation(sourceID);
		// An empty ReleaseResponse is returned for both REST and SOAP.
		Element bodyElement = DocumentHelper.createElement(new QName("ReleaseResponse", m_session.getResponseNamespace()));
		return bodyElement;
	}

	/**
	 * Handle a SOAP operation to release a conversation.
	 * @param commandElement The SOAP element representing the command
	 * @param context {@link com.norbevia.pogo.pdk.MessageContext} for the request.
	 **/
	 @Override
	 public void performSoapAction(Element commandElement, MessageContext context)	{
		try	{
			// The conversation ID is read from inside the session element.
			String sourceID = SoapParms.getContainedStringParm(commandElement, "session", "conversationID", null, false);
			Conversation conversation = m_session.recoverConversation(sourceID);
			if (conversation == null) {
				throw new CCSGeneralException("INVALID_CONVERSATION", new String[] {sourceID}, 404);
			}
			ContentProvider provider = m_session.getProviderFromConversation(conversation);
			Element bodyElement = endConversation(sourceID, conversation, provider);
			m_session.setSOAPResponse(bodyElement);
		}
		catch (CCSException e)	{
			m_session.handleSOAPCCSException(context, e);
	    }
	}
}
