package com.norbevia.ccs.service.command;

import com.norbevia.ccs.annotations.AnnotationSession;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.service.CCSDataResult;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.service.SoapParms;
import com.norbevia.ccs.transports.XMLTransport;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import org.dom4j.Element;

/**
 * The annotations command is responsible for processing SOAP and REST 
 * requests for the annotations service SOAP and REST operations.
 * 
 * <br/>
 * <b>SOAP:</b><br/><br/>
 */
public class AnnotationsCommand extends ASecondaryCommand {
	/**
	 * The only request value; extractRESTOptions sets it and doRestSync reads it.
	 */
	String m_secondaryId = null;
	
		
		/**
		 * Performs the REST specific portion of the getAnnotations request processing and returns the results
		 * @param conv conversation of the request
		 * @param context {@link com.norbevia.pogo.pdk.MessageContext} for the request.
		 * @exception CCSGeneralException
		 * @exception CCSAuthenticationException
		 **/		
		 @Override
		 protected void doAsyncRESTOutput(Conversation conv, MessageContext context) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
		        m_conversation = conv;
				// The request values stored by doRESTAsync read the annotations as the synchronous
				// path does.
				m_sourceID = (String)conv.getProperty("sourceID");
				m_secondaryId = (String)conv.getProperty("secondaryId");
				doRestSync(context);
		}
		  

 @Override
 protected Conversation doRESTAsync(BIBusEnvelope inputEnvelope, MessageContext context) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
 	{

	// The "annotations" initializer, unlike "annotation" in AnnotateCommand, with the same
	// annotoutput operation and pending status.
	m_conversation.setProperty("sourceID", m_sourceID);
	m_conversation.setProperty("secondaryId", m_secondaryId);
	m_conversation.setProperty("initialize", "annotations");
	m_conversation.setProperty("operation", "annotoutput");
	m_conversation.setProperty("status", "working");
	return m_conversation;
	}

 @Override
 protected void doRestSync(MessageContext context) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException	{

	// Its "versionPath" and serialized "primary" request initialize the AnnotationSession.
	Conversation conversation = m_session.recoverConversation(m_sourceID);
	
	// Store path expression, for example store ID i123 gives storeID("i123").
	String ps = "storeID(\"" + m_provider.getStoreID() + "\")";
	
    AnnotationSession aSession = new AnnotationSession(
    		ps, m_secondaryId, (String)conversation.getProperty("versionPath"),
    		Conversation.deserializeAsyncRequest(conversation, "primary"), (BIBusEnvelope)context.getProperty("request.envelope"));

    String annot;
	annot = aSession.getAnnotations();
	
	((XMLTransport)m_session.getTransport()).setContentType("application/json;charset=utf-8");
	
	m_session.setResponseAsString(annot);

}

 @Override
 protected void extractRESTOptions(BIBusEnvelope inputEnvelope) throws CCSGeneralException
 	{
    	m_secondaryId = inputEnvelope.getFormValue("secondaryId");
 	}
 

		/**
		 * Initializes the class.  This is currently a no-op.
		 * @return void
		 **/
		@Override
		protected void initialize() {
		}

		/**
		 * Handle a SOAP operation. The exact SOAP operation processed by this method depends on
		 * the command created
		 * @param commandElement The SOAP element representing the command
		 * @param context {@link com.norbevia.pogo.pdk.MessageContext} for the request.
		 **/
		 @Override
		 public void performSoapAction(Element commandElement, MessageContext context)	{
				try	{
					// Only resolves the conversation and provider; no response is written here.
					m_sourceID = SoapParms.getContainedStringParm(commandElement, "session", "conversationID", null, false);
					Conversation conversation = m_session.recoverConversation(m_sourceID);
					if (conversation == null) {
						// An unknown conversation raises a 404 that the catch below turns into a
						// SOAP fault.
						throw new CCSGeneralException("INVALID_CONVERSATION", new String[] {m_sourceID}, 404);
					}
					m_provider = m_session.getProviderFromConversation(conversation);
				}
				catch (CCSException e)	{
					m_session.handleSOAPCCSException(context, e);
				}
					
		}

		/**
		 * Adds the session element to the response envelope.
		 * @param responseElement Element to place response data in
		 * @param conv Current conversation
		 * @param sourceID Source ID if provided
		 * @return DataResult always null
		 * @exception CCSGeneralException 
		 * @exception CCSPromptException
		 * @exception CCSAuthenticationException
		 **/
		 @Override
		 protected CCSDataResult createResponse(Element responseElement, Conversation conv, String sourceID) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {
			String status = (String)conv.getProperty("status");
			// The session element is always added whatever the status, and the result is always
			// null.
			Element sessionElement = generateSession(conv, sourceID);
			responseElement.add(sessionElement);
			if ("complete".equals(status)) {
			}
			return null;
		}
}
