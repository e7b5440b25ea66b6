package com.norbevia.ccs.content;

import com.norbevia.ccs.drill.ContextData;
import com.norbevia.ccs.drill.ContextList;
import com.norbevia.ccs.drill.MetadataMap;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.formats.CCSFormatter;
import com.norbevia.ccs.service.BaseRDSSession;
import com.norbevia.ccs.service.CCLMessage;
import com.norbevia.ccs.service.CCSLogger;
import com.norbevia.ccs.service.CCSSession;
import com.norbevia.ccs.service.Norbevia8Connector;
import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.service.ManagedAttachment;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.developer.schemas.bibus._3.Account;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseReport;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Dashboard;
import com.norbevia.developer.schemas.bibus._3.EncodingEnum;
import com.norbevia.developer.schemas.bibus._3.OrderEnum;
import com.norbevia.developer.schemas.bibus._3.PowerPlay8Report;
import com.norbevia.developer.schemas.bibus._3.PowerPlayReport;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.TimeZone;

import org.apache.commons.httpclient.Cookie;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/*
 * This abstract class is the interface and does some specific implementations
 * for RDS requests.
 * 
 */
@SuppressWarnings("unused")
public abstract class ContentProvider
{
	/*
	 * Pull out the search path pieces to convert to resource path when needed
	 */
	static final String PATH_PREFIX = "[@name=";
	static final String PATH_SUFFIX = "]";
	
	public static final int FULL_DATA = 100;
	public static final int LIMITED_DATA = 101;
	public static final int NO_DATA = 102;

	protected RDSSchema m_Schema;
	protected Norbevia8Connector m_Connection;
	protected String m_ReportPath;
	protected String m_VersionBase = null;
	protected CCSSession session = null;
	//By default 10.3 compatibility is used
	protected Constants.Compatibility m_Compatability = Constants.Compatibility.C10_3;
	
    /**
     * abstract method to allow organized override
     * 
     * @throws CCSGeneralException 
     */
    abstract public InputStream[] getInputStreams() throws CCSGeneralException; 
	
	 /**
     * abstract method to allow organized override
     */
    abstract public ManagedAttachment getAttachment(); 
    
    /**
     * set CCSSession
     * 
     * @param session
     */
    void setSession(CCSSession session) 
    {
    	this.session = session;
    }
    /**
     * get CCSSession
     */
    CCSSession getSession()
    {
    	return session;
    }

	public String getVersionBase() {
		return m_VersionBase;
	}
	
    /**
     * Retrieve data output could be more than one thing
     * 
     * @param promptValues - incoming prompt id/answers
     * @param bSelf - bdrill through to report
     * @param convo - existing conversation, if known.
     * 
     * @return the conversation
     * @throws CCSGeneralException 
     * @throws CCSAuthenticationException 
     * @throws CCSPromptException 
     */
	@Deprecated
    abstract public Conversation retrieveDataContent(String sFormat, String locale, String qualifiedLocale,
    		String tz, String tzVersion, PromptValue[] promptValues, boolean bSelf, boolean bSync,
    		Conversation convo) 
    throws CCSGeneralException, CCSAuthenticationException, CCSPromptException;
    
	/**
     * Retrieve data output could be more than one thing
     * 
     * @param promptValues - incoming prompt id/answers
     * @param bSelf - bdrill through to report
     * @param convo - existing conversation, if known.
     * 
     * @return the conversation
     * @throws CCSGeneralException 
     * @throws CCSAuthenticationException 
     * @throws CCSPromptException 
     */
	@Deprecated
    abstract public Conversation retrieveDataContent(String sFormat, String locale, String qualifiedLocale,
    		String tz, String tzVersion, PromptValue[] promptValues, boolean bSelf, boolean bSync,
    		Conversation convo, boolean bSuppressPrompt) 
    throws CCSGeneralException, CCSAuthenticationException, CCSPromptException;
	
	/**
     * Retrieve data output could be more than one thing
     * 
     * @param promptValues - incoming prompt id/answers
     * @param bSelf - bdrill through to report
     * @param convo - existing conversation, if known.
     * 
     * @return the conversation
     * @throws CCSGeneralException 
     * @throws CCSAuthenticationException 
     * @throws CCSPromptException 
     */
	@Deprecated
    abstract public Conversation retrieveDataContent(String sFormat, String locale, String qualifiedLocale,
    		String tz, String tzVersion, PromptValue[] promptValues, boolean bSelf, boolean bSync,
    		Conversation convo, boolean bSuppressPrompt, boolean bRequestOwnerEffectiveUser) 
    throws CCSGeneralException, CCSAuthenticationException, CCSPromptException;

    /**
     * Retrieve data output could be more than one thing
     * 
     * @param promptValues - incoming prompt id/answers
     * @param bSelf - bdrill through to report
     * @param convo - existing conversation, if known.
     * 
     * @return the conversation
     * @throws CCSGeneralException 
     * @throws CCSAuthenticationException 
     * @throws CCSPromptException 
     */
    abstract public Conversation retrieveDataContent(String sFormat, String locale, String qualifiedLocale,
    		String tz, String tzVersion, PromptValue[] promptValues, boolean bSelf, boolean bSync,
    		Conversation convo, boolean bSuppressPrompt, boolean bRequestOwnerEffectiveUser, 
    		boolean bAllowDownloads) 
    throws CCSGeneralException, CCSAuthenticationException, CCSPromptException;

    /**
     * Retrieve meta data for report
     * 
     * @param promptValues
     * @param bIncludeSummaries
     * @throws CCSGeneralException
     * @throws CCSAuthenticationException
     * @throws CCSPromptException 
     */
	@Deprecated
    abstract public void retrieveMetaContent(PromptValue[] promptValues,
    		boolean bIncludeSummaries) 
    throws CCSGeneralException, CCSAuthenticationException, CCSPromptException;
	
	@Deprecated
    abstract public void retrieveMetaContent(PromptValue[] promptValues,
    		boolean bIncludeSummaries, boolean bIncludeDependencies) 
    throws CCSGeneralException, CCSAuthenticationException, CCSPromptException;

    abstract public void retrieveMetaContent(PromptValue[] promptValues,
    		boolean bIncludeSummaries, boolean bIncludeDependencies, boolean bSuppressLookupTables)
    throws CCSGeneralException, CCSAuthenticationException, CCSPromptException;
    
