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
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * Runs a metadata (report info) retrieval on the provider, using the prompt values and the
 * relative URL, gateway URI and embedded image options. REST requests either wait for completion
 * in one call or poll it asynchronously. SOAP requests get back a session block and, once
 * complete, the output.
 */
public class ReportInfoCommand extends AAsyncCommand
{	
	private PromptValue[] m_promptValues;
	private boolean m_useRelativeURL = false;
	private boolean m_useGatewayURI = false;
	private boolean m_embedImages = false;

	/* (non-Javadoc)
	 * @see com.norbevia.ccs.service.command.AAsyncCommand#doRESTAsync(com.norbevia.pogo.pdk.BIBusEnvelope, com.norbevia.pogo.pdk.MessageContext)
	 */
	protected Conversation doRESTAsync(BIBusEnvelope envelope, MessageContext context) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
	{
		return beginAction();
	}

	/* (non-Javadoc)
	 * @see com.norbevia.ccs.service.command.AAsyncCommand#doAsyncRESTOutput(com.norbevia.ccs.service.Conversation, com.norbevia.pogo.pdk.MessageContext)
	 */
	protected void doAsyncRESTOutput(Conversation conversation, MessageContext context) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
	{
		endAction(conversation);

	}
	
	/**
	 * Performing REST sync operations - doing the request and generate the response in one Step
	 * 
	 * @param context
	 * @throws CCSGeneralException
	 * @throws CCSAuthenticationException
	 * @throws CCSPromptException 
	 */
	protected void doRestSync(MessageContext context) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
	{
		Conversation myConversation = beginAction();
		
		// Each pass replaces the conversation with the one the provider returns. The call blocks
		// until the provider reports the status "complete".
		while(!myConversation.getProperty("status").equals("complete"))
		{
			myConversation = m_provider.checkDataStatus(myConversation);
		}
		
		// we now have a complete coversation
		try
		{
			endAction(myConversation);
		}
		finally
		{
			// The conversation is released after endAction, whether or not it succeeds.
			m_provider.releaseConversation(myConversation);
		}
	}
	
	/**
	 * Performing a begin action on a provider with the given prompt values
	 * 
	 * @return conversation object
	 * @throws CCSGeneralException
	 * @throws CCSPromptException
	 * @throws CCSAuthenticationException 
	 */
	private Conversation beginAction() throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
	{
		Conversation conversation;
		
		// The prompt value and flag fields must already be set, by extractRESTOptions or
		// processRequest, because they are passed straight to the provider here.
		conversation = m_provider.beginRetrieveMeta(m_promptValues, m_useRelativeURL, m_useGatewayURI);
		// The class name is stored so that a later session request can re-create this command by
		// reflection (see SessionOutputCommand).
		conversation.setProperty("command", this.getClass().getName());
		conversation.setProperty("operation", "reportinfo");
		conversation.setProperty("GENERATE_RELATIVE_URL", m_useRelativeURL);
		conversation.setProperty("useGatewayURI", m_useGatewayURI);
		conversation.setProperty("embedImages", m_embedImages);
		return conversation;
	}
	
	/**
	 * 
	 * @param conversation to end
	 * @return result object
	 * @throws CCSException
	 */
	private CCSDataResult endAction(Conversation conversation) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
	{
		// we now have a complete coversation
		conversation.setProperty("ReportInfoLegacyCall", false);
		// The output is retrieved only after the conversation is marked as a non-legacy report
		// info call.
		m_provider.retrieveMetaOutput(conversation);
		// create the data formatter
		CCSDataResult result = new CCSDataResult(m_session.getTransport(), m_provider);
		result.setConversation(m_session.getConnect(), conversation);
		// The responder receives the result to write out. The returned value is the same object.
		m_session.getResponder().setData(result);
		return result;
	}
	
