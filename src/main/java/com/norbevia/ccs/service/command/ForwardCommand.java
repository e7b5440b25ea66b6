/*
 * Submits prompt answers for an existing conversation and returns the next prompt step, the prompt
 * answers or run output. Over REST, extractRESTOptions collects prompt values, an optional search
 * value and a format from XML or plain form data. doRESTAsync stores them on m_conversation, marks
 * it complete and sets reprompt or finish flags from the path. doAsyncRESTOutput then returns a
 * stored answers document, runs the report with the prompts, or asks the provider for the next
 * prompt step. Over SOAP, performSoapAction does the same setup from the request element, and
 * createResponse wraps the provider's answer; synchronous REST is refused.
 */
package com.norbevia.ccs.service.command;

import com.norbevia.ccs.content.PromptValue;
import com.norbevia.ccs.content.SearchPromptValue;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.formats.CCSFormatter;
import com.norbevia.ccs.formats.FormatLoader;
import com.norbevia.ccs.formats.dataset.DatasetHandler;
import com.norbevia.ccs.service.CCSDataResult;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.service.SoapParms;
import com.norbevia.ccs.transports.XMLTransport;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import java.util.ArrayList;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

public class ForwardCommand extends ASecondaryCommand {
	/**
	 * Prompt answers and search value parsed from the request, stored on the conversation and
	 * passed to the provider's forward calls.
	 */
	PromptValue[]		m_prompts	= null;
	SearchPromptValue	m_search	= null;
	/**
	 * Output format taken from the fmt form value; when non-null it replaces the conversation's
	 * format.
	 */
	private String		m_format;

	@Override
	protected void doAsyncRESTOutput(Conversation conv, MessageContext ctx) throws CCSGeneralException,
			CCSAuthenticationException {
		// A stored ANSWERS_DOC short-circuits everything else: its XML is the whole response, and
		// the one-time cleanup below is skipped.
		Element answers = (Element) conv.getProperty("ANSWERS_DOC");
		if (answers != null) {
			m_session.setResponseAsString(answers.asXML());
		} else {
			// Prompts are read back from the conversation's 'prompts' property as stored by
			// doRESTAsync.
			m_prompts = PromptValue.toPrompValueArray((ParameterValue[]) conv
					.getProperty("prompts"));

		
			// Only a primary operation of 'run' (case-insensitive) produces data output; any other
			// value, including null, returns the provider's prompt document as XML.
			if ("run".equalsIgnoreCase((String) conv.getProperty("primary.operation"))) {
				m_provider.runForward(conv, m_prompts);
				// A new FormatLoader is created here, whereas the other output paths use the
				// session's loader.
				FormatLoader loader = new FormatLoader();
				CCSFormatter formatter = loader.getFormatter((String) conv.getProperty("format"), m_provider);
				if (formatter != null) {
					formatter.setWebcontentRoot(m_session.getWebcontentRoot());
					formatter.setGatewayURI(m_session.getAbsoluteGatewayURL());
					formatter.setConversation(conv);
				}
				Integer rowLimit = (Integer) conv.getProperty("rowLimit");
				// No filters are applied to run output, and rowLimit must be present on the
				// conversation.
				CCSDataResult r = new CCSDataResult(m_session.getTransport(), m_provider, null, rowLimit.intValue(),
						formatter, getAppenderList(conv));
				r.setSecondaryCommands((ArrayList) conv.getProperty("SECONDARY_COMMANDS"));
				Constants.Compatibility downgrade = (Constants.Compatibility) conv.getProperty("downgrade");
				if (null != downgrade) {
					r.setDowngrade(downgrade);
				}

				// Dataset formatters need the session connection and the conversation on the result.
				if (formatter instanceof DatasetHandler) {
					r.setConversation(m_session.getConnect(), conv);
				}

				// Size and content type are applied after the result is built and only when a
				// formatter exists; without one the transport's content type is not set here.
				if (formatter != null) {
					Integer width = (Integer) conv.getProperty("width");
					Integer height = (Integer) conv.getProperty("height");
					formatter.setWidth(width);
					formatter.setHeight(height);
					((XMLTransport) m_session.getTransport()).setContentType(loader.getContentType((String) conv
							.getProperty("format")));
				}

				m_session.getResponder().setData(r);
			} else {
				Element doc = m_provider.promptForward(conv, m_prompts);
				m_session.setResponseAsString(doc.asXML());
			}

			// This is a one time operation, make sure we remove it.
			conv.removeProperty("search");
			// reprompt is also cleared, so a reprompt flag from this request does not remain on
			// the conversation.
			conv.removeProperty("reprompt");
		}
	}

	@Override
	protected Conversation doRESTAsync(BIBusEnvelope env, MessageContext ctx) throws CCSGeneralException,
			CCSAuthenticationException, CCSPromptException {
		String path = (String) ctx.getProperty("path_info");
		// These are substring checks on the path, and reprompt wins if both appear. "finish" is
		// never cleared once set, while any other path clears reprompt.
		if (path.indexOf("/reprompt") != -1) {
			m_conversation.setProperty("reprompt", "true");
		} else if (path.indexOf("/finish") != -1) {
			m_conversation.setProperty("finish", "true");
		} else {
			m_conversation.removeProperty("reprompt");
		}
		// The conversation is marked complete immediately, and the prompts are converted back to
		// parameter values for storage.
		m_conversation.setProperty("status", "complete");
		m_conversation.setProperty("prompts", PromptValue.toPValueArray(m_prompts));
		m_conversation.setProperty("search", m_search);
		if (m_format != null) {
			m_conversation.setProperty("format", m_format);
		}

		return m_conversation;
	}

