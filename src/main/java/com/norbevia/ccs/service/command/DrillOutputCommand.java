/*
 * Runs a drill on an existing conversation and returns its output over REST, either synchronously
 * or in two asynchronous stages, and over SOAP. On the REST path, extractRESTOptions reads
 * direction, contextId and embedImages into fields. doRESTAsync copies them and the source ID onto
 * the shared m_conversation and marks it working. doAsyncRESTOutput reads filter, format, size and
 * rowLimit properties, which this class does not set, and builds a CCSDataResult for the
 * responder. The SOAP path reads the same three values from the request, recovers the
 * conversation, starts the drill with beginDrill and builds output only when the conversation
 * status is complete.
 */
package com.norbevia.ccs.service.command;

import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.filter.Filter;
import com.norbevia.ccs.formats.CCSFormatter;
import com.norbevia.ccs.formats.FormatLoader;
import com.norbevia.ccs.service.CCSDataResult;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.service.SoapParms;
import com.norbevia.ccs.transports.XMLTransport;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import java.util.ArrayList;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

public class DrillOutputCommand extends ASecondaryCommand {

	/**
	 * Drill direction and context ID come from REST form values or SOAP parameters and must be set
	 * before any drill call uses them.
	 */
	String	m_direction		= null;
	String	m_contextId		= null;
	/**
	 * Stays false unless a non-empty embedImages form value is given, in which case
	 * parseXMLBoolean decides it.
	 */
	boolean	m_embedImages	= false;

	@Override
	protected void doAsyncRESTOutput(Conversation conv, MessageContext ctx) throws CCSAuthenticationException,
			CCSGeneralException {
		// Keeps the passed conversation in m_conversation, so the property reads below and
		// getAppenderList use it.
		m_conversation = conv;
		String filter = (String) m_conversation.getProperty("filter");
		Filter[] filters;
		// A single 'filter' property wins over the 'filters' array: it is decoded and wrapped as a
		// one-element OBJECT_ID filter. Otherwise the array is taken as stored, which may be null.
		if (filter != null) {
			Filter f = new Filter(CCSFormatter.decodeName(filter), "OBJECT_ID");
			filters = new Filter[] { f };
		} else {
			filters = (Filter[]) m_conversation.getProperty("filters");
		}
		Integer rowLimit = (Integer) m_conversation.getProperty("rowLimit");
		String format = (String) m_conversation.getProperty("format");
		FormatLoader loader = m_session.getFormatLoader();
		CCSFormatter formatter = loader.getFormatter(format, m_provider);
		// The loader may return null for a format; sizing and web roots are set only when a
		// formatter exists, and the result is built with whatever was returned.
		if (formatter != null) {
			Integer width = (Integer) m_conversation.getProperty("width");
			Integer height = (Integer) m_conversation.getProperty("height");
			formatter.setWidth(width);
			formatter.setHeight(height);
			formatter.setWebcontentRoot(m_session.getWebcontentRoot());
			formatter.setGatewayURI(m_session.getAbsoluteGatewayURL());
			formatter.setConversation(m_conversation);
		}
		// The provider fetches the drill output for this conversation before the result is created
		// around the same provider.
		m_provider.retrieveDrillOutput(m_conversation);

		((XMLTransport) m_session.getTransport()).setContentType(loader.getContentType(format));

		// The content type was set from the format just above. rowLimit.intValue() requires the
		// rowLimit property to be present on the conversation.
		CCSDataResult r = new CCSDataResult(m_session.getTransport(), m_provider, filters, rowLimit.intValue(),
				formatter, getAppenderList(m_conversation));
		// The downgrade setting is optional; when it is absent, setDowngrade is not called.
		Constants.Compatibility downgrade = (Constants.Compatibility) conv.getProperty("downgrade");
		if (null != downgrade) {
			r.setDowngrade(downgrade);
		}
		// Secondary commands stored on the conversation are attached to the result.
		r.setSecondaryCommands((ArrayList) m_conversation.getProperty("SECONDARY_COMMANDS"));
		m_session.getResponder().setData(r);
	}

	@Override
	protected Conversation doRESTAsync(BIBusEnvelope env, MessageContext ctx) throws CCSGeneralException,
			CCSAuthenticationException, CCSPromptException {
		// Records the drill inputs on the conversation, which is what the output step later passes
		// to the provider. initialize and operation tag it as a drill, and status 'working' marks
		// it unfinished.
		m_conversation.setProperty("sourceID", m_sourceID);
		m_conversation.setProperty("context", m_contextId);
		m_conversation.setProperty("direction", m_direction);
		m_conversation.setProperty("initialize", "drill");
		m_conversation.setProperty("operation", "drilloutput");
		m_conversation.setProperty("status", "working");

		// Applies the embed-images choice to the conversation using the session and message
		// context.
		m_conversation.embedImagesUpdate(m_embedImages, getSession(), ctx);

		return m_conversation;
	}