	/**
	 * Reads prompt values from the xmlData form field, plus three flags. A flag is true for "y" or
	 * "yes" in any case, for exactly "1", or for any value Boolean.parseBoolean accepts. For
	 * example "YES" gives true and "2" gives false. A missing or empty field leaves the field at
	 * its current value, which starts as false.
	 */
	protected void extractRESTOptions(BIBusEnvelope envelope) throws CCSGeneralException 
	{
		// extract the prompt parameters
		String tmp = envelope.getFormValue("xmlData");
		// Without xmlData, m_promptValues keeps its previous value, which is null on a new
		// command.
		if (null != tmp)
		{
			Document doc = extractXMLFormData(tmp);
			Element root = doc.getRootElement();
			m_promptValues = SoapParms.getPromptParms(root,"promptValues",true);
		}
		
		// set useRelativeURL
		String useRelativeURL = envelope.getFormValue("useRelativeURL");
		if (!Utilities.isNullOrEmpty(useRelativeURL))
		{
			if (useRelativeURL.equalsIgnoreCase("y") || useRelativeURL.equalsIgnoreCase("yes") || useRelativeURL.equals("1"))
			{
				useRelativeURL = "true";
			}
			m_useRelativeURL = Boolean.parseBoolean(useRelativeURL);
		}
		
		// set useGatewayURI
		String useGatewayURI = envelope.getFormValue("useGatewayURI");
		if (!Utilities.isNullOrEmpty(useGatewayURI))
		{
			if (useGatewayURI.equalsIgnoreCase("y") || useGatewayURI.equalsIgnoreCase("yes") || useGatewayURI.equals("1"))
			{
				useGatewayURI = "true";
			}
			m_useGatewayURI = Boolean.parseBoolean(useGatewayURI);
		}
		
		// set embedImages
		String embedImages = envelope.getFormValue("embedImages");
		if (!Utilities.isNullOrEmpty(embedImages))
		{
			if (embedImages.equalsIgnoreCase("y") || embedImages.equalsIgnoreCase("yes") || embedImages.equals("1"))
			{
				embedImages = "true";
			}
			m_embedImages = Boolean.parseBoolean(embedImages);
		}
	}
	
	protected void initialize() 
	{
	}
	
	/**
	 * 
	 * @param incoming
	 * @throws CCSException
	 */
	@SuppressWarnings({"unchecked" })
	public void performSoapAction(Element incoming, MessageContext ctx)
	{
		try
		{
			// The response root is named GetOutputResponse in the session's response namespace.
			Element resultsElem = DocumentHelper.createElement(new QName("GetOutputResponse",m_session.getResponseNamespace()));

			CCSDataResult result = processRequest(incoming, resultsElem);

			m_session.setSOAPResponse(resultsElem, result);
		}
		catch (CCSException ccs)
		{
			// CCS errors become a SOAP fault through the session and are not rethrown.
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
	@SuppressWarnings({ "unchecked" })
	protected CCSDataResult processRequest(Element incoming, Element resultsElem) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
	{
		// get the uri for the contents to be used
		m_sourceID = SoapParms.extractSourceID(incoming);

		//Prompt information
		PromptValue promptVals[] = SoapParms.getPromptParms(incoming, "promptValues", true);
		
		//outputs
		m_useRelativeURL= SoapParms.getBooleanParm(incoming, "generateRelativeUrl", false, true);
		m_useGatewayURI= SoapParms.getBooleanParm(incoming, "useGatewayURI", false, true);
		m_embedImages= SoapParms.getBooleanParm(incoming, "embedImages", false, true);
	
		// This must be set before beginAction, which reads the field.
		m_promptValues = promptVals;
		
		// The provider has to be resolved from the source ID before beginAction, which calls it.
		m_provider = m_session.getProviderFromID(m_sourceID);
		return createResponse(resultsElem, beginAction(), null);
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
		// The session block is always added. Output elements and a result are produced only when
		// the status is "complete"; otherwise null is returned and the caller sends only the
		// session.
		String status = (String) conversation.getProperty("status");
		
		resultsElem.add(generateSession(conversation, sessionID));
		
		// if the action is complete process the results
		if ("complete".equals(status))
		{
			// create the output element
			Element output = resultsElem.addElement(new QName("output",m_session.getResponseNamespace()));
			// create the metadata element
			Element metadata = output.addElement(new QName("ReportInfoOutput",m_session.getResponseNamespace()));
			// The conversation is marked as a non-legacy call before output retrieval, as in
			// endAction.
			conversation.setProperty("ReportInfoLegacyCall", false);
			m_provider.retrieveMetaOutput(conversation);
			// create the data marker
			metadata.addElement("ccsdatamarker");
			// create the data result
			CCSDataResult result = new CCSDataResult(m_session.getTransport(), m_provider);
			// Binds the result to the conversation through the session's connection.
			result.setConversation(m_session.getConnect(), conversation);
			return result;
		}
		return null;
	}
}
