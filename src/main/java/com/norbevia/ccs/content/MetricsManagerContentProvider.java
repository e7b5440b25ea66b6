/*
 * Answers content provider calls for a metrics report by fetching XML over HTTP instead of running
 * a report conversation. The begin methods return conversations already marked complete; the
 * retrieve and output methods create a MetricsManagerRequest, which fetches with this provider's
 * cookies through setClientCookies, and store the response text in m_SavedXML. retrieveMetaContent
 * then parses that XML with ReportInfoHandler and replaces m_SavedXML with the handler output.
 * getInputStreams serves whatever m_SavedXML holds at that moment, so it must follow a retrieve.
 * Prompt, drill, feed, viewer and attachment calls return null, do nothing or throw.
 */
package com.norbevia.ccs.content;

import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.formats.reportinfo.ReportInfoHandler;
import com.norbevia.ccs.fsm.LdxHandler;
import com.norbevia.ccs.service.BaseRDSSession;
import com.norbevia.ccs.service.Norbevia8Connector;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.service.ManagedAttachment;
import com.norbevia.ccs.utility.MemoryBufferStream;
import com.norbevia.ccs.utility.SAXParserFactoryWrapper;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MetricsManagerContentProvider extends ContentProvider {
	/**
	 * Given to every HttpClient that MetricsManagerRequest builds, through setClientCookies.
	 */
	Cookie[] cookies;
	/**
	 * Null until a retrieve runs; each retrieve overwrites it with raw XML or, for metadata, the
	 * converted output.
	 */
	String m_SavedXML;

	/**
	 * MetricsManagerRequest trims this path with substring(9, length - 2), so it must be at least
	 * 11 characters long or each retrieve throws.
	 */
	MetricsManagerContentProvider(String ReportPath, Norbevia8Connector Connection, Cookie[] cookies) {
		this.m_ReportPath = ReportPath;
		this.m_Connection = Connection;
		this.cookies = cookies;
	}

	@Override
	@Deprecated
	public Conversation beginRetrieveData(String SearchPath, String Locale, String AsOfDateTime, String ContentBehavior, String searchpathIsDataItem, PromptValue[] values, boolean staticValuesSelected, boolean promptInfoRequested, Conversation conversation) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {

		return beginRetrieveData(SearchPath, Locale, AsOfDateTime, ContentBehavior, searchpathIsDataItem, values, staticValuesSelected, promptInfoRequested, conversation, false);

	}

	/**
	 * Fetches nothing: returns a new conversation already marked complete and carrying this
	 * provider's path. The arguments and the given conversation play no part.
	 */
	@Override
	public Conversation beginRetrieveData(String SearchPath, String Locale, String AsOfDateTime, String ContentBehavior, String searchpathIsDataItem, PromptValue[] values, boolean staticValuesSelected, boolean promptInfoRequested, Conversation conversation, boolean ignoreDataItemLabels)
			throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {
		Conversation c = new Conversation(new BiBusHeader());
		c.setProperty("status", "complete");
		c.setProperty("searchPath", m_ReportPath);
		return c;
	}

	@Override
	public void cancelConversation(Conversation c) throws CCSGeneralException {

	}

	@Override
	public Conversation checkDataStatus(Conversation c) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {
		return c;
	}

	@Override
	public void drill(String SearchPath, String contextPath, String parameters) throws CCSGeneralException {
		// Drilling fails with code 400.
		throw new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", 400);
	}

	/**
	 * Encodes m_SavedXML as UTF-8 in memory and returns a one-element array over those bytes. If
	 * encoding fails, including when m_SavedXML is null and write throws a NullPointerException,
	 * null is returned instead of an array.
	 */
	@Override
	public InputStream[] getInputStreams() throws CCSGeneralException {
		InputStream baos = null;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try 
		{
			OutputStreamWriter streamWriter = new OutputStreamWriter(out, "UTF-8");
			streamWriter.write(m_SavedXML);
			// Without the flush the encoded bytes could stay in the writer's buffer, and
			// toByteArray would return fewer bytes or none.
			streamWriter.flush();
		}
		catch (Exception e)
		{
			return null;
		}

		byte[] byteArray = out.toByteArray();

		baos = new ByteArrayInputStream(byteArray);

		InputStream[] arrStreams = new InputStream[1];
		arrStreams[0] = baos;

		return arrStreams;
	}

	@Override
	public void releaseConversation(Conversation xBiBus) throws CCSGeneralException {

	}

	@Override
	@Deprecated
	public Conversation retrieveDataContent(String SearchPath, String Locale, String AsOfDateTime, String ContentBehavior, String searchpathIsDataItem, PromptValue[] values, boolean staticValuesSelected, boolean promptInfoRequested, Conversation conversation) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
		return retrieveDataContent(SearchPath, Locale, AsOfDateTime, ContentBehavior, searchpathIsDataItem, values, staticValuesSelected, promptInfoRequested, conversation, false, false, false);
	}

	@Override
	@Deprecated
	public Conversation retrieveDataContent(String SearchPath, String Locale, String AsOfDateTime, String ContentBehavior, String searchpathIsDataItem, PromptValue[] values, boolean staticValuesSelected, boolean promptInfoRequested, Conversation conversation, boolean forceRefresh) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
		return retrieveDataContent(SearchPath, Locale, AsOfDateTime, ContentBehavior, searchpathIsDataItem, values, staticValuesSelected, promptInfoRequested, conversation, forceRefresh, false, false);
	}



	@Override
	@Deprecated
	public Conversation retrieveDataContent(String SearchPath, String Locale, String AsOfDateTime, String ContentBehavior, String searchpathIsDataItem, PromptValue[] values, boolean staticPromptsAnswered, boolean promptInfoRequested, Conversation conversation, boolean forceRefresh,
											boolean ignoreDataItemLabels) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
		return retrieveDataContent(SearchPath, Locale, AsOfDateTime, ContentBehavior, searchpathIsDataItem, values, staticPromptsAnswered, promptInfoRequested, conversation, forceRefresh, ignoreDataItemLabels, false);

	}

	@Override
	public Conversation retrieveDataContent(String SearchPath, String Locale, String AsOfDateTime, String ContentBehavior, String searchpathIsDataItem, PromptValue[] values, boolean staticPromptsAnswered, boolean promptInfoRequested, Conversation conversation, boolean forceRefresh,
			boolean ignoreDataItemLabels, boolean keepReportDataHandles) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
		// Overwrites m_SavedXML with the raw response; the given conversation is returned.
		MetricsManagerRequest mmRequest = new MetricsManagerRequest(getSession(), m_ReportPath, this);

		// What is fetched depends only on m_ReportPath and the session, not on the search path,
		// prompt values or flags passed in.
		m_SavedXML = mmRequest.retrieveMetricManagerContent();
		return conversation;
	}

	@Override
	public void retrieveDataOutput(Conversation c) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {
		// Passes a null conversation and drops the result; the only effect is a new m_SavedXML.
		retrieveDataContent(null, null, null, null, null, null, false, true, null, false, false, false);
	}

	@Override
	@Deprecated
	public void retrieveMetaContent(PromptValue[] values, boolean promptInfoRequested) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {

		retrieveMetaContent(values, promptInfoRequested, false, false);

	}

	@Override
	@Deprecated
	public void retrieveMetaContent(PromptValue[] values, boolean promptInfoRequested, boolean ignoreDataItemLabels) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
		retrieveMetaContent(values, promptInfoRequested, ignoreDataItemLabels, false);
	}

	/**
	 * Fetches the raw XML, converts it with ReportInfoHandler at the session's request version and
	 * keeps the handler's buffered output. A null fetch leaves m_SavedXML null and skips parsing.
	 * On a parser, SAX or IO failure the stack trace is printed and m_SavedXML keeps the raw
	 * response, because it is replaced only after a parse completes.
	 */
	@Override
	public void retrieveMetaContent(PromptValue[] values, boolean promptInfoRequested, boolean ignoreDataItemLabels, boolean keepReportDataHandles) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
		MetricsManagerRequest mmRequest = new MetricsManagerRequest(getSession(), m_ReportPath, this);
		m_SavedXML = mmRequest.retrieveMetricManagerContent();
		if (m_SavedXML == null) {
			return;
		}
		LdxHandler handler = new ReportInfoHandler(getSession().getRequestVersion());
		MemoryBufferStream mbs = new MemoryBufferStream();
		handler.setOutStream(mbs);

		try {
			// getInputStreams reads m_SavedXML, so it must still hold the raw response at this
			// point.
			SAXParserFactoryWrapper.getParser().parse(new InputSource(getInputStreams()[0]), handler);
			m_SavedXML = mbs.getBuffer();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (SAXException se) {
			se.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	@Override
	public Conversation retrievePromptDescription(PromptValue[] promptValues, SearchPromptValue searchPromptAnswers, Conversation conversation) throws CCSGeneralException, CCSAuthenticationException {

		// Prompt descriptions are not provided; callers get null.
		return null;
	}

	@Override
	public void upgradeIDs(String fileContent, String[] nsIds, BaseRDSSession rds, boolean bForceUpgrade) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {
		// Nothing is upgraded; the file content and IDs are left as they are.
		return; 
	}

	@Override
	public void upgradeIDs(String fileContent, String[] nsIds, BaseRDSSession rds, boolean bForceUpgrade, boolean bAsDataItem) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {
		return; 
	}

	@Override
	public String generateAtomFeed(String feedFormat, String feedUri, String rootUri, String namespaces) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {
		// No feed is produced; the result is null.
		return null;
	}

	/**
	 * Adds this provider's cookies to the client state and sets cookie policy 0, the HttpClient 3
	 * compatibility policy.
	 */
	public void setClientCookies(HttpClient client) {
		HttpState state = client.getState();
		state.addCookies(cookies);
		state.setCookiePolicy(0);
	}

	@Override
	public Conversation beginRetrieveMeta(PromptValue[] values, boolean promptInfoRequested)
			throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {
		
		return beginRetrieveMeta(values, promptInfoRequested, false);
	}

	@Override
	public Conversation beginRetrieveMeta(PromptValue[] values, boolean promptInfoRequested,
			boolean ignoreDataItemLabels) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {
		
		// As beginRetrieveData: complete at once, retrieveMetaOutput does the fetch.
		Conversation c = new Conversation(new BiBusHeader());
		c.setProperty("status", "complete");
		c.setProperty("searchPath", m_ReportPath);
		return c;
	}

	@Override
	public void retrieveMetaOutput(Conversation c) throws CCSGeneralException, CCSPromptException,
			CCSAuthenticationException {
		
		// Runs the full fetch and conversion with no prompt values; the result is left in
		// m_SavedXML.
		retrieveMetaContent(null, false, false, false);
	}

	@Override
	public Conversation retrieveTreePromptNode(Conversation conv, PromptValue[] promptValues)
			throws CCSGeneralException, CCSAuthenticationException {
	
		// Tree prompts are not provided; callers get null.
		return null;
	}

	@Override
	public BiBusHeader getBiBusHeader() {
		// A fresh empty header on each call, not tied to any conversation.
		return new BiBusHeader();
	}

	@Override
	public ManagedAttachment getAttachment() {
		
		return null;
	}

	@Override
	public String getViewerURL(String format) throws CCSGeneralException, CCSAuthenticationException {

		return null;
	}

	@Override
	public PromptStruct getPromptPage(String isPopup, PromptValue[] promptAnswers) throws CCSGeneralException {

		return null;
	}

	@Override
	public String generateAtomFeed_DS(String feedFormat, String feedUri, String rootUri, String namespaces,
			String dispName, boolean fourOhMode) throws CCSGeneralException, CCSPromptException,
			CCSAuthenticationException {

		// generateAtomFeed returns null, so this does too; dispName and fourOhMode have no effect.
		return generateAtomFeed(feedFormat, feedUri, rootUri, namespaces);

	}
	
	@Override
	public String getReportName() throws CCSAuthenticationException, CCSGeneralException
	{
		// A fixed name, whatever the report path.
		return "Metrics";
	}

	@Override
	public Conversation restoreConversation(Conversation c) throws CCSGeneralException,
			CCSAuthenticationException, CCSPromptException {
		
		// Fetches the data again, then marks the given conversation complete; c must not be null.
		retrieveDataOutput(c);
		c.setProperty("status", "complete");
		return c;
	}

	@Override
	public void saveDataContent(Conversation c) throws CCSGeneralException,
			CCSAuthenticationException, CCSPromptException {
		
		
	}
}
