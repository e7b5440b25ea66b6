package com.norbevia.ccs.collaboration;

import com.norbevia.ccs.content.HTTPRequest;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.pogo.pdk.BIBusEnvelope;

import java.util.List;

import org.apache.commons.httpclient.Cookie;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * Sends a notification to the HTS task service.
 */
public class NotificationConnector {

	private static final String EMPTY_NOTIFICATION = "<hts:sendNotification xmlns:hts=\"http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1\"/>";

	/**
	 * Posts the notification document as the SOAP request (an empty notification when there is
	 * none) and returns the element the task service answers with.
	 */
	public static String sendNotification(Document notification, Cookie[] cookies, BIBusEnvelope env)
			throws CCSGeneralException, CCSAuthenticationException {
		HTTPRequest httpRequest = new HTTPRequest(cookies, env);
		httpRequest.setSoapRequestBody(notification == null ? EMPTY_NOTIFICATION : notification.getRootElement().asXML());
		httpRequest.setSoapAction("http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1");
		String rawXML = httpRequest.retrieveContent();
		try {
			Document doc = Utilities.parseText(rawXML);
			HTSConnector.checkForSOAPFaults(doc);
			List replies = doc.getRootElement().element("Body").elements();
			if (replies.isEmpty())
				throw new CCSGeneralException("REQUEST_ERROR", 400);
			return ((Element) replies.get(0)).asXML();
		} catch (DocumentException e) {
			throw new CCSGeneralException("REQUEST_ERROR", 400);
		}
	}
}
