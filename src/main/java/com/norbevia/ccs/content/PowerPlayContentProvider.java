package com.norbevia.ccs.content;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.CryptoHttpClient;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSGovernorException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.service.BaseRDSSession;
import com.norbevia.ccs.service.CCSLogger;
import com.norbevia.ccs.service.Norbevia8Connector;
import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.service.GovernedInputStream;
import com.norbevia.ccs.service.ManagedAttachment;
import com.norbevia.ccs.service.PPInputStream;
import com.norbevia.ccs.service.Transform;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.RoutingInfo;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.methods.GetMethod;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;
import org.jaxen.SimpleNamespaceContext;

/**
 * Handles the ReportDataService requests for PowerPlay Reports. This class connects to PP Reports
 * via URL on the PowerPlay gateway to get the data.
 */
public class PowerPlayContentProvider extends ContentProvider {
	protected String									m_PPGateway    = null;
	protected String									m_SavedXML     = null;
	protected static HashMap							m_ChartTransforms;

	// Request Urls
	protected static final String						RAWXML_PP_REQUEST		= "&DC=Q&cnct=24&xml";
	protected static final String						FMTXML_PP_REQUEST		= "&cnct=22&xml";

	// These are the same for all PowerPlay requests, so they are created only once
	protected static Transform							DataTransform          = null;
	protected static Transform							MetaTransform          = null;
	protected static Transform							ChartMetaTransform     = null;
	// Transforms for the Atom Feed results.
	protected static Transform							AtomTransform			= null;
	protected static Transform							AtomChartTransform		= null;
	// Static Data
	protected static List								StaticStyles			= null; 	// /rdsCM:document/rdsCM:styleGroup
	protected static Element							StaticLayout			= null;

	protected String									m_Locale               = null;
	protected RDSSchema									m_Schema               = null;

	protected Cookie[]									cookies                = null;

	protected static Object								mutex				   = null;

	PowerPlayContentProvider(String gateway, String path, Norbevia8Connector conn, Cookie[] cookies)
	{
		// Must run before the init methods below, because they all synchronize on the shared mutex
		// and synchronizing on a null reference throws NullPointerException.
		createMutex();
		m_PPGateway = gateway;
		m_ReportPath = path;
		m_Schema = RDSSchema.getInstance(Constants.NamespaceVersion.V2);
		m_Connection = conn;
		initTransforms(gateway);
		initStaticStyles();
		initStaticLayout();
		this.cookies = cookies;

		// On failure m_Locale stays null, so the request URLs carry no LO parameter.
		try {
			m_Locale = conn.getLocale();
		} catch (CCSGeneralException e) {
			// Ignore the exception, just catch.
		}
	}
	
	/**
	 * Creates a single instance of the mutex object. 
	 * Using a single synchronizing mutex object to ensure thread
	 * safety on initialization of the static variables.
	 */
	private static synchronized void createMutex()
	{
		// static synchronized locks the class, so concurrent constructors create exactly one
		// shared mutex.
		if (mutex == null)
			mutex = new Object();
	}

	/**
	 * Initialize the transform objects used to convert the data. These are created statically (one
	 * copy for all PowerPlay Requests using the Provider).
	 * 
	 * @param gateway
	 */
	protected void initTransforms(String gateway) 
	{
		// Every static is created at most once. Each null check and assignment happens under the
		// shared mutex.
		synchronized(mutex)
		{
			if (null == DataTransform) {
				// The same stylesheet produces data or metadata depending on the transformData
				// parameter.
				String paramNames[] = { "transformData" };
				String paramValues[] = { "true" };
				DataTransform = new Transform(ConfigMgr.getInstance().getFileStream("/xslt/ppes/pptrans.xsl"), paramNames, paramValues);
			}
	
			if (null == MetaTransform) {
				String paramNames[] = { "transformData" };
				String paramValues[] = { "false" };
				MetaTransform = new Transform(ConfigMgr.getInstance().getFileStream("/xslt/ppes/pptrans.xsl"), paramNames, paramValues);
			}
			
			// Atom Transformations
			if (null == AtomTransform)
				AtomTransform = new Transform(ConfigMgr.getInstance().getFileStream("/xslt/ppes/pp2atom.xsl"));
			if (null == AtomChartTransform)
				AtomChartTransform = new Transform(ConfigMgr.getInstance().getFileStream("/xslt/ppes/pp2atom_chart.xsl"));
	
			// PowerPlay Charts transformations
			if (null == ChartMetaTransform) {
				String paramNames[] = { "transformData" };
				String paramValues[] = { "false" };
				ChartMetaTransform = new Transform(ConfigMgr.getInstance().getFileStream("/xslt/ppes/ppchartrans.xsl"), paramNames, paramValues);
			}
			// Chart data transforms are cached per gateway string, because the gateway and the
			// Norbevia gateway are baked into each transform as stylesheet parameters. Each distinct
			// gateway adds one entry to this static map, and entries are never removed.
			if (m_ChartTransforms == null) {
				m_ChartTransforms = new HashMap<String, Transform>();
			}
			if (m_ChartTransforms.get(gateway) == null) {
				String paramNames[] = { "transformData", "gateway", "cogGateway" };
				String paramValues[] = { "true", gateway, ConfigMgr.getInstance().getNorbeviaGateway() };
	
				m_ChartTransforms.put(gateway, new Transform(ConfigMgr.getInstance().getFileStream("/xslt/ppes/ppchartrans.xsl"), paramNames, paramValues));
			}
		}
	}
	
