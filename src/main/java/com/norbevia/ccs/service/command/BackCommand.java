package com.norbevia.ccs.service.command;

import com.norbevia.ccs.content.PromptValue;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.service.CCSDataResult;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.service.SoapParms;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * The BackCommand class represents the backward prompting operation.
 * 
 * <br/>
 * <b>SOAP:</b><br/><br/>
 */
public class BackCommand extends ASecondaryCommand {
	/**
	 * Held as PromptValue; stored on the conversation as ParameterValue[], and converted at each
	 * boundary.
	 */
	PromptValue[] m_prompts = null;
	
	/**
	 * Performs the REST specific portion of the back request processing and returns the results
	 * @param conv conversation with prompt values set
	 * @param context {@link com.norbevia.pogo.pdk.MessageContext} for the request.
	 * @exception CCSGeneralException
	 * @exception CCSAuthenticationException
	 **/		
	@Override
	protected void doAsyncRESTOutput(Conversation conv, MessageContext context) throws CCSGeneralException, CCSAuthenticationException {

		// The conversation stores ParameterValue[], which is converted back before prompting
		// backwards.
		m_prompts = PromptValue.toPrompValueArray((ParameterValue[])conv.getProperty("prompts"));
		Element bodyElement = m_provider.promptBack(conv, m_prompts);
        m_session.setResponseAsString(bodyElement.asXML());
	}
	
	@Override
	protected Conversation doRESTAsync(BIBusEnvelope inputEnvelope, MessageContext context) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException	{
		// set up prompt values
		m_conversation.setProperty("status", "complete");
		// The status is complete at once, with no pending phase. Prompts are stored in
		// ParameterValue form for doAsyncRESTOutput.
		m_conversation.setProperty("prompts", PromptValue.toPValueArray(m_prompts));
		return m_conversation;
	}

    /**
     * Backward prompting needs no synchronous work.
     */
    @Override
    protected void doRestSync(MessageContext context) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException	{
	}

	@Override
	protected void extractRESTOptions(BIBusEnvelope inputEnvelope) throws CCSGeneralException	{
		
		// Simplified REST parameters are collected into a promptAnswers element so the same
		// SoapParms parser as the SOAP path can read them.
		Element cmdElement = DocumentHelper.createElement("promptAnswers");
		Utilities.processSimplifiedRESTParameters(inputEnvelope, cmdElement);

		m_prompts = SoapParms.getPromptParms(cmdElement, "promptValues", true);

	}

	/**
	 * Builds the response envelope for the request.
	 * If the request has completed, the prompt back operation is invoked
	 * and its output is added to the response.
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
		try {
			String status = (String)conv.getProperty("status");
			if ("complete".equals(status)) {
			    // Output is wrapped as output/LDXOutput in the response namespace.
			    Element bodyElement = responseElement.addElement(new QName("output", m_session.getResponseNamespace())).addElement(new QName("LDXOutput", m_session.getResponseNamespace()));
				m_prompts = PromptValue.toPrompValueArray((ParameterValue[])conv.getProperty("prompts"));
				Element ldxData = m_provider.promptBack(conv, m_prompts);
				// A dom4j node can have only one parent, so it must be detached before it can be
				// added here.
				ldxData.detach();
				bodyElement.add(ldxData);
			}
			// Inserted at index 0 so the session element comes before any output.
			responseElement.elements().add(0, generateSession(conv, sourceID));
		}
		catch (CCSGeneralException e) {
			throw e;
		}
		return null;
	}
	

	/**
	 * Handle a SOAP operation. The exact SOAP operation processed by this method depends on
	 * the command created
	 * @param commandElement The SOAP element representing the command
	 * @param context {@link com.norbevia.pogo.pdk.MessageContext} for the request.
	 **/
	@Override
	public void performSoapAction(Element commandElement, MessageContext context)	{
		try	
		{
			m_sourceID = SoapParms.extractSourceID(commandElement);
			m_conversation = m_session.recoverConversation(m_sourceID);
			if (m_conversation == null) {
				throw new CCSGeneralException("INVALID_CONVERSATION", new String[] {m_sourceID}, 404);
			}
			// Prompts must be stored on the conversation before createResponse reads them back.
			m_prompts = SoapParms.getPromptParms(commandElement, "promptValues", true);
			m_conversation.setProperty("prompts", PromptValue.toPValueArray(m_prompts));
			m_provider = m_session.getProviderFromConversation(m_conversation);
			Element responseElement = DocumentHelper.createElement(new QName("GetOutputResponse", m_session.getResponseNamespace()));
			m_conversation.setProperty("command", this.getClass().getName());
			// The status must be complete before createResponse, or the prompt-back output is
			// omitted.
			m_conversation.setProperty("status", "complete");
			createResponse(responseElement, m_conversation, m_sourceID);
			m_session.setSOAPResponse(responseElement, null);
		}
		catch (CCSException e)	{
			m_session.handleSOAPCCSException(context, e);
		}
	}

}
