/*
 * Returns as the response body the inbox feed XML that InboxConnector fetches, using the web
 * content root from the message context, the session cookies and the REST envelope. A CCSException
 * goes to the session's REST exception handler, and SOAP requests do nothing.
 */
package com.norbevia.ccs.service.command;

import com.norbevia.ccs.collaboration.InboxConnector;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import org.dom4j.Element;

public class InboxFeedCommand extends ACommand {
	/**
	 * Constructor
	 * 
	 */
	public InboxFeedCommand() {
	}

	/**
	 * @see ACommand#performRestAction(com.norbevia.pogo.pdk.BIBusEnvelope,
	 *      com.norbevia.pogo.pdk.MessageContext, java.lang.String)
	 */
	public void performRestAction(BIBusEnvelope env, MessageContext ctx, String contentType) {
		try {
			String xml = InboxConnector.getInboxFeed((String) ctx.getProperty("WEB_CONTENT_ROOT"),
					m_session.getCookies(), env);
			m_session.setResponseAsString(xml);
		} catch (CCSException cEx) {
			m_session.handleRESTCCSException(cEx, ctx);
		}
	}

	/**
	 * @see ACommand#performSoapAction(org.dom4j.Element,
	 *      com.norbevia.pogo.pdk.MessageContext)
	 */
	public void performSoapAction(Element env, MessageContext ctx) {
		// Not Implemented for this command
	}
}