    /**
     * Retrieve V1 meta data for report. This includes membership summaries
     * and dependencies that make up the V1 schema.
     * 
     * @param promptValues
     * @param bIncludeSummaries
     * @throws CCSGeneralException
     * @throws CCSAuthenticationException
     * @throws CCSPromptException 
     */
    public void retrieveV1MetaContent(PromptValue[] promptValues,
    		boolean bIncludeSummaries) 
    throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
    {
    	// This overload never includes dependencies, and neither V1 overload suppresses lookup
    	// tables.
    	this.retrieveMetaContent(promptValues, bIncludeSummaries, false, false);
    }
    
    public void retrieveV1MetaContent(PromptValue[] promptValues,
    		boolean bIncludeSummaries, boolean bIncludeDependencies) 
    throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
    {
    	this.retrieveMetaContent(promptValues, bIncludeSummaries, bIncludeDependencies, false);
    }
    
    /**
     * Have an abstracted method for this so that different content providers can set
     * parameters on the content store's report as appropriate (e.g. saving PP perspective parameters)
     * The content store report should have been saved to from the existing RDS content already.
     * 
     * @param conv
     * @throws CCSGeneralException
     * @throws CCSAuthenticationException
     */
	abstract public void saveDataContent(Conversation conv) 
    throws CCSGeneralException, CCSAuthenticationException, CCSPromptException;

	/**
	 * Retrieves the prompt description from the 8 system, takes in a search value parameter to retrieve
	 * the corresponding prompt description
	 * 
	 * @param valuesArray prompt values
	 * @param searchValue object containing the information about the current prompt being extracted 
	 * @param convo existing conversation (if exists)
	 * @return conversation
	 * @throws CCSGeneralException 
	 * @throws CCSAuthenticationException 
	 */
    abstract public Conversation retrievePromptDescription(PromptValue[] valuesArray, SearchPromptValue searchValue, Conversation convo) 
    	throws CCSGeneralException, CCSAuthenticationException;
    
    /**
     * firstCall is ignored here, and the call goes to the three-argument form.
     */
    public Conversation retrievePromptDescription(PromptValue[] valuesArray, SearchPromptValue searchValue, Conversation convo, boolean firstCall)
		throws CCSGeneralException, CCSAuthenticationException
	{
		return retrievePromptDescription(valuesArray, searchValue, convo);
	}
    
	/**
	 * 
	 * @param conv
	 * @return conversation
	 * @throws CCSGeneralException
	 * @throws CCSAuthenticationException
	 */
	abstract public Conversation retrieveTreePromptNode(Conversation conv, PromptValue[] promptValues)
		throws CCSGeneralException, CCSAuthenticationException;
	
	@Deprecated
	abstract public void upgradeIDs(String specPath, String[] oldIDs,
			BaseRDSSession session, boolean bRewriteSpec) 
	throws CCSGeneralException, CCSPromptException, CCSAuthenticationException;
	
	abstract public void upgradeIDs(String specPath, String[] oldIDs,
			BaseRDSSession session, boolean bRewriteSpec,
			boolean bSkipAddPermission) 
	throws CCSGeneralException, CCSPromptException, CCSAuthenticationException;
	
	abstract public void drill(String sReport, String sDrillSpec, String sURL) 
		throws CCSGeneralException;
	
	/**
	 * Create a conversation, start report execution, and return immediately
	 * 
	 * @param promptValues
	 * @param bSelf
	 * @param convo existing conversation, if known.
	 * @return new conversation
	 * @throws CCSGeneralException 
	 * @throws CCSPromptException 
	 * @throws CCSAuthenticationException 
	 */
	@Deprecated	
	abstract public Conversation beginRetrieveData(String sFormat, String locale, String qualifiedLocale,
			String tz, String tzVersion, PromptValue[] promptValues, boolean bSelf, boolean bSync,
			Conversation convo) 
	throws 	CCSGeneralException, CCSPromptException, CCSAuthenticationException;

	abstract public Conversation beginRetrieveData(String sFormat, String locale, String qualifiedLocale,
			String tz, String tzVersion, PromptValue[] promptValues, boolean bSelf, boolean bSync,
			Conversation convo, boolean bAllowDownloads) 
	throws 	CCSGeneralException, CCSPromptException, CCSAuthenticationException;
	
	/**
	 * Start the retrieval of meta data
	 * 
	 * @param promptValues
	 * @param bIncludeSummaries
	 * @return new conversation
	 * @throws CCSGeneralException 
	 * @throws CCSPromptException 
	 * @throws CCSAuthenticationException 
	 */
	@Deprecated
	abstract public Conversation beginRetrieveMeta(PromptValue[] promptValues, boolean bIncludeSummaries) 
	throws CCSGeneralException, CCSPromptException, CCSAuthenticationException;

	abstract public Conversation beginRetrieveMeta(PromptValue[] promptValues, boolean bIncludeSummaries, boolean bIncludeDependencies) 
	throws CCSGeneralException, CCSPromptException, CCSAuthenticationException;
	
	/**
	 * Return an up-to-date conversation object, or stop after a timeout
	 * 
	 * @param conv
	 * @return current conversation object
	 * @throws CCSGeneralException 
	 * @throws CCSPromptException 
	 * @throws CCSAuthenticationException 
	 */
	abstract public Conversation checkDataStatus(Conversation conv) 
	throws CCSGeneralException, CCSPromptException, CCSAuthenticationException;
	
	/**
	 * Retrieve and package the report output
	 * 
	 * @param conv
	 * @throws CCSGeneralException 
	 * @throws CCSPromptException 
	 * @throws CCSAuthenticationException 
	 */
	abstract public void retrieveDataOutput(Conversation conv) 
	throws CCSGeneralException, CCSPromptException, CCSAuthenticationException;
	
	/**
	 * Retrieve and package the meta data output
	 * 
	 * @param conv
	 * @throws CCSGeneralException 
	 * @throws CCSPromptException 
	 * @throws CCSAuthenticationException 
	 */
	abstract public void retrieveMetaOutput(Conversation conv) 
	throws CCSGeneralException, CCSPromptException, CCSAuthenticationException;
	
	/**
	 * End a conversation (does not release)
	 * 
	 * @param conv
	 * @throws CCSGeneralException 
	 */
	abstract public void cancelConversation(Conversation conv) 
	throws CCSGeneralException;
	
	/**
	 * Ensure the conversation object is properly cleaned up
	 * 
	 * @param conv
	 * @throws CCSGeneralException
	 */
	abstract public void releaseConversation(Conversation conv)
	throws CCSGeneralException;

