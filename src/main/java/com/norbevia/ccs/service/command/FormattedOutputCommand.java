/*
 * Extends the report output command with a SOAP path that returns formatted output for a
 * conversation. performSoapAction reads the source ID and format, picks the provider by ID and
 * passes the request to the inherited processRequest. createResponse adds a FormatOutput element
 * and configures the formatter for SOAP encoding. It then fetches the data output, optionally
 * saves it, and returns a CCSDataResult once the conversation is complete.
 */
package com.norbevia.ccs.service.command;

import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.filter.Filter;
import com.norbevia.ccs.service.CCSDataResult;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.service.SoapParms;
import com.norbevia.pogo.pdk.MessageContext;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import java.util.ArrayList;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

public class FormattedOutputCommand extends ReportOutputCommand {

	public FormattedOutputCommand() {
	}

	@Override
	public void performSoapAction(Element request, MessageContext ctx) {
		try {
			extractSOAPParms(request);
			// The provider is looked up by source ID rather than taken from a recovered
			// conversation.
			m_provider = m_session.getProviderFromID(m_sourceID);
			m_fmt = SoapParms.getStringParm(request, "format", false);
			Element resp = DocumentHelper.createElement(new QName("GetOutputResponse", m_session
					.getResponseNamespace()));
			CCSDataResult results = processRequest(request, resp);
			m_session.setSOAPResponse(resp, results);
		} catch (CCSException e) {
			m_session.handleSOAPCCSException(ctx, e);
		}
	}

	@Override
	protected CCSDataResult createResponse(Element response, Conversation conv, String p_srcID)
			throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {
		String status = (String) conv.getProperty("status");
		response.add(generateSession(conv, p_srcID));
		if ("complete".equals(status)) {
			Element outputResults = response.addElement(new QName("output", m_session.getResponseNamespace()))
					.addElement(new QName("FormatOutput", m_session.getResponseNamespace()));
			String format = (String) conv.getProperty("format");
			// The formatter and filters are kept in inherited fields rather than locals;
			// setSOAPEncode(true) marks the output for the SOAP response.
			m_formatter = m_session.getFormatLoader().getFormatter(format, m_provider);
			if (m_formatter != null) {
				Integer width = (Integer) conv.getProperty("width");
				Integer height = (Integer) conv.getProperty("height");
				m_formatter.setWidth(width);
				m_formatter.setHeight(height);
				m_formatter.setSOAPEncode(true);
				m_formatter.setWebcontentRoot(m_session.getWebcontentRoot());
				m_formatter.setGatewayURI(m_session.getAbsoluteGatewayURL());
			}
			m_Filters = (Filter[]) conv.getProperty("filters");
			m_provider.retrieveDataOutput(conv);
			// Saving happens only when saveOutput equals Boolean.TRUE, and only after the output
			// has been retrieved.
			if (conv.getProperty("saveOutput").equals(Boolean.TRUE)) {
				m_provider.saveDataContent(conv);
			}
			outputResults.addElement("ccscdatamarker");
			// The row limit comes from the inherited m_rowLimit field, not from the conversation.
			CCSDataResult r = new CCSDataResult(m_session.getTransport(), m_provider, m_Filters, m_rowLimit,
					m_formatter, getAppenderList(conv));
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