	// This metadata is the same for all PowerPlay reports.
	protected void initStaticStyles() 
	{
		synchronized(mutex)
		{
			// On a parse failure StaticStyles stays null. processStyles then adds no static style
			// groups, and the next instance tries parsing again.
			if (null == StaticStyles) {
				SAXReader parser = new SAXReader();
				Document metaData = null;
				try {
					metaData = parser.read(ConfigMgr.getInstance().getFileStream("/xslt/ppes/ppstaticstyles.xml"));
					SimpleNamespaceContext context = getNamespaceContext();
	
					XPath pathExpr = metaData.createXPath("/rdsCM:document/rdsCM:styleGroup");
					pathExpr.setNamespaceContext(context);
					StaticStyles = pathExpr.selectNodes(metaData);
				} catch (DocumentException e) {
					// Left unset if the file can't be parsed.
					CCSLogger.getInstance().logRuntimeErrorMessage(e.getLocalizedMessage(), null, null, null,
							Arrays.toString(e.getStackTrace()));
				}
			}
		}
	}
	
	// This metadata is the same for all PowerPlay reports.
	protected void initStaticLayout() 
	{
		synchronized(mutex)
		{
			if (null == StaticLayout) {
				SAXReader parser = new SAXReader();
				Document metaData = null;
				try {
					metaData = parser.read(ConfigMgr.getInstance().getFileStream("/xslt/ppes/ppstaticlayout.xml"));
					StaticLayout = metaData.getRootElement();
					// Detached so the root can later be cloned into other documents. dom4j refuses
					// to add a node that still has a parent.
					StaticLayout.detach();
				} catch (DocumentException e) {
					// Left unset if the file can't be parsed.
				}
			}
		}
	}

	/**
	 * Validates the http call for various error conditions and returns an InputStream to read the
	 * contents.
	 * 
	 * @param method
	 * @return a governed stream over the response body
	 * @throws CCSGeneralException
	 * @throws CCSGovernorException
	 * @throws IOException
	 */
	protected InputStream getResponseStream(GetMethod method) throws CCSGeneralException, CCSGovernorException, IOException {
		// If PP didn't send us an actual exception then results are in HTML,
		if (method.getResponseHeader("Content-Type").getValue().equalsIgnoreCase("text/html")) {
			// A text/html response is treated as an error page rather than XML.
			throw new CCSGeneralException("PPRESP_ERROR", new String[] { m_ReportPath }, 500);
		}

		// Handle data limit as appropriate.
		if (null != method.getResponseHeader("Content-Length")) {
			// An oversized response is rejected from its declared length before any body is read.
			// Without Content-Length, the GovernedInputStream below enforces the same limit while
			// reading.
			long fileSize = Long.parseLong(method.getResponseHeader("Content-Length").getValue());
			if (fileSize > ConfigMgr.getInstance().getDataLimit()) {
				// The connection is released before throwing, because the caller never receives
				// the method and so cannot release it.
				method.releaseConnection();
				ContentProvider.logGovernorErrorDetails(fileSize, null, null);
				throw new CCSGovernorException("GOVERNOR_ERROR", new String[] { m_ReportPath });
			}
		}

		// Finally return the stream to read from
		return (new GovernedInputStream(m_ReportPath, ConfigMgr.getInstance().getDataLimit(),
				method.getResponseBodyAsStream()));
	}

	/**
	 * Worked example: mapping M, routing group G and path "/content/a b" give
	 * "M?ppes_routingsg=G&crnobj=%2Fcontent%2Fa+b&DC=Q&cnct=24&xml&LO=en-us". URLEncoder turns "/"
	 * into %2F and spaces into "+".
	 */
	protected String buildDataURL() throws UnsupportedEncodingException {
		String dataURL = buildGatewayURL() + RAWXML_PP_REQUEST;

		// A null or empty locale leaves out the LO parameter entirely, rather than sending an
		// empty value.
		if (m_Locale != null && !m_Locale.equals("")) {
			dataURL += "&LO=" + URLEncoder.encode(m_Locale, "UTF-8");
		}
		return dataURL;
	}

	protected String buildGatewayURL() throws UnsupportedEncodingException {
		String gatewayMapping = ConfigMgr.getInstance().getPPMapping(m_PPGateway);
		StringBuffer sb = new StringBuffer(gatewayMapping);
		// The "?" is always added. The routing parameter ends with "&" so that crnobj can always
		// follow it directly.
		sb.append("?");

		String rsg = getRoutingServerGroup();
		if (!Utilities.isNullOrEmpty(rsg)) {
			sb.append("ppes_routingsg=");
			sb.append(URLEncoder.encode(rsg, "UTF-8"));
			sb.append("&");
		}

		sb.append("crnobj=");
		sb.append(URLEncoder.encode(m_ReportPath, "UTF-8"));

		return (sb.toString());
	}

	protected String buildChartURL() throws UnsupportedEncodingException {
		String chartURL = buildGatewayURL() + FMTXML_PP_REQUEST;

		if (m_Locale != null && !m_Locale.equals("")) {
			chartURL += "&LO=" + URLEncoder.encode(m_Locale, "UTF-8");
		}
		return chartURL;
	}