	/**
	 * Generate atom feed
	 * 
	 * @param webContentRoot
	 * @param locale
	 * @param endpoint
	 * @param format
	 * @return
	 * @throws CCSGeneralException
	 * @throws CCSPromptException 
	 * @throws CCSAuthenticationException 
	 */
	abstract public String generateAtomFeed(String webContentRoot, String locale, String endpoint, String format)
		throws CCSGeneralException, CCSPromptException, CCSAuthenticationException;

	/**
	 * Generate atom feed
	 * 
	 * @param webContentRoot
	 * @param locale
	 * @param endpoint
	 * @param format
	 * @param datasource
	 * @return
	 * @throws CCSGeneralException
	 * @throws CCSPromptException 
	 * @throws CCSAuthenticationException 
	 */
	abstract public String generateAtomFeed_DS(String webContentRoot, String locale, String endpoint, String format, String datasource, boolean generateUncachedPrompt)
			throws CCSGeneralException, CCSPromptException, CCSAuthenticationException;

	/**
	 * Start drill report execution
	 * 
	 * @param drillToReport
	 * @param drillSpec
	 * @param endpoint
	 * @return
	 * @throws CCSGeneralException 
	 */
	public Conversation beginDrill(String drillToReport, String drillSpec, String endpoint)
		throws CCSGeneralException
	{
		// This is the default for operations a provider does not support: HTTP 400 with
		// OP_NOT_SUPPORTED_ERROR. The drill, context, paging, prompt navigation and saved output
		// methods below use the same default.
		throw new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", HttpURLConnection.HTTP_BAD_REQUEST);		
	}
	
	/**
	 * return the drill report output
	 * 
	 * @param conv
	 * @throws CCSGeneralException 
	 * @throws CCSAuthenticationException 
	 */
	public void retrieveDrillOutput(Conversation conv)
		throws CCSGeneralException, CCSAuthenticationException
	{
		throw new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", HttpURLConnection.HTTP_BAD_REQUEST);		
	}
	
	/**
	 * Prepare and populate the specified feed document with the metadata set 
	 * in the Content Store
	 * 
	 * @param webcontentRoot the webcontent root, "/norbevia8" if null
	 * @param feed atom document template
	 * @param endpoint the gateway root
	 * @throws CCSGeneralException
	 * @throws CCSAuthenticationException 
	 */
	protected String prepareFeed(String webcontentRoot, Element feed, String endpoint)
	 throws CCSGeneralException, CCSAuthenticationException
	{
		// Discover the report's metadata
		PropEnum[] propEnums = {
					PropEnum.defaultName,
					PropEnum.defaultOutputFormat,
					PropEnum.name,
					PropEnum.modificationTime,
					PropEnum.storeID,
					PropEnum.searchPath,
					PropEnum.contact,
			        PropEnum.owner,
			        PropEnum.contactEMail,
			        PropEnum.email,
					PropEnum.defaultDescription
				};

		// Results are sorted ascending by default name with base64 data encoding.
		// populateFeedFields reads only the first object.
		Sort[] sorts = new Sort[1];
		sorts[0] = new Sort();
		sorts[0].setOrder(OrderEnum.ascending);
		sorts[0].setPropName(PropEnum.defaultName);
		QueryOptions queryOptions = new QueryOptions();
		queryOptions.setDataEncoding(EncodingEnum.base64);
		
		BaseClass[] baseClasses = m_Connection.queryCM(m_ReportPath, sorts, propEnums, queryOptions);
		return populateFeedFields(webcontentRoot, feed, endpoint, baseClasses, propEnums);
    }        
	