	@Override
	protected void doRestSync(MessageContext ctx) throws CCSGeneralException, CCSAuthenticationException,
			CCSPromptException {
		// Synchronous REST is refused with NOT_SUPPORTED and status 400.
		throw new CCSGeneralException("NOT_SUPPORTED", 400);
	}

	@Override
	protected void extractRESTOptions(BIBusEnvelope env) throws CCSGeneralException {
		// With xmlData, prompts come from its root element, and a searchPValue child, if present,
		// becomes the search value. Without xmlData, a promptAnswers element is built from the
		// simplified form parameters and the search value is parsed from form fields. Either way
		// promptValues is read from that element.
		String xmlData = env.getFormValue("xmlData");
		Element req = null;
		if (xmlData != null) {
			Document doc = extractXMLFormData(xmlData);
			req = doc.getRootElement();
			Element val = req.element("searchPValue");
			if (val != null) {
				m_search = new SearchPromptValue();
				m_search.parseXML(val);
			}
		} else {
			req = DocumentHelper.createElement("promptAnswers");

			Utilities.processSimplifiedRESTParameters(env, req);
			m_search = SearchPromptValue.parseFormFields(env);
		}
		m_prompts = SoapParms.getPromptParms(req, "promptValues", true);
		m_format = env.getFormValue("fmt");
	}

	@Override
	protected CCSDataResult createResponse(Element response, Conversation conv, String p_srcID)
			throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {
		try {
			String status = (String) conv.getProperty("status");
			if ("complete".equals(status)) {
				// Within output, a stored answers document or a provider element named
				// promptAnswers becomes PromptAnswerOutput; any other provider element is wrapped
				// in LDXOutput. detach lets each element be moved from its old parent.
				Element oElem = response.addElement(new QName("output", m_session.getResponseNamespace()));
				Element answers = (Element) conv.getProperty("ANSWERS_DOC");
				if (answers != null) {
					answers.detach();

					answers.setQName(new QName("PromptAnswerOutput", m_session.getResponseNamespace()));
					oElem.add(answers);
				} else {
					Element doc = this.m_provider.promptForward(conv, m_prompts);
					doc.detach();
					if (doc.getName().equals("promptAnswers")) {
						doc.setQName(new QName("PromptAnswerOutput", m_session.getResponseNamespace()));
						oElem.add(doc);
					} else {
						Element el = oElem.addElement(new QName("LDXOutput", m_session.getResponseNamespace()));
						el.add(doc);
					}
				}

				// This is a one time operation, make sure we remove it.
				conv.removeProperty("search");
			}
			// The session element is inserted first in the response, ahead of the output, whatever
			// the status.
			response.elements().add(0, generateSession(conv, p_srcID));
		} catch (CCSGeneralException cEx) {
			throw cEx;
		} catch (CCSAuthenticationException cEx) {
			throw cEx;
		}

		// Always returns null, so the response carries everything in XML and performSoapAction
		// passes null to setSOAPResponse.
		return null;
	}

	@Override
	public void performSoapAction(Element request, MessageContext ctx) {
		try {
			// The source ID must name a recovered conversation, or INVALID_CONVERSATION with
			// status 404 is raised.
			m_sourceID = SoapParms.extractSourceID(request);
			m_conversation = m_session.recoverConversation(m_sourceID);
			if (m_conversation == null) {
				String[] subs = { m_sourceID };
				throw new CCSGeneralException("INVALID_CONVERSATION", subs, 404);
			}

			// RepromptRequest sets reprompt and any other request name clears it; FinishRequest
			// sets finish, which nothing here clears.
			if (request.getName().equals("RepromptRequest"))
				m_conversation.setProperty("reprompt", "true");
			else {
				m_conversation.removeProperty("reprompt");
			}
			if (request.getName().equals("FinishRequest"))
				m_conversation.setProperty("finish", "true");
			m_search = SoapParms.getSearchValue(request, "searchValue", true);
			m_prompts = SoapParms.getPromptParms(request, "promptValues", true);
			m_conversation.setProperty("prompts", PromptValue.toPValueArray(m_prompts));
			m_provider = m_session.getProviderFromConversation(m_conversation);

			Element resp = DocumentHelper.createElement(new QName("GetOutputResponse", m_session
					.getResponseNamespace()));
			m_conversation.setProperty("command", getClass().getName());
			m_conversation.setProperty("search", m_search);
			if (m_format != null) {
				m_conversation.setProperty("format", m_format);
			}
			// Status is set to complete before createResponse, so its output branch runs for every
			// SOAP request that gets this far.
			m_conversation.setProperty("status", "complete");
			createResponse(resp, m_conversation, m_sourceID);
			m_session.setSOAPResponse(resp, null);
		} catch (CCSException e) {
			m_session.handleSOAPCCSException(ctx, e);
		}
	}
}