	/**
	 * Does the same setup as doAsyncRESTOutput, but it neither gives the formatter the
	 * conversation nor attaches secondary commands to the result.
	 */
	@Override
	protected void doRestSync(MessageContext ctx) throws CCSGeneralException, CCSAuthenticationException,
			CCSPromptException {
		String filter = (String) m_conversation.getProperty("filter");
		Filter[] filters;
		if (filter != null) {
			Filter f = new Filter(CCSFormatter.decodeName(filter), "OBJECT_ID");
			filters = new Filter[] { f };
		} else {
			filters = (Filter[]) m_conversation.getProperty("filters");
		}

		Integer rowLimit = (Integer) m_conversation.getProperty("rowLimit");
		String format = (String) m_conversation.getProperty("format");

		FormatLoader loader = m_session.getFormatLoader();
		CCSFormatter formatter = loader.getFormatter(format, m_provider);
		if (formatter != null) {
			Integer width = (Integer) m_conversation.getProperty("width");
			Integer height = (Integer) m_conversation.getProperty("height");
			formatter.setWidth(width);
			formatter.setHeight(height);
			formatter.setWebcontentRoot(m_session.getWebcontentRoot());
			formatter.setGatewayURI(m_session.getAbsoluteGatewayURL());
		}

		// Drills with the context, source and direction fields directly rather than reading them
		// back from the conversation.
		m_provider.drill(m_contextId, m_sourceID, m_direction);
		((XMLTransport) m_session.getTransport()).setContentType(loader.getContentType(format));

		CCSDataResult r = new CCSDataResult(m_session.getTransport(), m_provider, filters, rowLimit.intValue(),
				formatter, getAppenderList(m_conversation));

		Constants.Compatibility downgrade = (Constants.Compatibility) m_conversation.getProperty("downgrade");
		if (null != downgrade) {
			r.setDowngrade(downgrade);
		}

		m_session.getResponder().setData(r);
	}

	@Override
	protected void extractRESTOptions(BIBusEnvelope env) throws CCSGeneralException {
		m_direction = env.getFormValue("direction");
		m_contextId = env.getFormValue("contextId");

		// embedImages is changed only when a non-empty value is given, so otherwise the field
		// keeps its current value.
		String embedImages = env.getFormValue("embedImages");
		if (!Utilities.isNullOrEmpty(embedImages)) {
			m_embedImages = Utilities.parseXMLBoolean(embedImages);
		}
	}

	/**
	 * No setup is needed, because the fields are filled by extractRESTOptions or
	 * performSoapAction.
	 */
	@Override
	protected void initialize() {
	}

	// SOAP methods
	@Override
	public void performSoapAction(Element request, MessageContext ctx) {
		try {
			// The conversation ID is read from inside the session element and is used as the
			// source ID for the drill.
			m_sourceID = SoapParms.getContainedStringParm(request, "session", "conversationID", null, false);
			m_contextId = SoapParms.getStringParm(request, "contextID", false);
			m_direction = SoapParms.getStringParm(request, "direction", false);
			Conversation conv = m_session.recoverConversation(m_sourceID);
			// An unknown ID raises INVALID_CONVERSATION with status 404 and the ID as
			// substitution. Any CCSException goes to the session's SOAP exception handler below.
			if (conv == null) {
				String[] subs = { m_sourceID };
				throw new CCSGeneralException("INVALID_CONVERSATION", subs, 404);
			}
			// The provider comes from the recovered conversation, so the drill runs against the
			// provider tied to it.
			m_provider = m_session.getProviderFromConversation(conv);
			Element resp = DocumentHelper.createElement(new QName("GetOutputResponse", m_session
					.getResponseNamespace()));
			// results is null unless the drill is already complete, and setSOAPResponse receives
			// it as is.
			CCSDataResult results = processRequest(request, resp);
			m_session.setSOAPResponse(resp, results);
		} catch (CCSException e) {
			m_session.handleSOAPCCSException(ctx, e);
		}
	}

	protected CCSDataResult processRequest(Element request, Element response) throws CCSGeneralException,
			CCSAuthenticationException, CCSPromptException {
		// beginDrill returns the conversation tracking the drill. The command class name is stored
		// on it, and the response is built with no source ID.
		Conversation conv = m_provider.beginDrill(m_contextId, m_sourceID, m_direction);
		conv.setProperty("command", this.getClass().getName());
		return createResponse(response, conv, null);
	}

	@Override
	protected CCSDataResult createResponse(Element response, Conversation conv, String p_srcID)
			throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {
		// The session element is always added; output content and a result follow only when status
		// is exactly 'complete'.
		String status = (String) conv.getProperty("status");
		response.add(generateSession(conv, p_srcID));
		if ("complete".equals(status)) {
			Element outputResults = response.addElement(new QName("output", m_session.getResponseNamespace()))
					.addElement(new QName("ContentOutput", m_session.getResponseNamespace()));
			String format = (String) conv.getProperty("format");
			CCSFormatter formatter = m_session.getFormatLoader().getFormatter(format, m_provider);
			if (formatter != null) {
				Integer width = (Integer) conv.getProperty("width");
				Integer height = (Integer) conv.getProperty("height");
				formatter.setWidth(width);
				formatter.setHeight(height);
				formatter.setWebcontentRoot(m_session.getWebcontentRoot());
				formatter.setGatewayURI(m_session.getAbsoluteGatewayURL());
			}
			// Unlike the REST path, filters come only from the 'filters' property.
			Filter[] filters = (Filter[]) conv.getProperty("filters");
			int rowLimit = 0;
			// When absent it is 0.
			Integer rl = (Integer) conv.getProperty("rowLimit");
			if (rl != null) {
				rowLimit = rl.intValue();
			}
			m_provider.retrieveDrillOutput(conv);
			// An empty ccsdatamarker element is left inside ContentOutput, while the data itself
			// travels in the returned CCSDataResult.
			outputResults.addElement("ccsdatamarker");
			CCSDataResult r = new CCSDataResult(m_session.getTransport(), m_provider, filters, rowLimit, formatter,
					getAppenderList(conv));
			Constants.Compatibility downgrade = (Constants.Compatibility) conv.getProperty("downgrade");
			if (null != downgrade) {
				r.setDowngrade(downgrade);
			}
			r.setSecondaryCommands((ArrayList) conv.getProperty("SECONDARY_COMMANDS"));
			return r;
		}
		return null; // no results to return when not complete.
	}
}