	/**
	 * Populate the fields in the atom feed using the metadata of the baseClasses
	 * 
	 * @param webcontentRoot
	 * @param feed
	 * @param endpoint
	 * @param baseClasses
	 * 
	 * @return
	 */
	protected String populateFeedFields(String webcontentRoot, Element feed, String endpoint, BaseClass[] baseClasses, PropEnum[] propEnums)
		throws CCSGeneralException, CCSAuthenticationException
	{
		// Every field starts as an empty string, so the template is still filled when the query
		// returned no object. In that case only the author, location and localized titles carry
		// values.
		String reportTitle = "";
		String report_id = "";
		String report_update = "";
		String report_path = "";
		String reportStoreID = "";
		// The author stays the localized "NONE" text when the object has no owner or an empty
		// owner list.
		String no_author = CCLMessage.getResMessage("NONE", session.getUserJavaLocale());
		String authorsEmail = null;
		String description = null;
		String contactName = null;
		String contactEmail = null;
		
		// This is computed before the baseClasses check. The location and the fallback report ID
		// both come from this path even when no metadata was found.
		String ccsResourcePath = ContentProvider.convertSearchPathToResourcePath(m_ReportPath, m_Connection);
		// location is the ccsResourcePath with spaces around / changed with ">"
		String location = ccsResourcePath.replace("/", " > ");
				
		if (null == webcontentRoot)
		{
			// This is the default web content root used when the caller passes null.
			webcontentRoot = "/norbevia8";
		}
		
		if (baseClasses.length > 0)
		{
			// The owner and contact lookups reuse the same sort and query options as the report
			// query. propEnums is passed through as well, so those lookups also request email.
			Sort[] sorts = new Sort[1];
			sorts[0] = new Sort();
			sorts[0].setOrder(OrderEnum.ascending);
			sorts[0].setPropName(PropEnum.defaultName);
			QueryOptions queryOptions = new QueryOptions();
			queryOptions.setDataEncoding(EncodingEnum.base64);
			BaseClass[] acct = null;
			
			// Find the author's email address
			if (baseClasses[0].getOwner() != null)
			{
				if (baseClasses[0].getOwner().getValue() != null && baseClasses[0].getOwner().getValue().length > 0)
				{
					Account owner = (Account)baseClasses[0].getOwner().getValue()[0];
					// Only the first owner is looked up. If its account search finds nothing, the
					// author is shown as the unknown user, not as "NONE".
					acct = m_Connection.queryCM(owner.getSearchPath().getValue(), sorts, propEnums, queryOptions);
					if (acct != null && acct.length > 0)
					{
						no_author = acct[0].getDefaultName().getValue();
						authorsEmail = ((Account)acct[0]).getEmail().getValue();
					}
					else
					{
						no_author = CCLMessage.getResMessage("RDS_UNKNOWN_USER", session.getUserJavaLocale());
						authorsEmail = null;
					}
				}										
			}
			else
			{
				no_author = CCLMessage.getResMessage("NONE", session.getUserJavaLocale());
				authorsEmail = null;
			}
								
			reportTitle = baseClasses[0].getDefaultName().getValue();
			reportStoreID  = baseClasses[0].getStoreID().getValue().get_value();
			Calendar temp = baseClasses[0].getModificationTime().getValue();
			// The modification time is written in GMT in the form yyyy-MM-dd'T'HH:mm:ss with a
			// literal Z, as the Atom updated element expects.
			SimpleDateFormat d = new SimpleDateFormat();
			d.applyPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
			d.setTimeZone(TimeZone.getTimeZone("GMT"));
			String dateString = d.format(temp.getTime());
			report_update = dateString;
			report_path = baseClasses[0].getSearchPath().getValue();
			
			// BaseReport description and contact values
			if (baseClasses[0] instanceof com.norbevia.developer.schemas.bibus._3.BaseReport)
			{
				description = ((com.norbevia.developer.schemas.bibus._3.BaseReport)baseClasses[0]).getDefaultDescription().getValue();
				com.norbevia.developer.schemas.bibus._3.BaseReport baseReport = ((com.norbevia.developer.schemas.bibus._3.BaseReport)baseClasses[0]);
				// A contact account comes first. Failing that, the contact email string serves as
				// both name and email. Failing both, the name becomes the localized "NONE".
				if (baseReport.getContact() != null && baseReport.getContact().getValue() != null
					&& baseReport.getContact().getValue().length > 0)
				{
					acct = m_Connection.queryCM(baseReport.getContact().getValue()[0].getSearchPath().getValue(), sorts, propEnums, queryOptions);
					if (acct != null && acct.length > 0)
					{
						contactName = acct[0].getDefaultName().getValue();
						if (acct[0] instanceof Account)
						{
							contactEmail = ((Account)acct[0]).getEmail().getValue();
						}
					}
					else
					{
						contactName = CCLMessage.getResMessage("RDS_UNKNOWN_USER", session.getUserJavaLocale());
						contactEmail = null;
					}
				}
				else  if (baseReport.getContactEMail().getValue() != null)
				{
					contactName = baseReport.getContactEMail().getValue();
					contactEmail = baseReport.getContactEMail().getValue();
				}
				else
				{
					contactName = CCLMessage.getResMessage("NONE", session.getUserJavaLocale());
					contactEmail = null;
				}				
			}
			else if (baseClasses[0] instanceof com.norbevia.developer.schemas.bibus._3.Dashboard)
			{
				// This follows the BaseReport branch but has no final fallback. A dashboard with
				// neither contact nor contact email leaves contactName null, so the contributor
				// element is dropped. Any other object type leaves both description and contact
				// null.
				com.norbevia.developer.schemas.bibus._3.Dashboard dashboard = ((com.norbevia.developer.schemas.bibus._3.Dashboard)baseClasses[0]);
				description = dashboard.getDefaultDescription().getValue();
				if (dashboard.getContact() != null && dashboard.getContact().getValue() != null
					&& dashboard.getContact().getValue().length > 0)
				{
					acct = m_Connection.queryCM(dashboard.getContact().getValue()[0].getSearchPath().getValue(), sorts, propEnums, queryOptions);
					if (acct != null && acct.length > 0)
					{
						contactName = acct[0].getDefaultName().getValue();
						if (acct[0] instanceof Account)
						{
							contactEmail = ((Account)acct[0]).getEmail().getValue();
						}
					}
					else
					{
						contactName = CCLMessage.getResMessage("RDS_UNKNOWN_USER", session.getUserJavaLocale());
						contactEmail = null;
					}
				}
				else  if (dashboard.getContactEMail().getValue() != null)
				{
					contactName = dashboard.getContactEMail().getValue();
					contactEmail = dashboard.getContactEMail().getValue();
				}
			}
					
			String signature = "";
			
			if (report_path.startsWith("/"))
			{
				// The leading "/" is removed here, and this stripped form is what fills
				// @report_path@.
				report_path = report_path.substring(1, report_path.length());
			}
			
			String reportSignature = "report[@name='";
			// "report[@name='" is 14 characters long. For
			// "content/folder[@name='Sales']/report[@name='Q1']", startIndex lands on "Q1" and
			// endIndex on the final "']", so the signature is "Q1".
			int startIndex = report_path.indexOf(reportSignature) + reportSignature.length();
			int endIndex = report_path.lastIndexOf("']");

			report_id = "";
			if (startIndex < endIndex)
			{
				signature = report_path.substring(startIndex, endIndex);		
				int pathLocation = ccsResourcePath.lastIndexOf(signature);

				// pathLocation must be above 0, so a signature at the very start of the resource
				// path is not used. With resource path "Root/Sales/Q1", pathLocation is 11 and
				// report_id is IRIEncode("Root/Sales/") followed by encodeName("Q1").
				if (pathLocation > 0)
				{
					// Remove the signature from the path.
					String path = ccsResourcePath.substring(0, pathLocation);
					report_id = Utilities.IRIEncode(path, true) + CCSFormatter.encodeName(signature);
				}
			}
			
			// If no report signature was found or matched, the whole resource path is IRI-encoded
			// and used instead.
			if (report_id.length() == 0)
			{
				report_id = Utilities.IRIEncode(ccsResourcePath, true);					
			}

		}

		// The template comes from feed.asXML(), so every substituted value lands inside serialized
		// XML text.
		reportTitle = Utilities.escapeXML(reportTitle);
		// String.replace is literal, so the placeholders filled this way need no regex escaping.
		String reportXml = feed.asXML().replace("@report_title@", reportTitle).replace("@report_storeid@", reportStoreID);
		
		reportXml = reportXml.replace("@report_gateway@", endpoint).replace("@report_id@", report_id).replace("@report_updated@", report_update);

		reportXml = reportXml.replace("@webcontent_root@", webcontentRoot).replace("@report_path@", Utilities.escapeXML(report_path));

		reportXml = reportXml.replace("@header_title@", CCLMessage.getResMessage("HEADER_TITLE", session.getUserJavaLocale()));

		reportXml = reportXml.replace("@body_title@", CCLMessage.getResMessage("BODY_TITLE", session.getUserJavaLocale()));

		reportXml = reportXml.replace("@footer_title@", CCLMessage.getResMessage("FOOTER_TITLE", session.getUserJavaLocale()));
		
		reportXml = reportXml.replace("@report_author@", Utilities.escapeXML(no_author));
		
		reportXml = reportXml.replace("@report_location@", Utilities.escapeXML(location));

		// Request version V3 selects the "3" marker, the layoutData namespace and the "ReportData"
		// element name. Any other version, including null, gets an empty marker, the contentmodel
		// namespace and "output".
		reportXml = reportXml.replace("@requestversion@", (session.getRequestVersion() == Constants.RequestVersion.V3) ? "3" : "");
		reportXml = reportXml.replace("@extensionnamespace@", (session.getRequestVersion() == Constants.RequestVersion.V3) ? "http://www.ibm.com/xmlns/prod/norbevia/layoutData/201310" : "http://developer.norbevia.com/schemas/rds/contentmodel/1");
		reportXml = reportXml.replace("@output@", (session.getRequestVersion() == Constants.RequestVersion.V3) ? "ReportData" : "output");

		// Allow the email elements to be removed from the feed
		
		if (authorsEmail != null)
		{
			// escape illegal xml characters,  then escape regexp
			String email = Utilities.escapeRegExp (Utilities.escapeXML (authorsEmail));
			// replaceAll treats "$" and "\" in the replacement specially, so values are
			// XML-escaped first and regex-escaped last. @report_author_email@ receives a whole
			// atom:email element, while @report_owner_email@ receives the bare address.
			reportXml = reportXml.replaceAll("\\@report_author_email\\@", "<atom:email>" + email + "</atom:email>").replaceAll("\\@report_owner_email\\@", email);
		}
		else
		{
			// Without an email both placeholders are removed, so no empty atom:email element is
			// left in the feed.
			reportXml = reportXml.replaceAll("\\@report_author_email\\@", "").replaceAll("\\@report_owner_email\\@", "");
		}
		
		if (description != null)
		{
			description = Utilities.escapeRegExp (Utilities.escapeXML(description));
			// The same two-form substitution applies here: one placeholder gets an atom:summary
			// element, the other gets plain text.
			reportXml = reportXml.replaceAll("\\@report_description\\@", "<atom:summary>" + description + "</atom:summary>").replaceAll("\\@report_description_text\\@", description);
		}
		else
		{
			reportXml = reportXml.replaceAll("\\@report_description\\@", "").replaceAll("\\@report_description_text\\@", "");
		}
		
		if (contactName != null)
		{
			contactName = Utilities.escapeXML(contactName);
			reportXml = reportXml.replace("@report_contact_name@", contactName);
			StringBuffer sb = new StringBuffer();
			sb.append("<atom:contributor><atom:name>");
			sb.append(contactName);
			sb.append("</atom:name>");
			if (contactEmail != null)
			{
				contactEmail = Utilities.escapeXML(contactEmail);
				reportXml = reportXml.replace("@report_contact_email@", contactEmail);
				sb.append("<atom:email>");
				sb.append(contactEmail);
				sb.append("</atom:email>");
			}
			else
			{
				reportXml = reportXml.replace("@report_contact_email@", "");
			}
			sb.append("</atom:contributor>");
			// Only the finished contributor element is regex-escaped, because it goes through
			// replaceAll. The single fields above use literal replace and need XML escaping only.
			reportXml = reportXml.replaceAll("\\@report_contributor\\@", Utilities.escapeRegExp (sb.toString()));
		}
		else
		{
			reportXml = reportXml.replaceAll("\\@report_contributor\\@", "");
			reportXml = reportXml.replace("@report_contact_name@", "");			
		}
		
		return reportXml;
	}

