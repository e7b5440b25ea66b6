/*
 * Serves a dashboard through the content provider calls that other content uses, building every
 * answer at once from the Dashboard object it was given. A data call fills the conversation's
 * properties and then asks the dashboard for its output stream; a metadata call stores the report
 * info as XML text; a prompt call asks the dashboard's prompt builder. The two output fields are
 * shared by these calls: getInputStreams answers the stream first and the text only when there is
 * no stream, so a report info build clears the stream. Operations with no dashboard meaning throw
 * an error with HTTP 400.
 */
package com.norbevia.ccs.content;

import com.norbevia.ccs.dashboard.Dashboard;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.service.BaseRDSSession;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.service.ManagedAttachment;
import com.norbevia.ccs.service.Norbevia8Connector;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * Serves a dashboard: its LDX, report info and prompts are built from the dashboard spec by
 * Dashboard. Nothing runs in the background, so conversations are complete at once; drill, tree
 * prompts, ID upgrades and feeds are not supported.
 */
public class DashboardContentProvider extends ContentProvider
{
	/**
	 * The dashboard whose output, report info and prompts this provider answers; set once in the
	 * constructor.
	 */
	private Dashboard m_dashboard;
	/**
	 * Report info or empty-prompts XML kept as text for getInputStreams, which encodes it as UTF-8
	 * and reads it only when m_SavedOutput is null.
	 */
	private String m_SavedXML;
	/**
	 * The dashboard's LDX from the last data call; getInputStreams prefers it over m_SavedXML.
	 */
	private InputStream m_SavedOutput;

	/**
	 * The search path and connection go into fields declared by ContentProvider, which the
	 * conversation and viewer URL calls read.
	 */
	public DashboardContentProvider(String searchPath, Norbevia8Connector connection, Dashboard dashboard)
	{
		this.m_ReportPath = searchPath;
		this.m_Connection = connection;
		this.m_dashboard = dashboard;
	}

	@Override
	@Deprecated
	public Conversation beginRetrieveData(String versionType, String versionPath, String versionName, String burstKey, String burstID, PromptValue[] promptValues, boolean usePaging, boolean isDrill, Conversation conversation)
		throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
	{
		// Delegates with overrideCanUpgradeRDS false, which this provider never reads anyway.
		return beginRetrieveData(versionType, versionPath, versionName, burstKey, burstID, promptValues, usePaging, isDrill, conversation, false);
	}

	/**
	 * The conversation records the requested version, which the dashboard image formatter reads
	 * (STATIC draws the widget icons).
	 */
	@Override
	public Conversation beginRetrieveData(String versionType, String versionPath, String versionName, String burstKey, String burstID, PromptValue[] promptValues, boolean usePaging, boolean isDrill, Conversation conversation, boolean overrideCanUpgradeRDS)
		throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
	{
		// A conversation passed in is reused with its existing properties; otherwise a new one is
		// made on the connection's RS bus header.
		Conversation c = conversation != null ? conversation : new Conversation(m_Connection.getRSBus());
		c.setProperty("searchPath", m_ReportPath);
		c.setProperty("status", "complete");
		// With no version type a reused conversation keeps whatever version it already had, and a
		// new one has none.
		if (versionType != null)
			c.setProperty("version", versionType);
		return c;
	}

	@Override
	public Conversation checkDataStatus(Conversation c) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
	{
		// Returns the conversation untouched; since beginRetrieveData already marked it complete,
		// a caller polling here ends after the first check.
		return c;
	}

	/**
	 * Builds the dashboard's LDX with the URL options the conversation carries.
	 */
	@Override
	public void retrieveDataOutput(Conversation c) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
	{
		// An absent embedImages property counts as false, so images stay as references unless
		// asked for.
		boolean embedImages = Utilities.parseOptionalObjectBoolean(c.getProperty("embedImages"), false);
		try
		{
			// The first argument is passed as null; the stream is kept for getInputStreams, and
			// m_SavedXML is left as it was, which is harmless because the stream is read first.
			m_SavedOutput = m_dashboard.getOutput(null, Utilities.useRelativeUrl(c), Utilities.useGatewayURI(c), embedImages);
		}
		catch (IOException e)
		{
			// An I/O failure and a malformed document both become the same report run error with
			// HTTP 500.
			throw new CCSGeneralException("RUN_CRN_RPT_ERROR", e, HttpURLConnection.HTTP_INTERNAL_ERROR);
		}
		catch (DocumentException e)
		{
			throw new CCSGeneralException("RUN_CRN_RPT_ERROR", e, HttpURLConnection.HTTP_INTERNAL_ERROR);
		}
	}

