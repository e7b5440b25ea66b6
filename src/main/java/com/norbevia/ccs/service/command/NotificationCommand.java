/*
 * Forwards a notification over REST. The request body, if any, is parsed as XML and sent with the
 * session cookies and envelope through NotificationConnector, and the returned XML string becomes
 * the response. SOAP requests do nothing.
 */
package com.norbevia.ccs.service.command;

import com.norbevia.ccs.collaboration.NotificationConnector;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public class NotificationCommand extends ACommand {
	/**
	 * Constructor
	 * 
	 */
	public NotificationCommand() {
	}

	/**
	 * @see ACommand#performRestAction(com.norbevia.pogo.pdk.BIBusEnvelope,
	 *      com.norbevia.pogo.pdk.MessageContext, java.lang.String)
	 */
	public void performRestAction(BIBusEnvelope env, MessageContext ctx, String contentType) {
		try {
			Document xmlDoc = null;
			// With no body the document stays null and is still passed to sendNotification.
			InputStream is = (InputStream) ctx.getProperty("request.body");
			if (is != null) {
				xmlDoc = Utilities.getSAXReader().read(is);
			}
			String xml = NotificationConnector.sendNotification(xmlDoc, m_session.getCookies(), env);
			m_session.setResponseAsString(xml);
		} catch (DocumentException dEx) {
			CCSGeneralException cEx = new CCSGeneralException("REQUEST_ERROR", 400);
			m_session.generateRESTErrorBlock(cEx, ctx);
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