	/*
	 * Fetch the root name from the search path
	 */
	private static String getRootName(String searchPath, Norbevia8Connector c8conn)
		throws CCSGeneralException, CCSAuthenticationException
	{
		// A path starting with "/" splits into an empty first element, so the root is the second
		// element. For example, "/content/folder[@name='A']" gives "content".
		String[] paths = searchPath.split("/");
		String ccsRoot = paths[0];
		if (searchPath.startsWith("/"))
		{
			ccsRoot = paths[1];
		}
		
		// short circuit if we are using CAMIDs to build the path
		if (ccsRoot.startsWith("CAMID"))
		{
			// A CAMID root is returned as it stands, with no content store query.
			return ccsRoot;
		}
		
		PropEnum[] properties = {
				PropEnum.defaultName
        };
		// The root step is queried as a search path and replaced by its display name. If nothing
		// is found the root becomes an empty string, and the resource path then starts with "/",
		// e.g. "/Sales/Q1".
		BaseClass[] bases = c8conn.queryCM(ccsRoot, properties);
		if (bases.length > 0)
		{
			ccsRoot = bases[0].getDefaultName().getValue();
		}
		else
		{
			ccsRoot = "";
		}
		return ccsRoot;
	}
	
	/**
	 * Convert search path (with or without CAMIDs) to standard resource path
	 * 
	 * @param searchPath
	 * @param c8conn
	 * @return
	 */
	static public String convertSearchPathToResourcePath(String searchPath, Norbevia8Connector c8conn)
		throws CCSGeneralException, CCSAuthenticationException
	{
		// Check for a storeID
		if (searchPath.startsWith("storeID")) {
          	// A storeID path is first resolved to its full search path. If the query finds
          	// nothing, the storeID path is kept and converted unchanged.
          	String camID = searchPath;
          	
			PropEnum[] properties = {
					PropEnum.searchPath
	        };
			BaseClass[] bases = c8conn.queryCM(camID, properties);
			if (bases != null && bases.length > 0)
			{
			    searchPath = bases[0].getSearchPath().getValue();
			}
		}
		return doConversion(searchPath, getRootName(searchPath, c8conn));
	}
	