	@Override
	@Deprecated
	public Conversation retrieveDataContent(String versionType, String versionPath, String versionName, String burstKey, String burstID, PromptValue[] promptValues, boolean usePaging, boolean isDrill, Conversation conversation)
		throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
	{
		// The deprecated overloads only fill the missing flags with false and reach the full
		// overload below.
		return retrieveDataContent(versionType, versionPath, versionName, burstKey, burstID, promptValues, usePaging, isDrill, conversation, false, false, false);
	}

	@Override
	@Deprecated
	public Conversation retrieveDataContent(String versionType, String versionPath, String versionName, String burstKey, String burstID, PromptValue[] promptValues, boolean usePaging, boolean isDrill, Conversation conversation, boolean generateRelativeUri)
		throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
	{
		return retrieveDataContent(versionType, versionPath, versionName, burstKey, burstID, promptValues, usePaging, isDrill, conversation, generateRelativeUri, false, false);
	}

	@Override
	@Deprecated
	public Conversation retrieveDataContent(String versionType, String versionPath, String versionName, String burstKey, String burstID, PromptValue[] promptValues, boolean usePaging, boolean isDrill, Conversation conversation, boolean generateRelativeUri, boolean useGatewayUri)
		throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
	{
		return retrieveDataContent(versionType, versionPath, versionName, burstKey, burstID, promptValues, usePaging, isDrill, conversation, generateRelativeUri, useGatewayUri, false);
	}

	@Override
	public Conversation retrieveDataContent(String versionType, String versionPath, String versionName, String burstKey, String burstID, PromptValue[] promptValues, boolean usePaging, boolean isDrill, Conversation conversation, boolean generateRelativeUri, boolean useGatewayUri, boolean overrideCanUpgradeRDS)
		throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
	{
		// Order matters here: the conversation must exist before the URL flags can be stored on
		// it, and the flags must be stored before retrieveDataOutput reads the URL options from
		// the conversation.
		Conversation c = beginRetrieveData(versionType, versionPath, versionName, burstKey, burstID, promptValues, usePaging, isDrill, conversation, overrideCanUpgradeRDS);
		c.setProperty("GENERATE_RELATIVE_URL", generateRelativeUri);
		c.setProperty("useGatewayURI", useGatewayUri);
		retrieveDataOutput(c);
		return c;
	}