	protected Element generateDataXML(boolean isMetaData, GetMethod method) throws CCSGovernorException,
			CCSGeneralException, IOException {
		// Transform output goes under a throwaway tempRoot. The page is then moved into doc, whose
		// root is the returned document element. processExceptionStyles reaches the document
		// through that element, so it must stay the root.
		Document cleanDoc = DocumentHelper.createDocument();
		Document doc = DocumentHelper.createDocument();
		Element root = cleanDoc.addElement("tempRoot");
		Element documentElement = null;
		Element dataElement = null;
		XPath pathExpr = null;
		Element pageElement = null;
		String documentNamespace = "";
		SimpleNamespaceContext context = getNamespaceContext();

		if (isMetaData) {
			MetaTransform.convertToCCS(new PPInputStream(m_ReportPath, ConfigMgr.getInstance().getDataLimit(),
					getResponseStream(method)), root);
			// Released only after convertToCCS has consumed the whole response body.
			method.releaseConnection();

			documentNamespace = "rds";
			// The metadata document uses the rds namespace, and its id uses ldx. The page sits
			// directly under document. The data branch instead nests the page under rdsCM:pages.
			documentElement = doc.addElement(new QName("document", new Namespace(documentNamespace,
					"http://developer.norbevia.com/schemas/rds/types/2")));
			Element documentID = documentElement.addElement(new QName("id",
				new Namespace("ldx", "http://www.ibm.com/xmlns/prod/norbevia/layoutData/200904")));
			documentID.setText("1");

			// Prefixes in these XPath strings resolve through getNamespaceContext, not through the
			// document's own prefixes. The "rds" and "rdsCM" here must match the bindings there.
			// If no page is found, the document is returned without one and no error is raised.
			pathExpr = cleanDoc.createXPath("/tempRoot/rds:page");
			pathExpr.setNamespaceContext(context);
			pageElement = (Element) pathExpr.selectSingleNode(cleanDoc);

			if (pageElement != null) {
				pageElement.detach();
				documentElement.add(pageElement);
			}
		} else {
			DataTransform.convertToCCS(new PPInputStream(m_ReportPath, ConfigMgr.getInstance().getDataLimit(),
					getResponseStream(method)), root);
			method.releaseConnection();

			documentNamespace = "rdsCM";
			pathExpr = cleanDoc.createXPath("/tempRoot/rdsCM:page");
			pathExpr.setNamespaceContext(context);
			pageElement = (Element) pathExpr.selectSingleNode(cleanDoc);

			documentElement = doc.addElement(new QName("document", new Namespace(documentNamespace,
					"http://www.ibm.com/xmlns/prod/norbevia/layoutData/200904")));
			Element documentID = documentElement.addElement(new QName("id",
					new Namespace(documentNamespace, "http://www.ibm.com/xmlns/prod/norbevia/layoutData/200904")));
			documentID.setText("1");

			dataElement = documentElement.addElement(new QName("pages", 
					new Namespace(documentNamespace, "http://www.ibm.com/xmlns/prod/norbevia/layoutData/200904")));

			if (pageElement != null) {
				pageElement.detach();
				dataElement.add(pageElement);
			}
		}

		return (documentElement);
	}
	
	/**
	 * Internal method to retrieve SimpleNamespaceContext with layoutData and rds namespaces
	 * @return the namespace context
	 */
	protected SimpleNamespaceContext getNamespaceContext()
	{
		SimpleNamespaceContext context = new SimpleNamespaceContext();
		context.addNamespace("rds", "http://developer.norbevia.com/schemas/rds/types/2");
		context.addNamespace("rdsCM", "http://www.ibm.com/xmlns/prod/norbevia/layoutData/200904");
		return context;
	}

	protected void generateChartXML(boolean isMetaData, GetMethod method, Element documentElement)
			throws CCSGovernorException, CCSGeneralException, IOException {
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("temp");
		SimpleNamespaceContext context = getNamespaceContext();

		if (isMetaData) {
			ChartMetaTransform.convertToCCS(new PPInputStream(m_ReportPath, ConfigMgr.getInstance()
					.getDataLimit(), getResponseStream(method)), root);

			XPath pathExpr = doc.createXPath("/temp/rds:page");
			pathExpr.setNamespaceContext(context);
			Element pageElement = (Element) pathExpr.selectSingleNode(doc);

			if (pageElement != null) {
				pageElement.detach();
				documentElement.add(pageElement);
			}
		} else {
			// Looked up by the same gateway string the constructor passed to initTransforms, so
			// this must match the key used there.
			Transform chartTransform;
			synchronized (mutex) {
				chartTransform = (Transform) m_ChartTransforms.get(m_PPGateway);
			}
			if (null == chartTransform) {
				throw new CCSGeneralException("TRANS_ERROR", 500);
			}

			chartTransform.convertToCCS(new PPInputStream(m_ReportPath, ConfigMgr.getInstance()
					.getDataLimit(), getResponseStream(method)), root);

			XPath pathExpr = doc.createXPath("/temp/rdsCM:page");
			pathExpr.setNamespaceContext(context);
			Element pageElement = (Element) pathExpr.selectSingleNode(doc);

			if (pageElement != null) {
				pageElement.detach();
				documentElement.add(pageElement);
			}
		}
	}

	/**
	 * Two requests run on one client, data first and then chart, because the chart page is
	 * appended to the document element built from the data response. Aborting at either step
	 * returns silently, leaving m_SavedXML as it was.
	 */
	protected void retrievePPContent(boolean isMetaData) throws CCSGeneralException {
		try {
			// Create a URL object from the request string
			URL url = new URL(buildDataURL());

			// Prepare the HTTP client
			HttpClient client = createClientConnection(url);

			// Execute the request and save off the method, which provides access to the data.
			GetMethod method = executeRequest(url, client);
			if (method == null)
				return;

			Element documentElement = generateDataXML(isMetaData, method);

			url = new URL(buildChartURL());
			method = executeRequest(url, client);
			if (method == null)
				return;

			try {
				generateChartXML(isMetaData, method, documentElement);
			} finally {
				method.releaseConnection();
			}

			// Finalize and save off the Document
			finalizeXML(isMetaData, documentElement);
		} catch (CCSGeneralException certainException) {
			// In case it was that certain exception, which we expect in, re-throw it
			throw certainException;
		} catch (CCSGovernorException governException) {
			// Governor failures are rethrown as general errors that keep the message key and
			// parameters, with status 500.
			throw new CCSGeneralException(governException.getMessage(), governException.getParms(),
					governException, 500);
		} catch (IOException ioException) {
			throw new CCSGeneralException("PPRESP_ERROR", new String[] { m_ReportPath }, ioException,
					500);
		}
	}