	/*
	 * Pull each [@name=...] value out of the search path and join them with "/" after the root name.
	 * A first name that repeats the root name is skipped.
	 */
	static String doConversion(String searchPath, String ccsRoot)
	{
		
		// Builds a resource path from the root name followed by each [@name=...] value in order.
		// For example, doConversion("/content/folder[@name='Sales']/report[@name='Q1']", "Root")
		// gives "Root/Sales/Q1". Steps with no name predicate, such as "/content", add nothing.
		StringBuffer sb = new StringBuffer();
		sb.append(ccsRoot);
		
		// Only a name found by the very first search (searchStart 0) is compared with the root
		// name. Later names that equal the root are kept.
		int lastIndex = 0;
		int index = -1;

		while (lastIndex < searchPath.length())
		{
			int searchStart = lastIndex;
			index = searchPath.indexOf(PATH_PREFIX, lastIndex);
			if (-1 == index) break;

			// The character right after "[@name=" is taken as the quote, so single- and
			// double-quoted names both work. The name runs up to the next occurrence of that same
			// character, which is why convertResourcePathtoSearchPath wraps names holding a single
			// quote in double quotes.
			char delim = searchPath.charAt(index + PATH_PREFIX.length());

			int currIndex = index + PATH_PREFIX.length() + 1;
			// lastIndex now points at the closing quote, so the next PATH_PREFIX search starts
			// after this name. A skipped root name still advances the loop this way.
			lastIndex = searchPath.indexOf(delim, currIndex);
			String resourceName = searchPath.substring(currIndex, lastIndex);
			// Skip the first name when it is the same as the root name
			if (searchStart == 0 && resourceName.equalsIgnoreCase(ccsRoot)) continue;

	        // A name holding "/" or "?" is encoded so it stays one segment of the resource path.
	        // convertResourcePathtoSearchPath splits on "/" before decoding, so the encoded name
	        // comes back whole.
	        sb.append("/");
	        // Need to encode resource name, as we do when generating the search path
	        if (resourceName.contains("/") || resourceName.contains("?"))
	        {
                resourceName = CCSFormatter.encodeName(resourceName);
	        }
			sb.append(resourceName);
		}

		return sb.toString();
	}	
	
	/**
	 * Convert resource path to search path
	 * 
	 * @param resourcePath
	 * @return
	 */
	static public String convertResourcePathtoSearchPath(String resourcePath, boolean decode)
	{
		String[] resourceParts = resourcePath.split("/");
		// Determine the quote we're going to use
		char quote = '\'';
		// Check to see if we have any occurrences of the preferred single quote character
		if (resourcePath.indexOf(quote) != -1)
		{
			// Use the next best thing
			quote = '"';
		}
	
		// The quote is chosen once for the whole path. If any part holds a single quote, every
		// part is wrapped in double quotes.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < resourceParts.length; i++)
		{
			// Retrieve the value
			String searchPath = decode ? CCSFormatter.decodeName(resourceParts[i]) : resourceParts[i];

			// check for CAMIDs, we need to leave them untouched
			if (searchPath.startsWith("CAMID"))
			{
				// No "/" is inserted before a CAMID part, so it is joined directly to whatever
				// text precedes it.
				sb.append(searchPath);
			}
			else if (searchPath.length() != 0)
			{
				sb.append("/*");
				sb.append("[@name=");
				sb.append(quote);
				sb.append(searchPath);
				sb.append(quote);
				sb.append("]");
			}
		}
		
		return sb.toString();
	}
		
    /**
     * Retrieve the report name from the content store
     *
     * @return report name
     * @throws CCSAuthenticationException
     * @throws CCSGeneralException
     */
	public String getReportName()
	throws CCSAuthenticationException, CCSGeneralException
	{
		PropEnum[] pes = new PropEnum[1];
		pes[0] = PropEnum.defaultName;
		// Only the first result is read, and null is returned when nothing exists at m_ReportPath.
		BaseClass[] bcArray = m_Connection.queryCM(m_ReportPath, pes);
		String sName;
		if( bcArray.length > 0 )
			sName = bcArray[0].getDefaultName().getValue();
		else
			sName = null;
		return sName;
	}
	
	public class PromptStruct
	{
		private String m_url;
		private String m_id;
		
		public PromptStruct(String url, String id)
		{
			m_url = url;
			m_id = id;
		}
		
		public String getURL()
		{
			return m_url;
		}
		
		public String getID()
		{
			return m_id;
		}
	}
	
	public PromptStruct getPromptPage(String promptURL, PromptValue[] prompts)
	throws CCSGeneralException, CCSAuthenticationException
	{
		// Each call registers a new prompt ID in the connection's prompt answers cache.
		String promptID = m_Connection.promptAnswersCache().newPrompt();
		// The query string is appended with "?", so promptURL must not already carry a query of
		// its own.
		promptURL += "?b_action=xts.run&m=portal/close.xts";
		return new PromptStruct(promptURL, promptID);		
	}
	
    /**
     * Retrieve the report viewer URL
     * 
     * @param cid 
     * @return viewer URL
     * @throws CCSAuthenticationException
     * @throws CCSGeneralException
     */
	abstract public String getViewerURL(String cid)
	throws CCSGeneralException, CCSAuthenticationException;
    	
	/**
	 * Restore a conversation
	 * 
	 * @param conv
	 * @return
	 * @throws CCSGeneralException
	 * @throws CCSAuthenticationException
	 * @throws CCSPromptException 
	 */
	abstract public Conversation restoreConversation(Conversation conv)
		throws CCSGeneralException, CCSAuthenticationException, CCSPromptException;

	
	  /**
     * Return the context information for the given drill information
     * 
     * @param conv
     * @param drillSpecs drill specifications
     * @return context list
     * @throws CCSGeneralException 
     * @throws CCSAuthenticationException 
     * @throws CCSPromptException 
     */
    public ContextList getContextList(Conversation conv, String[] drillSpecs)
	throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
	{
		throw new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", HttpURLConnection.HTTP_BAD_REQUEST);		
	}	

	/**
     * Returns the metadata info that maps data item names to their labels 
     * 
     *@param conv
     * @return MetadataMap
     * @throws CCSGeneralException 
     * @throws CCSAuthenticationException 
     * @throws CCSPromptException 
     */
    public MetadataMap getMetaDataMap(Conversation conv)
    throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
    {
    	throw new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", HttpURLConnection.HTTP_BAD_REQUEST);
    }
	
    /**
	 * Retrieve the report storeID (only available for content store reports)
	 *
	 * @return storeID
	 * @throws CCSAuthenticationException
	 * @throws CCSGeneralException
	 */
	public String getStoreID()
	throws CCSAuthenticationException, CCSGeneralException
	{
		PropEnum[] pes = new PropEnum[1];
		pes[0] = PropEnum.storeID;
		// As with getReportName, only the first result is read, and null is returned when nothing
		// is found.
		BaseClass[] bcArray = m_Connection.queryCM(m_ReportPath, pes);
		String sName;
		if( bcArray.length > 0 )
			sName = bcArray[0].getStoreID().getValue().get_value();
		else
			sName = null;
		return sName;
	}
	
