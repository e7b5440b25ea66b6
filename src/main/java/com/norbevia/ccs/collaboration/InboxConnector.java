package com.norbevia.ccs.collaboration;

import com.norbevia.ccs.content.HTTPRequest;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.pogo.pdk.BIBusEnvelope;

import org.apache.commons.httpclient.Cookie;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * The signed-in user's inbox: the open tasks of the HTS task service, as an Atom feed.
 */
public class InboxConnector {

	private static final String INBOX_ID = "inbox";

	/**
	 * Queries the task service for the caller's open tasks, newest first, and returns them as
	 * a feed whose alternate link is the given web content root.
	 */
	public static String getInboxFeed(String webContentRoot, Cookie[] cookies, BIBusEnvelope env)
			throws CCSGeneralException, CCSAuthenticationException {
		HTTPRequest httpRequest = new HTTPRequest(cookies, env);
		String soap = "<ns1:query xmlns:ns1=\"http://www.example.org/WS-HT/api/xsd\">"
				+ "<ns1:selectClause></ns1:selectClause>"
				+ "<ns1:whereClause>Task.State=READY</ns1:whereClause>"
				+ "<ns1:orderByClause>Task.CreateDate desc</ns1:orderByClause>"
				+ "</ns1:query>";
		httpRequest.setSoapRequestBody(soap);
		httpRequest.setSoapAction("http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1");

		Document feed = new HTSConnector().processTaskResponse(httpRequest.retrieveContent(), INBOX_ID);
		if (webContentRoot != null) {
			Element link = feed.getRootElement().addElement("link");
			link.addAttribute("rel", "alternate");
			link.addAttribute("href", webContentRoot);
		}
		return feed.asXML();
	}
}
