package com.norbevia.ccs.service.command;

import com.norbevia.ccs.annotations.AnnotationSession;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.service.CCSDataResult;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.service.SoapParms;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import org.dom4j.Element;

/**
 * The annotate command is responsible for processing SOAP and REST requests for the annotations service SOAP and REST operations. 
 * <br/>
 * <b>SOAP:</b><br/>
 * Request:<br/><table border="1" cellpadding="3">
 * <tr valign="top" align="left">  <td>contextID</td>  <td> -</td>  <td>The context id that contains the annotation that triggered this request. </td> </tr>
 * <tr valign="top" align="left">  <td>text</td>  <td> -</td>  <td>(Optional) The annotation text.</td> </tr>
 * <tr valign="top" align="left">  <td>layoutElementId</td>  <td> -</td>  <td>(Optional) The layout element ID for the cell clicked. </td> </tr>
 * <tr valign="top" align="left">  <td>conversationID</td>  <td> -</td>  <td>The id of the conversation being used for the report request.</td> </tr>
 * </table>
 */
public class AnnotateCommand extends ASecondaryCommand {
	/**
	 * Request values set by extractRESTOptions (REST) or performSoapAction (SOAP), then read by
	 * doRESTAsync, doRestSync and processRequest.
	 */
	String m_contextId = null;
	String m_text = null;
	String m_layoutElementId = null;
	String m_secondaryId = null;
	String m_parameterValues = null;
	String m_sliderDetails = null;
	String m_filterDetails = null;
	
	/**
	 * Performs the REST specific portion of the annotate request processing and returns the results
	 * @param conv conversation of the request
	 * @param context {@link com.norbevia.pogo.pdk.MessageContext} for the request.
	 * @exception CCSGeneralException
	 * @exception CCSAuthenticationException
	 **/		
	 @Override
	 protected void doAsyncRESTOutput(Conversation conv, MessageContext context)
	 throws CCSAuthenticationException, CCSGeneralException, CCSPromptException {
	        m_conversation = conv;
			// The request values stored by doRESTAsync add the annotation as the synchronous path does.
			m_sourceID = (String)conv.getProperty("sourceID");
			m_secondaryId = (String)conv.getProperty("secondaryId");
			m_contextId = (String)conv.getProperty("contextId");
			m_layoutElementId = (String)conv.getProperty("layoutElementId");
			m_text = (String)conv.getProperty("text");
			m_parameterValues = (String)conv.getProperty("parameterValues");
			m_sliderDetails = (String)conv.getProperty("sliderDetails");
			m_filterDetails = (String)conv.getProperty("filterDetails");
			doRestSync(context);
	}
	  
	@Override
	protected Conversation doRESTAsync(BIBusEnvelope inputEnvelope, MessageContext context)
	throws CCSGeneralException, CCSAuthenticationException, CCSPromptException	{
		
		// The request values are copied onto the conversation so the later output phase can read
		// them. Status "working" marks the conversation as still pending.
		m_conversation.setProperty("sourceID", m_sourceID);
		m_conversation.setProperty("contextId", m_contextId);
		m_conversation.setProperty("layoutElementId", m_layoutElementId);
		m_conversation.setProperty("text", m_text);
		m_conversation.setProperty("secondaryId", m_secondaryId);
		m_conversation.setProperty("parameterValues", m_parameterValues);
		m_conversation.setProperty("sliderDetails", m_sliderDetails);
		m_conversation.setProperty("filterDetails", m_filterDetails);
		m_conversation.setProperty("initialize", "annotation");
		m_conversation.setProperty("operation", "annotoutput");
		m_conversation.setProperty("status", "working");
		return m_conversation;
	}

    @Override
    protected void doRestSync(MessageContext context) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException	{

		// Recovers the conversation named by m_sourceID; its "versionPath" and serialized
		// "primary" request initialize the AnnotationSession.
		Conversation conversation = m_session.recoverConversation(m_sourceID);
		
		// Store path expression, for example store ID i123 gives storeID("i123").
		String ps = "storeID(\"" + m_provider.getStoreID() + "\")";
		
        AnnotationSession aSession = new AnnotationSession(
        		ps, m_secondaryId, (String)conversation.getProperty("versionPath"),
        		Conversation.deserializeAsyncRequest(conversation, "primary"), (BIBusEnvelope)context.getProperty("request.envelope"));

        String newAnnotation;
		// The string returned for the new annotation becomes the response body unchanged.
		newAnnotation = aSession.addAnnotation(m_contextId, m_text, m_layoutElementId, m_parameterValues, m_sliderDetails, m_filterDetails);
		
		m_session.setResponseAsString(newAnnotation);
	}

	@Override
	protected void extractRESTOptions(BIBusEnvelope inputEnvelope) throws CCSGeneralException	{
    	m_secondaryId = inputEnvelope.getFormValue("secondaryId");
		m_text = inputEnvelope.getFormValue("text");
		m_contextId = inputEnvelope.getFormValue("contextId");
		m_layoutElementId = inputEnvelope.getFormValue("layoutElementId");
		// A missing layout element ID becomes the literal "empty", so it is never null downstream;
		// the SOAP path applies the same default.
		if (m_layoutElementId == null) {
			m_layoutElementId = "empty";
		}
		m_parameterValues = inputEnvelope.getFormValue("parameterValues");
		m_sliderDetails = inputEnvelope.getFormValue("sliderDetails");
		m_filterDetails = inputEnvelope.getFormValue("filterDetails");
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
				// The conversation ID is read from inside the session element, not from the
				// command element itself.
				m_sourceID = SoapParms.getContainedStringParm(commandElement, "session", "conversationID", null, false);
				m_contextId = SoapParms.getStringParm(commandElement, "contextID", false);
				m_layoutElementId = SoapParms.getStringParm(commandElement, "layoutElementId", false);
				m_text = SoapParms.getStringParm(commandElement, "text", false);
				Conversation conversation = m_session.recoverConversation(m_sourceID);
				// An unknown conversation raises a 404 that the catch below turns into a SOAP
				// fault, leaving m_provider unset.
				if (conversation == null) {
					throw new CCSGeneralException("INVALID_CONVERSATION", new String[] {m_sourceID}, 404);
				}
				m_provider = m_session.getProviderFromConversation(conversation);
				if (m_layoutElementId == null) {
					m_layoutElementId = "empty";
				}
			}
			catch (CCSException e)	{
				m_session.handleSOAPCCSException(context, e);
			}
				
	}


	/**
	 * Begins a drill conversation for the annotation and builds the response.
	 * @param requestElement Request element for SOAP
	 * @param responseElement Response element for SOAP
	 * @return DataResult Output of the conversion
	 * @exception CCSGeneralException 
	 * @exception CCSPromptException
	 * @exception CCSAuthenticationException
	 **/
    protected CCSDataResult processRequest(Element requestElement, Element responseElement) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
		// Starts a new drill conversation and records which command class created it.
		Conversation newConversation = m_provider.beginDrill(m_contextId, m_sourceID, m_text);
		newConversation.setProperty("command", this.getClass().getName());
		return createResponse(responseElement, newConversation, null);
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
		// The session element is always added whatever the status, and the result is always null.
		Element sessionElement = generateSession(conv, sourceID);
		responseElement.add(sessionElement);
		if ("complete".equals(status)) {
		}
		return null;
	}
}