	/**
	 * Returns the ContextData for the specified RDS Conversation and URI (link)
	 * 
	 * @param Conversation conv, String link
	 * @return ContextData
	 * @throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
	 */
	public ContextData getDataContext(Conversation conv,String link)
	throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
	{
		throw new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", HttpURLConnection.HTTP_BAD_REQUEST);		
	}

	public Element collectPrompts(Conversation conv)
	throws CCSGeneralException, CCSAuthenticationException
	{
		Constants.RequestVersion requestVersion = getRequestVersion();
		// Returns an empty ldx:document element. The namespace URI depends on whether the request
		// version is V3.
		Element olddoc = DocumentHelper.createElement(new QName("document", new Namespace("ldx", requestVersion == Constants.RequestVersion.V3 ? "http://www.ibm.com/xmlns/prod/norbevia/layoutData/201310" : "http://www.ibm.com/xmlns/prod/norbevia/layoutData/200904" )));

		return olddoc;
	}

	
	public Element promptForward(Conversation conv, PromptValue[] prompts) 
	throws CCSGeneralException, CCSAuthenticationException
	{
		throw new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", HttpURLConnection.HTTP_BAD_REQUEST);		
	}


	public void runForward(Conversation conv, PromptValue[] answers) 
	throws CCSGeneralException, CCSAuthenticationException
	{
		throw new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", HttpURLConnection.HTTP_BAD_REQUEST);		
	}


	public Element promptBack(Conversation conv, PromptValue[] answers) 
	throws CCSGeneralException, CCSAuthenticationException
	{
		throw new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", HttpURLConnection.HTTP_BAD_REQUEST);		
	}
	
	/**
	 * Set the report to the first page
	 * 
	 * @param conv
	 * @throws CCSGeneralException
	 * @throws CCSAuthenticationException
	 * @throws CCSPromptException
	 */
	public Conversation firstPage(Conversation conv)
	throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
	{
		throw new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", HttpURLConnection.HTTP_BAD_REQUEST);
	}
	
	/**
	 * Set the report to the next page
	 * 
	 * @param conv
	 * @throws CCSGeneralException
	 * @throws CCSAuthenticationException
	 * @throws CCSPromptException
	 */
	public Conversation nextPage(Conversation conv)
	throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
	{
		throw new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", HttpURLConnection.HTTP_BAD_REQUEST);
	}
	
	/**
	 * Set the report to the previous page
	 * 
	 * @param conv
	 * @throws CCSGeneralException
	 * @throws CCSAuthenticationException
	 * @throws CCSPromptException
	 */
	public Conversation previousPage(Conversation conv)
	throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
	{
		throw new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", HttpURLConnection.HTTP_BAD_REQUEST);
	}
	
	/**
	 * Set the report to the last page
	 * 
	 * @param conv
	 * @throws CCSGeneralException
	 * @throws CCSAuthenticationException
	 * @throws CCSPromptException
	 */
	public Conversation lastPage(Conversation conv)
	throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
	{
		throw new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", HttpURLConnection.HTTP_BAD_REQUEST);
	}

	/**
	 * Obtain the saved output from the 8 content store
	 * 
	 * @param format
	 * @param burstID
	 * @param burstKey
	 * @return
	 * @throws CCSGeneralException
	 * @throws CCSAuthenticationException
	 */
	public String getSavedOutput(String format, String burstID, String burstKey)
    throws CCSGeneralException, CCSAuthenticationException
    {
		throw new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", HttpURLConnection.HTTP_BAD_REQUEST);
    }
	
	/**
	 * Returns the storeID of the saved output from which the report was created.
	 * 
	 * @param format
	 * @param burstID
	 * @param burstKey
	 */
	public String getSavedOutputStoreID(String format, String burstID, String burstKey)
	    throws CCSGeneralException, CCSAuthenticationException
    {
		throw new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", HttpURLConnection.HTTP_BAD_REQUEST);
    }
	
	public void setDowngrade(com.ibm.norbevia.ccs.internal.utility.Constants.Compatibility compatability)
	{
		m_Compatability = compatability;
	}

    public String getReportOutputContentType(String optFormat)
    {
        return "";
    }
	
	/**
	 * Returns supported output formats for the current report
	 * 
	 * @return list of formats
	 */
	public String[] getSupportedOutputFormats() throws CCSGeneralException, CCSAuthenticationException
	{
		// With no override, no output formats are reported.
		return new String[0];
	}
	
	/**
	 * Returns supported output formats for the current report based on capabilities
	 * 
	 * @param capabilities
	 * @return list of formats
	 */
	public String[] getSupportedOutputFormats(HashSet<String> capabilities)
	{
		return new String[0];
	}
	
	/**
	 * Returns user system capabilities for the current report
	 * 
	 * @return capabilities
	 */
	public HashSet<String> getUserCapabilities() throws CCSGeneralException, CCSAuthenticationException
	{
		return new HashSet<String>();
	}
	
	/**
	 * Logs a DATASIZE_ERROR message built from the configured data limit and the row count. Any
	 * exception is swallowed, so logging never fails the caller.
	 */
	public static void logGovernorErrorDetails(Long rowcount, String saveOutputFormat, String InputID){
		try 
		{
			String[] options = new String[2];
			options[0] = Long.toString(ConfigMgr.getInstance().getDataLimit());
			// A null, zero or negative row count is reported as "undetermined".
			if( rowcount != null && rowcount > 0 )
				options[1] = Long.toString(rowcount);
			else
				options[1] = "undetermined";
			CCSGeneralException e = new CCSGeneralException( "DATASIZE_ERROR", options, HttpURLConnection.HTTP_BAD_REQUEST );
			CCSLogger.getInstance().logRuntimeErrorMessage(e.getServerLocaleMessage(), null, saveOutputFormat, InputID, "");
		}catch(Exception e){}
	}
	
	public abstract BiBusHeader getBiBusHeader();
	