	/**
	 * Metadata gets the static layout, and data gets the static and exception styles. Both are
	 * then serialized into m_SavedXML.
	 */
	protected void finalizeXML(boolean isMetaData, Element documentElement) throws CCSGeneralException {
		if (isMetaData) {
			// Add the static layout metadata to the XML
			documentElement.add((Element) StaticLayout.clone());
		}

		// process any Exception CMElements into style objects
		if (!isMetaData) {
			processStyles(documentElement);
		}

		m_SavedXML = documentElement.asXML();
	}

	/**
	 * Create a connection to the PowerPlay Gateway. The type of the connection is determined by the
	 * URL scheme. i.e. http or https.
	 * 
	 * @param url
	 * @return HttpClient
	 *            - a CryptoHttpClient for https, otherwise a plain HttpClient
	 * @throws CCSGeneralException
	 */
	protected HttpClient createClientConnection(URL url) throws CCSGeneralException {	
		HttpClient client = null;

		// For https, CAM is initialized before the crypto client is created. An initialization
		// failure becomes CAM_FAILURE, with the locale as its parameter.
		if (url.getProtocol().equalsIgnoreCase("https")) {
			// Initialize CAM before creating the crypto client
			CAMFactory cf = new CAMFactory();
			try {
				String xmlRequest = "<initializeDocument><serviceID>reportDataService</serviceID></initializeDocument>";
				cf.initialize(xmlRequest.getBytes());
			} catch (Exception e) {
				throw new CCSGeneralException("CAM_FAILURE", new String[] { m_Locale }, e, 500);
			}
			client = new CryptoHttpClient();
		} else {
			// Use a plain HttpClient
			client = new HttpClient();
		}
		setClientCookies(client, url);

		return client;
	}

	/**
	 * Add the authentication cookies to the HTTP Client.
	 * 
	 * @param client
	 * @param url
	 */
	protected void setClientCookies(HttpClient client, URL url) {
		Cookie httpcookie = null;

		// Set the cookie for authenticated users
		HttpState state = client.getState();
		// Only cam_passport and AS_TICKET are copied, and all other cookies are dropped. Each is
		// re-scoped to the gateway host with path "/", so it is sent on every path of that host.
		for (int i = 0; i < cookies.length; i++) {
			if (cookies[i].getName().equals("cam_passport")) {
				httpcookie = new Cookie(url.getHost(), "cam_passport", cookies[i].getValue());
				httpcookie.setPath("/");
				state.addCookie(httpcookie);
			} else if (cookies[i].getName().equals("AS_TICKET")) {
				httpcookie = new Cookie(url.getHost(), "AS_TICKET", cookies[i].getValue());
				httpcookie.setPath("/");
				state.addCookie(httpcookie);
			}
		}
		state.setCookiePolicy(0);
	}

	protected GetMethod executeRequest(URL url, HttpClient client) throws IOException, HttpException,
			CCSGeneralException, CCSGovernorException {
		GetMethod method = new GetMethod(url.toString());
		method.setRequestHeader("Accept",
				"image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
		method.setRequestHeader("Accept-Encoding", "identity");
		method.setRequestHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)");
		method.setFollowRedirects(true);

		// Abort is checked both before and after sending. Null tells the caller to stop, and the
		// connection is released here because the caller gets no method to release.
		if (getSession().isAborted()) {
			method.releaseConnection();
			return null;
		}

		// Send the request to the server
		client.executeMethod(method);
		if (getSession().isAborted()) {
			method.releaseConnection();
			return null;
		}

		// If PP didn't send us an actual exception then results are in HTML,
		if (method.getResponseHeader("Content-Type").getValue().equalsIgnoreCase("text/html")) {
			method.releaseConnection();
			throw new CCSGeneralException("PPRESP_ERROR", new String[] { m_ReportPath }, 500);
		}

		// Handle data limit as appropriate.
		if (null != method.getResponseHeader("Content-Length")) {
			long fileSize = Long.parseLong(method.getResponseHeader("Content-Length").getValue());
			if (fileSize > ConfigMgr.getInstance().getDataLimit()) {
				method.releaseConnection();
				ContentProvider.logGovernorErrorDetails(fileSize, null, null);
				throw new CCSGovernorException("GOVERNOR_ERROR", new String[] { m_ReportPath });
			}
		}
		return method;
	}

	/**
	 * Process Styles, both staticStyles (always the same for PowerPlay) and the styles generated from
	 * Exception Element which may have existed in the Raw XML.
	 * 
	 * @param documentElement
	 * @throws CCSGeneralException
	 */
	private void processStyles(Element documentElement) throws CCSGeneralException {
		// Add the static Style Groups to the XML
		if (StaticStyles != null) {
			Element styleGroupCM = null;
            for (Iterator iter = StaticStyles.iterator(); iter.hasNext();)
            {
                styleGroupCM = (Element)iter.next();
				// A copy, so the shared static style groups stay for the next document.
				documentElement.add((Element) styleGroupCM.clone());
			}
		}

		processExceptionStyles(documentElement, documentElement);
	}