	@Override
	public InputStream[] getInputStreams() throws CCSGeneralException
	{
		// The LDX stream wins; the same stream object is handed out again on a later call.
		InputStream in = m_SavedOutput;
		if (in == null)
		{
			// Null when neither a data nor a metadata call has run yet.
			if (m_SavedXML == null)
				return null;
			try
			{
				in = new ByteArrayInputStream(m_SavedXML.getBytes("UTF-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				// UTF-8 is a charset every Java platform must support, so this branch is not
				// reached in practice.
				return null;
			}
		}
		return new InputStream[] { in };
	}

	@Override
	@Deprecated
	public Conversation beginRetrieveMeta(PromptValue[] promptValues, boolean legacy) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
	{
		return beginRetrieveMeta(promptValues, legacy, false);
	}

	@Override
	public Conversation beginRetrieveMeta(PromptValue[] promptValues, boolean legacy, boolean modified) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
	{
		// Always a new conversation, even for metadata; prompt values and the flags are not used
		// because the report info does not depend on them.
		Conversation c = new Conversation(m_Connection.getRSBus());
		c.setProperty("searchPath", m_ReportPath);
		c.setProperty("status", "complete");
		return c;
	}

	/**
	 * The dashboard's report info; a legacy call gets the V1 namespaces.
	 */
	@Override
	public void retrieveMetaOutput(Conversation c) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
	{
		buildReportInfo(Utilities.useRelativeUrl(c), Utilities.useGatewayURI(c));
		// An absent ReportInfoLegacyCall property counts as true, so only a caller that sets it to
		// false gets the current namespaces.
		if (Utilities.parseOptionalObjectBoolean(c.getProperty("ReportInfoLegacyCall"), true))
		{
			// String.replace rewrites every occurrence, so each namespace containing rds/types/2
			// becomes rds/types/1 and the layoutData namespace becomes the V1 content model one;
			// m_SavedXML is set by buildReportInfo just above or an exception has left the method.
			m_SavedXML = m_SavedXML.replace("rds/types/2", "rds/types/1");
			m_SavedXML = m_SavedXML.replace("http://www.ibm.com/xmlns/prod/norbevia/layoutData/200904", "http://developer.norbevia.com/schemas/rds/contentmodel/1");
		}
	}

	private void buildReportInfo(boolean generateRelativeURL, boolean useGatewayURI) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
	{
		// Cleared first so getInputStreams answers this report info rather than an LDX stream left
		// by an earlier data call.
		m_SavedOutput = null;
		try
		{
			// Only the root element is serialised, so the text carries no XML declaration.
			m_SavedXML = m_dashboard.getReportInfo(generateRelativeURL, useGatewayURI, false).getRootElement().asXML();
		}
		catch (IOException e)
		{
			throw new CCSGeneralException("DASHBOARD_REPORTINFO_ERROR", e, HttpURLConnection.HTTP_INTERNAL_ERROR);
		}
		catch (DocumentException e)
		{
			throw new CCSGeneralException("DASHBOARD_REPORTINFO_ERROR", e, HttpURLConnection.HTTP_INTERNAL_ERROR);
		}
	}

	@Override
	@Deprecated
	public void retrieveMetaContent(PromptValue[] promptValues, boolean legacy) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
	{
		retrieveMetaContent(promptValues, legacy, false, false);
	}

	@Override
	@Deprecated
	public void retrieveMetaContent(PromptValue[] promptValues, boolean legacy, boolean modified) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
	{
		retrieveMetaContent(promptValues, legacy, modified, false);
	}

	@Override
	public void retrieveMetaContent(PromptValue[] promptValues, boolean legacy, boolean modified, boolean overrideCanUpgradeRDS) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
	{
		buildReportInfo(legacy, modified);
	}

	/**
	 * The widgets' prompt pages, as the dashboard's LDX in prompt mode.
	 */
	@Override
	public Element collectPrompts(Conversation conv) throws CCSGeneralException, CCSAuthenticationException
	{
		// The prompt LDX is built against this provider's session, with the URL options read from
		// the conversation.
		return m_dashboard.getPromptBuilder(Utilities.useRelativeUrl(conv), Utilities.useGatewayURI(conv)).buildLDX(getSession()).getRootElement();
	}

	@Override
	public Conversation retrievePromptDescription(PromptValue[] promptValues, SearchPromptValue searchValue, Conversation conversation) throws CCSGeneralException, CCSAuthenticationException
	{
		m_SavedOutput = null;
		// Answers an empty prompts element in the types/2 namespace, kept as text for
		// getInputStreams; the stream is cleared so it does not take precedence.
		m_SavedXML = "<rds:prompts xmlns:rds=\"http://developer.norbevia.com/schemas/rds/types/2\"/>";
		// No conversation is returned, as no further prompt call follows.
		return null;
	}

	@Override
	public Conversation retrieveTreePromptNode(Conversation conv, PromptValue[] promptValues) throws CCSGeneralException, CCSAuthenticationException
	{
		// Tree prompt nodes, drill, ID upgrades and both feed forms all answer
		// OP_NOT_SUPPORTED_ERROR with HTTP 400.
		throw new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", HttpURLConnection.HTTP_BAD_REQUEST);
	}

	@Override
	public void drill(String sReport, String sDrillSpec, String sURL) throws CCSGeneralException
	{
		throw new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", HttpURLConnection.HTTP_BAD_REQUEST);
	}

	@Override
	@Deprecated
	public void upgradeIDs(String specPath, String[] oldIDs, BaseRDSSession session, boolean bRewriteSpec) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
	{
		throw new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", HttpURLConnection.HTTP_BAD_REQUEST);
	}

	@Override
	public void upgradeIDs(String specPath, String[] oldIDs, BaseRDSSession session, boolean bRewriteSpec, boolean bSkipAddPermission) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
	{
		throw new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", HttpURLConnection.HTTP_BAD_REQUEST);
	}

	@Override
	public String generateAtomFeed(String webContentRoot, String locale, String endpoint, String format) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
	{
		throw new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", HttpURLConnection.HTTP_BAD_REQUEST);
	}

	@Override
	public String generateAtomFeed_DS(String webContentRoot, String locale, String endpoint, String format, String datasource, boolean generateUncachedPrompt) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
	{
		throw new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", HttpURLConnection.HTTP_BAD_REQUEST);
	}

	@Override
	public String getViewerURL(String gateway) throws CCSGeneralException, CCSAuthenticationException
	{
		// The connection builds the viewer URL for the stored search path.
		return m_Connection.getViewerURL(m_ReportPath, gateway);
	}

	@Override
	public Conversation restoreConversation(Conversation c) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
	{
		// Rebuilds the LDX from the conversation's own properties, so restoring needs no state
		// kept between requests.
		retrieveDataOutput(c);
		c.setProperty("status", "complete");
		return c;
	}

	/**
	 * Saving, cancelling and releasing do nothing: no work was started elsewhere, and the output
	 * lives only in this provider's fields.
	 */
	@Override
	public void saveDataContent(Conversation c) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
	{
	}

	@Override
	public void cancelConversation(Conversation c) throws CCSGeneralException
	{
	}

	@Override
	public void releaseConversation(Conversation c) throws CCSGeneralException
	{
	}

	@Override
	public BiBusHeader getBiBusHeader()
	{
		// The header is the connection's RS bus header, the same one new conversations are made
		// on.
		return m_Connection.getRSBus();
	}

	@Override
	public ManagedAttachment getAttachment()
	{
		// Dashboard output comes only through getInputStreams, so there is no attachment.
		return null;
	}
}