	/**
	 * Returns the URL to the Gateway
	 * 
	 * @param conv - the conversation object that determines whether to use VirtualURI or Gateway root and endpoint
	 * @return the absolute Gateway URI or generated dispatcher based pathInfo URL
	 */
	protected String getGatewayURL(Conversation conv)
	{
		// Both conversation properties default to false when they are absent.
		String gatewayURL = null;
				
		// Should we produce an absolute or relative gateway URL for the viewer?
		boolean useGatewayURI = Utilities.parseOptionalObjectBoolean(conv.getProperty("useGatewayURI"), false);
		
		// Whether to generate a relative URL rather than an absolute one
		boolean generateRelativeURL = Utilities.parseOptionalObjectBoolean(conv.getProperty("GENERATE_RELATIVE_URL"), false);
					
		CCSSession ccsSession = null;
		ccsSession = this.getSession();
		if (ccsSession == null) // without a session fall back to the configured gateway
		{
			gatewayURL = ConfigMgr.getInstance().getNorbeviaGateway();
		}
		else 
		{  
			gatewayURL = ccsSession.getGatewayURL(generateRelativeURL, useGatewayURI);
		}
		return gatewayURL;
	}
	
	protected Constants.RequestVersion getRequestVersion()
	{
		if (this.session != null)
		{
			return this.session.getRequestVersion();
		}
		
		// With no session this returns null, and every V3 comparison then takes the non-V3 branch.
		return null;
	}
	
	// Creates a dummy content provider for test runs
	private static ContentProvider getTestProvider(String searchPath, Norbevia8Connector c8conn, Cookie[] cookies)
		throws CCSGeneralException
	{
		ContentProvider provider = null;
		try
		{
			Class<?> initServiceClass = null;

			// PowerPlay 8 reports get the PowerPlay 8 dummy provider, everything else the Norbevia 8 one
			if (searchPath.indexOf("powerPlay8Report") > -1)
				initServiceClass = Class.forName("com.norbevia.ccs.content.DummyPP8ContentProvider"); 
			else
				initServiceClass = Class.forName("com.norbevia.ccs.content.DummyC8ContentProvider");

			// Only the PP8 dummy takes cookies. Each constructor signature must match exactly, or
			// the lookup fails with NoSuchMethodException.
			if (initServiceClass.getName().contains("DummyPP8ContentProvider"))
			{
				provider = ((ContentProvider)initServiceClass.getDeclaredConstructor(
						new Class[] { String.class, Norbevia8Connector.class, Cookie[].class }).newInstance(
									new Object[] { searchPath, c8conn, cookies }));
			}
			else
			{
				provider = ((ContentProvider)initServiceClass.getDeclaredConstructor(
						new Class[] { String.class, Norbevia8Connector.class }).newInstance(
									new Object[] { searchPath, c8conn }));				
			}
		}
		catch (ClassNotFoundException cnfex)
		{
			// Every reflection failure is reported as CLASSLOAD_ERROR with HTTP 404.
			throw new CCSGeneralException("CLASSLOAD_ERROR", cnfex, HttpURLConnection.HTTP_NOT_FOUND);
		}
		catch (NoSuchMethodException e)
		{
			throw new CCSGeneralException("CLASSLOAD_ERROR", e, HttpURLConnection.HTTP_NOT_FOUND);
		}
		catch (SecurityException e)
		{
			throw new CCSGeneralException("CLASSLOAD_ERROR", e, HttpURLConnection.HTTP_NOT_FOUND);
		}
		catch (InstantiationException e)
		{
			throw new CCSGeneralException("CLASSLOAD_ERROR", e, HttpURLConnection.HTTP_NOT_FOUND);
		}
		catch (IllegalAccessException e)
		{
			throw new CCSGeneralException("CLASSLOAD_ERROR", e, HttpURLConnection.HTTP_NOT_FOUND);
		}
		catch (IllegalArgumentException e)
		{
			throw new CCSGeneralException("CLASSLOAD_ERROR", e, HttpURLConnection.HTTP_NOT_FOUND);
		}
		catch (InvocationTargetException e)
		{
			throw new CCSGeneralException("CLASSLOAD_ERROR", e, HttpURLConnection.HTTP_NOT_FOUND);
		}
		return provider;
	}
	
	/*
	 * static method to return correct implementation of base class
	 */
	public static ContentProvider getProvider(String searchPath, Norbevia8Connector c8conn, Cookie[] cookies, CCSSession session)
		throws CCSGeneralException, CCSAuthenticationException
	{

		Object provider = null;
		
		// A path starting with "metrics(" goes straight to the metrics provider, with no report
		// type check.
		if (searchPath.startsWith("metrics("))
		{
			provider = new MetricsManagerContentProvider(searchPath, c8conn, cookies);
		}
		else 
		{
			// The type check can return a rewritten search path. That path, not the caller's, is
			// the one given to the provider.
			Norbevia8Connector.CheckReportTypeResult checkReportTypeResult = c8conn.checkReportType(searchPath);
			if (checkReportTypeResult != null)
			{
				searchPath = checkReportTypeResult.getSearchPath();
				// session must not be null on this branch, because the routing server group is
				// stored on it before any provider is built.
				session.setRoutingServerGroup(checkReportTypeResult.getRoutingSG());
			
				// Class objects are compared with ==, so only exact classes match. Any other type
				// falls through to Norbevia8ContentProvider.
				if (checkReportTypeResult.getBaseClass() == PowerPlayReport.class)
				{
					provider = new PowerPlayContentProvider(checkReportTypeResult.getPPGateway(), searchPath, c8conn, cookies);
				}
				else if (checkReportTypeResult.getBaseClass() == PowerPlay8Report.class)
				{
					provider = new PowerPlay8ContentProvider(searchPath, c8conn, cookies);
				}
				else if (checkReportTypeResult.getBaseClass() == Dashboard.class)
				{
					com.norbevia.ccs.dashboard.Dashboard dashboard = new com.norbevia.ccs.dashboard.Dashboard(searchPath, c8conn, cookies, session);
					provider = new DashboardContentProvider(searchPath, c8conn, dashboard);
				}
				else
				{
					provider = new Norbevia8ContentProvider(searchPath, c8conn);
				}				
			}
			else
			{
				// An unrecognized report type is an error unless the "ccstestrun" system property
				// is set. When it is set, a dummy provider is loaded by class name.
				if (System.getProperty("ccstestrun") != null)
				{
					ContentProvider testProvider = getTestProvider(searchPath, c8conn, cookies);
					testProvider.setSession(session);
					return testProvider;
				}
				else
				{					
					throw new CCSGeneralException("DISCOVER_ERROR", HttpURLConnection.HTTP_NOT_FOUND);
				}
			}
		}

		// Every provider returned from here carries the caller's session, which getGatewayURL and
		// getRequestVersion rely on.
		ContentProvider p = (ContentProvider)provider;
		p.setSession(session);		
		return p;
	}
}