	/**
	 * @return the input streams, or null if the saved XML can't be written
	 */
	@Override
	public InputStream[] getInputStreams() throws CCSGeneralException {
		// Get output in bytes and return to Connector.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			// UTF-8 encoded. flush is needed because OutputStreamWriter buffers, and unflushed
			// bytes would be missing from the array. A null m_SavedXML makes write throw, which
			// ends in a null return.
			OutputStreamWriter writer = new OutputStreamWriter(outputStream, "UTF-8");
			writer.write(m_SavedXML);
			writer.flush();
		} catch (Exception e) {
			return null;
		}
		byte[] data = outputStream.toByteArray();
		return new InputStream[] { new ByteArrayInputStream(data) };
	}

	/**
	 * This method retrieves Report Data from PowerPlay.
	 * 
	 * @param searchPath
	 * @param targetLocale
	 * @param targetTimezone
	 * @param targetUser
	 * @param targetPassword
	 * @param promptData
	 * @param useCurrentPrompts
	 * @param isDataSet
	 * @param conversation
	 * @return null
	 * @throws CCSGeneralException
	 * @throws CCSPromptException
	 * @throws CCSAuthenticationException
	 * @deprecated
	 */
	@Override
	@Deprecated
	public Conversation retrieveDataContent(String searchPath, String targetLocale, String targetTimezone, String targetUser, String targetPassword, PromptValue[] promptData,
			boolean useCurrentPrompts, boolean isDataSet, Conversation conversation) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
		return retrieveDataContent(searchPath, targetLocale, targetTimezone, targetUser, targetPassword, promptData, useCurrentPrompts, isDataSet, conversation, false, false, false);
	}

	/**
	 * This method retrieves Report Data from PowerPlay.
	 * 
	 * @param searchPath
	 * @param targetLocale
	 * @param targetTimezone
	 * @param targetUser
	 * @param targetPassword
	 * @param promptData
	 * @param useCurrentPrompts
	 * @param isDataSet
	 * @param conversation
	 * @param usingRegionalSettings
	 * @return null
	 * @throws CCSGeneralException
	 * @throws CCSPromptException
	 * @throws CCSAuthenticationException
	 * @deprecated
	 */
	@Override
	@Deprecated
	public Conversation retrieveDataContent(String searchPath, String targetLocale, String targetTimezone, String targetUser, String targetPassword, PromptValue[] promptData,
			boolean useCurrentPrompts, boolean isDataSet, Conversation conversation, boolean usingRegionalSettings) throws CCSGeneralException, CCSAuthenticationException,
			CCSPromptException {
		return retrieveDataContent(searchPath, targetLocale, targetTimezone, targetUser, targetPassword, promptData, useCurrentPrompts, isDataSet, conversation, usingRegionalSettings, false, false);
	}

	/**
	 * This method retrieves Report Data from PowerPlay.
	 * 
	 * @param searchPath
	 * @param targetLocale
	 * @param targetTimezone
	 * @param targetUser
	 * @param targetPassword
	 * @param promptData
	 * @param useCurrentPrompts
	 * @param isDataSet
	 * @param conversation
	 * @param usingRegionalSettings
	 * @param usingMetadataModel
	 * @return null
	 * @throws CCSGeneralException
	 * @throws CCSPromptException
	 * @throws CCSAuthenticationException
	 * @deprecated
	 */
	@Override
	@Deprecated
	public Conversation retrieveDataContent(String searchPath, String targetLocale, String targetTimezone, String targetUser, String targetPassword, PromptValue[] promptData,
			boolean useCurrentPrompts, boolean isDataSet, Conversation conversation, boolean usingRegionalSettings, boolean usingMetadataModel) throws CCSGeneralException,
			CCSAuthenticationException, CCSPromptException {
		return retrieveDataContent(searchPath, targetLocale, targetTimezone, targetUser, targetPassword, promptData, useCurrentPrompts, isDataSet, conversation,
				usingRegionalSettings, usingMetadataModel, false);
	}

	/**
	 * This method retrieves Report Data from PowerPlay.
	 * 
	 * @param searchPath
	 * @param targetLocale
	 * @param targetTimezone
	 * @param targetUser
	 * @param targetPassword
	 * @param promptData
	 * @param useCurrentPrompts
	 * @param isDataSet
	 * @param conversation
	 * @param usingRegionalSettings
	 * @param usingMetadataModel
	 * @param returnHierarchy
	 * @return null
	 * @throws CCSGeneralException
	 * @throws CCSPromptException
	 * @throws CCSAuthenticationException
	 */
	@Override
	public Conversation retrieveDataContent(String searchPath, String targetLocale, String targetTimezone, String targetUser, String targetPassword, PromptValue[] promptData,
			boolean useCurrentPrompts, boolean isDataSet, Conversation conversation, boolean usingRegionalSettings, boolean usingMetadataModel, boolean returnHierarchy)
			throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {

		// Get content data from PowerPlay
		retrievePPContent(false);
		return (null);
	}

	/**
	 * This method retrieves Report Layout and Metadata from PowerPlay.
	 * 
	 * @param promptData
	 * @param isAddMetaData
	 * @throws CCSGeneralException
	 * @throws CCSPromptException
	 * @throws CCSAuthenticationException
	 * @deprecated
	 */
	@Override
	@Deprecated
	public void retrieveMetaContent(PromptValue[] promptData, boolean isAddMetaData) throws CCSGeneralException,
			CCSAuthenticationException, CCSPromptException {

		retrieveMetaContent(promptData, isAddMetaData, false, false);
		return;
	}

	/**
	 * This method retrieves Report Layout and Metadata from PowerPlay.
	 * 
	 * @param promptData
	 * @param isAddMetaData
	 * @param usingMetadataModel
	 * @throws CCSGeneralException
	 * @throws CCSPromptException
	 * @throws CCSAuthenticationException
	 * @deprecated
	 */
	@Override
	@Deprecated
	public void retrieveMetaContent(PromptValue[] promptData, boolean isAddMetaData, boolean usingMetadataModel)
			throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
		retrieveMetaContent(promptData, isAddMetaData, usingMetadataModel, false);
		return;
	}

	/**
	 * This method retrieves Report Layout and Metadata from PowerPlay.
	 * 
	 * @param promptData
	 * @param isAddMetaData
	 * @param usingMetadataModel
	 * @param returnHierarchy
	 * @throws CCSGeneralException
	 * @throws CCSPromptException
	 * @throws CCSAuthenticationException
	 */
	@Override
	public void retrieveMetaContent(PromptValue[] promptData, boolean isAddMetaData, boolean usingMetadataModel,
			boolean returnHierarchy) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
		// Get metadata from PowerPlay
		retrievePPContent(true);

		// DOWNGRADE THE OUTPUT
		downgradeMeta();
		return;
	}

	/**
	 * Sets an empty prompts document as the output.
	 * 
	 * @param promptData
	 * @param searchPromptData
	 * @param conversation
	 * @return null
	 * @throws CCSGeneralException
	 * @throws CCSAuthenticationException
	 */
	@Override
	public Conversation retrievePromptDescription(PromptValue[] promptData, SearchPromptValue searchPromptData, Conversation conversation) throws CCSGeneralException, CCSAuthenticationException {
		// No request is made. The output is always an empty prompts element.
		m_SavedXML = "<rds:prompts xmlns:rds=\"http://developer.norbevia.com/schemas/rds/types/2\"/>";
		return (null);
	}

	/**
	 * process unprocessed exception styles.
	 * 
	 * @param target
	 * @param documentElement
	 * @throws CCSGeneralException
	 */
    protected void processExceptionStyles(Element target, Element documentElement) throws CCSGeneralException {
		// Only unprocessedException nodes below crosstab cells inside rdsCM:pages/rdsCM:page are
		// found. This depends on the shape built by generateDataXML, with the page under pages and
		// the document element as the document root. Chart pages are appended directly under
		// document, so they are never searched.
		XPath exceptionXpath = target.getDocument().createXPath("/rdsCM:document/rdsCM:pages/rdsCM:page/rdsCM:body/rdsCM:item/rdsCM:ctab/rdsCM:table/rdsCM:row/rdsCM:cell//rdsCM:unprocessedException");
		exceptionXpath.setNamespaceContext(getNamespaceContext());
        List list = exceptionXpath.selectNodes(target.getDocument());
		Element parent = null;
		StyleParser parser = new StyleParser(Constants.NamespaceVersion.V2);
        Iterator iter = list.iterator();

        while (iter.hasNext()) {
            Element node = (Element) iter.next();

            if (node == null)	{
				return;
			} else {
                String styleRef = parser.parsePPStyle(node);

				// The style ID is attached to the grandparent of the unprocessedException node,
				// not to its direct parent.
				parent = node.getParent();
				parent = parent.getParent();
                List children = parent.elements();

                Element styleID = DocumentHelper.createElement(m_Schema.getStyleIDQN());

				// Insert after any existing style IDs.
				int i = 0;
				// Finds the index of the first child that is not a style ID, so the new style ID
				// goes after any existing ones. For children [styleID, styleID, value], i ends at
				// 2 and the new ID is inserted at index 2. If every child is a style ID, i equals
				// the size and the new ID is appended.
				for (i = 0; i < children.size(); i++) {
                    Element currElement = (Element) children.get(i);

					if (!currElement.getQName().equals(m_Schema.getStyleIDQN())) {
						break;
					}
				}

				styleID.setText(styleRef);
				// The list from elements() is backed by the parent, so inserting into it inserts
				// into the element itself.
				children.add(i, styleID);
				// The exception node is removed once its style reference has been recorded on the
				// grandparent.
				node.detach();
			}
		}
	
        // Style groups collected by the parser are appended only after every exception node has
        // been handled.
        Iterator iterator = parser.getStyles().iterator();
        while (iterator.hasNext())	{
            StyleGroup styleGroup = (StyleGroup) iterator.next();
			documentElement.add(styleGroup.toXML());
		}
	}

	/**
	 * This method upgrades the specified ids.
	 * 
	 * @param prefix
	 * @param reportIDs
	 * @param session
	 * @param useDefaultSG
	 * @throws CCSGeneralException
	 * @throws CCSPromptException
	 * @throws CCSAuthenticationException
	 */
	@Override
	public void upgradeIDs(String prefix, String[] reportIDs, BaseRDSSession session, boolean useDefaultSG) throws CCSGeneralException, CCSPromptException,
			CCSAuthenticationException {

		upgradeIDs(prefix, reportIDs, session, useDefaultSG, false);
		return;
	}

	/**
	 * This method upgrades the specified ids.
	 * 
	 * @param prefix
	 * @param reportIDs
	 * @param session
	 * @param useDefaultSG
	 * @param returnPathMetadata
	 * @throws CCSGeneralException
	 * @throws CCSPromptException
	 * @throws CCSAuthenticationException
	 */
	@Override
	public void upgradeIDs(String prefix, String[] reportIDs, BaseRDSSession session, boolean useDefaultSG,
			boolean returnPathMetadata) throws CCSGeneralException, CCSPromptException,
			CCSAuthenticationException {
		// The output is a sequence of fragments with no single root. Every ID maps to itself and
		// is reported found. An empty array yields only the search path element.
		m_SavedXML = "";
		for (int i = 0; i < reportIDs.length; i++) {
			String newID = null;
			boolean idFound = true;

			// IDs are always reported as found and kept unchanged
			if (idFound) {
				newID = reportIDs[i];
			}

			Element umapping = DocumentHelper.createElement(m_Schema.getUMappingQN());
			umapping.addElement(m_Schema.getUOldQN()).addText(reportIDs[i]);
			Element nEl = umapping.addElement(m_Schema.getUNewQN());
			if (newID != null)
				nEl.addText(newID);
			umapping.addElement(m_Schema.getUFoundQN()).addText(idFound ? "true" : "false");
			m_SavedXML += umapping.asXML();
		}
		Element spathElement = DocumentHelper.createElement(m_Schema.getUSPathQN());
		spathElement.setText(prefix);
		m_SavedXML += (spathElement.asXML());
		return;
	}

	/**
	 * This method begins retrieving Report Data; the conversation is marked complete at once.
	 * 
	 * @param searchPath
	 * @param targetLocale
	 * @param targetTimezone
	 * @param targetUser
	 * @param targetPassword
	 * @param promptData
	 * @param useCurrentPrompts
	 * @param conversation
	 * @return the conversation object
	 * @throws CCSGeneralException
	 * @throws CCSAuthenticationException
	 * @throws CCSPromptException
	 * @deprecated
	 */
	@Override
	@Deprecated
	public Conversation beginRetrieveData(String searchPath, String targetLocale, String targetTimezone, String targetUser, String targetPassword, PromptValue[] promptData,
			boolean useCurrentPrompts, boolean isDataSet, Conversation conversation) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
		return beginRetrieveData(searchPath, targetLocale, targetTimezone, targetUser, targetPassword, promptData, useCurrentPrompts, isDataSet, conversation, false);
	}

	/**
	 * This method begins retrieving Report Data; the conversation is marked complete at once.
	 * 
	 * @param searchPath
	 * @param targetLocale
	 * @param targetTimezone
	 * @param targetUser
	 * @param targetPassword
	 * @param promptData
	 * @param useCurrentPrompts
	 * @param conversation
	 * @param usingMetadataModel
	 * @return the conversation object
	 * @throws CCSGeneralException
	 * @throws CCSAuthenticationException
	 * @throws CCSPromptException
	 */
	@Override
	public Conversation beginRetrieveData(String searchPath, String targetLocale, String targetTimezone, String targetUser, String targetPassword, PromptValue[] promptData,
			boolean useCurrentPrompts, boolean isDataSet, Conversation conversation, boolean usingMetadataModel) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {

		// versionType stores the searchPath argument. retrieveDataOutput later reads it back and
		// passes it on as searchPath.
		if (conversation == null) {
			conversation = new Conversation(new BiBusHeader());
		}

		conversation.setProperty("searchPath", m_ReportPath);
		conversation.setProperty("versionType", searchPath);
		// Marked complete at once, because the PowerPlay fetch itself happens in
		// retrieveDataOutput.
		conversation.setProperty("status", "complete");

		return conversation;
	}

	/**
	 * This method returns the progress of the current conversation.
	 * 
	 * @param conversation
	 * @return the conversation object
	 * @throws CCSGeneralException
	 * @throws CCSPromptException
	 * @throws CCSAuthenticationException
	 */
	@Override
	public Conversation checkDataStatus(Conversation conversation) throws CCSGeneralException, CCSPromptException,
			CCSAuthenticationException {

		conversation.setProperty("status", "complete");

		return conversation;
	}

	@Override
	public void retrieveDataOutput(Conversation conversation) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {
       retrieveDataContent((String)conversation.getProperty("versionType"), null, null, null, null, null, false, true, conversation, false, false, false);
	}

	/**
	 * This method releases a conversation.
	 * 
	 * @param conversation
	 * @throws CCSGeneralException
	 */
	@Override
	public void releaseConversation(Conversation conversation) throws CCSGeneralException {
		// Left blank intentionally.
		return;
	}

	/**
	 * This method cancels a conversation.
	 * 
	 * @param conversation
	 * @throws CCSGeneralException
	 */
	@Override
	public void cancelConversation(Conversation conversation) throws CCSGeneralException {
		// Left blank intentionally.
		return;
	}

	/**
	 * Drilling is not supported for PowerPlay reports.
	 * 
	 * @param drillContext
	 * @param useCurrentPrompts
	 * @param linkIndices
	 * @throws CCSGeneralException
	 */
	@Override
	public void drill(String drillContext, String useCurrentPrompts, String linkIndices) throws CCSGeneralException {
	    throw new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", 400);		
	}

	@Override
	public String generateAtomFeed(String userAgent, String targetLocale, String targetTimezone, String feedType)
			throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {
		try {
			// Trigger the Routing Server lookup here
			m_Connection.getRoutingServerGroupName(m_ReportPath);

			// Create a URL object from the request string
			URL url = new URL(buildDataURL());

			// Prepare the HTTP client
			HttpClient client = createClientConnection(url);

			// Execute the request and save off the method, which provides access to the data.
			GetMethod method = executeRequest(url, client);
			// Unlike retrievePPContent, an aborted session is an error here, since a feed string
			// must be returned.
			if (method == null) {
				throw new CCSGeneralException("PPRESP_ERROR", new String[] { m_ReportPath }, 500);
			}

			Document data = AtomTransform.convert(new PPInputStream(m_ReportPath, ConfigMgr.getInstance()
					.getDataLimit(), getResponseStream(method)));
			Element results = data.getRootElement();
			method.releaseConnection();

			url = new URL(buildChartURL());
			method = executeRequest(url, client);
			if (method == null) {
				throw new CCSGeneralException("PPRESP_ERROR", new String[] { m_ReportPath }, 500);
			}

			data = AtomChartTransform.convert(new PPInputStream(m_ReportPath, ConfigMgr.getInstance()
					.getDataLimit(), getResponseStream(method)));
			method.releaseConnection();
			// Move the chart entries under the data feed's root
			for (Element chartElement : (List<Element>) data.getRootElement().elements()) {
				chartElement.detach();
				results.add(chartElement);
			}
			return prepareFeed(userAgent, results, feedType);
		} catch (CCSGeneralException certainException) {
			// In case it was that certain exception, which we expect in, re-throw it
			throw certainException;
		} catch (CCSGovernorException governException) {
			throw new CCSGeneralException(governException.getMessage(), governException.getParms(),
					governException, 500);
		} catch (IOException ioException) {
			throw new CCSGeneralException("PPRESP_ERROR", new String[] { m_ReportPath }, ioException,
					500);
		}
	}


	/**
	 * This method begins retrieving Report Data and layout; the conversation is marked complete at once.
	 * 
	 * @param promptData
	 * @param useCurrentPrompts
	 * @return the conversation object
	 * @throws CCSGeneralException
	 * @throws CCSPromptException
	 * @throws CCSAuthenticationException
	 */
	@Override
	public Conversation beginRetrieveMeta(PromptValue[] promptData, boolean useCurrentPrompts)
			throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {
		return beginRetrieveMeta(promptData, useCurrentPrompts, false);
	}

	/**
	 * This method begins retrieving Report Data and layout; the conversation is marked complete at once.
	 * 
	 * @param promptData
	 * @param useCurrentPrompts
	 * @param usingMetadataModel
	 * @return the conversation object
	 * @throws CCSGeneralException
	 * @throws CCSPromptException
	 * @throws CCSAuthenticationException
	 */
	@Override
	public Conversation beginRetrieveMeta(PromptValue[] promptData, boolean useCurrentPrompts, boolean usingMetadataModel) 
	throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {

		// versionType is not set on this conversation, unlike in beginRetrieveData.
		Conversation conversation = new Conversation((m_Connection).getCMBus());

		conversation.setProperty("searchPath", m_ReportPath);
		conversation.setProperty("status", "complete");

		return conversation;
	}

	@Override
	public void retrieveMetaOutput(Conversation conversation) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {
		m_Connection.getRoutingServerGroupName(m_ReportPath);
		retrievePPContent(true);
		
		// The flag defaults to true when absent, so the output is downgraded unless the property
		// is explicitly false.
		boolean isLegacyCall = Utilities.parseOptionalObjectBoolean(conversation.getProperty("ReportInfoLegacyCall"), true);
		if (isLegacyCall) {
			// DOWNGRADE THE OUTPUT
			downgradeMeta();
		}
	}
	
	protected void downgradeMeta() {
		if (m_SavedXML == null)
			return;
		// DOWNGRADE THE OUTPUT
		m_SavedXML = m_SavedXML.replace("rds/types/2", "rds/types/1");
		m_SavedXML = m_SavedXML.replace("http://www.ibm.com/xmlns/prod/norbevia/layoutData/200904", "http://developer.norbevia.com/schemas/rds/contentmodel/1");
	}

	/**
	 * This method retrieves prompt node data for a specified prompt.
	 * 
	 * @param conversation
	 * @param parameters
	 * @return null
	 * @throws CCSGeneralException
	 * @throws CCSAuthenticationException
	 */
	@Override
	public Conversation retrieveTreePromptNode(Conversation conversation, PromptValue[] parameters) throws CCSGeneralException, CCSAuthenticationException {
		// Left blank intentionally.
		return (null);
	}

	@Override
	public String getViewerURL(String sReportPath) throws CCSGeneralException, CCSAuthenticationException {
		// Not a viable concept for PowerPlay.
		return null;
	}

	/**
	 * pFeedQuery is passed through as the feed type.
	 */
	@Override
	public String generateAtomFeed_DS(String agent, String pLocale, String pTimezone, String pUser,
			String pFeedQuery, boolean pUseCurrentPrompts) throws CCSGeneralException, CCSPromptException,
			CCSAuthenticationException {
		// The user and current-prompts arguments are not used for PowerPlay
		return generateAtomFeed(agent, pLocale, pTimezone, pFeedQuery);
	}

	/**
	 * Restoring fetches the data again from PowerPlay.
	 */
	@Override
	public Conversation restoreConversation(Conversation conversation) throws CCSGeneralException,
			CCSAuthenticationException, CCSPromptException {
		retrieveDataOutput(conversation);
		conversation.setProperty("status", "complete");
		return conversation;
	}

	@Override
	public void saveDataContent(Conversation conversation) throws CCSGeneralException, CCSAuthenticationException,
			CCSPromptException {
		// Do nothing - PowerPlay does not have a saved output
	}

	/**
	 * getBibusHeader()
	 * 
	 * @return a new BIBus header
	 */
	@Override
	public BiBusHeader getBiBusHeader() {
		return new BiBusHeader();
	}
	
	/**
	 * Determines the routing server grouping based on the following order:
     *      1.) BI Bus Header PowerPlay Routing Information
     *      2.) Session's RoutingServerGroup 
     *      3.) Opaque Name Only (null)
	 * 
	 * @return the routing server group, or null
	 */
	protected String getRoutingServerGroup() 
	{					
        RoutingInfo routing = null;
        if (null != m_Connection.getNorbeviaPowerPlay())
            routing = m_Connection.getPPBus().getRouting();
        
        // Once routing info exists, its group is returned even when that group is null or empty,
        // and the session fallback is never consulted.
        if (null != routing)
        	return routing.getRoutingServerGroup();

		if (!Utilities.isNullOrEmpty(getSession().getRoutingServerGroup()))
	        return getSession().getRoutingServerGroup();

		return null;
	}

    @Override
    public ManagedAttachment getAttachment()
    {
        // attachments are not supported for PowerPlay reports
        return null;
    }
}
