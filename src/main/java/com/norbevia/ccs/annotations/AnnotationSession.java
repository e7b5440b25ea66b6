/*
 * Reads and creates annotations for a store through SOAP calls to the annotation service, sent
 * with the session's cookies and envelope. getAnnotationServiceResponse requests annotations by
 * parent and optional secondary store id and checks the reply for SOAP faults. It then hands the
 * reply to AnnotationConnector, which matches it against contexts and renders JSON. The add paths
 * build a request body with ContextSelection and post it through createAnnotation, which returns
 * the created annotation element's XML. Contexts and metadata come either from caller-supplied
 * JSON or from the provider and conversation, which only init sets. The no-argument getAnnotations
 * and the contextID-only addAnnotation overloads therefore need a session built through init.
 */
package com.norbevia.ccs.annotations;

import com.norbevia.ccs.content.ContentProvider;
import com.norbevia.ccs.content.HTTPRequest;
import com.norbevia.ccs.context.ContextIterator;
import com.norbevia.ccs.context.StringContextIterator;
import com.norbevia.ccs.drill.ContextData;
import com.norbevia.ccs.drill.ContextList;
import com.norbevia.ccs.drill.MetadataMap;
import com.norbevia.ccs.exceptions.CCSAnnAuthenticationException;
import com.norbevia.ccs.exceptions.CCSAnnGeneralException;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.service.CCLMessage;
import com.norbevia.ccs.service.CCSLogger;
import com.norbevia.ccs.service.Norbevia8Connector;
import com.norbevia.ccs.service.CommandSession;
import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.pogo.pdk.BIBusEnvelope;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.httpclient.Cookie;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public class AnnotationSession implements AAnnotationSession {

	/**
	 * Key under which init serializes the asynchronous request into the conversation.
	 */
	private static final String PRIMARY_KEY = "primary";
	/**
	 * Package-private so AnnotationConnector can read the store ids for its log entries.
	 */
	String parentStoreId;
	String secondaryStoreId;
	Cookie[] cookies;
	BIBusEnvelope envelope;
	ContentProvider provider;
	Conversation conversation;
	/**
	 * The connector holds no instance state, so one instance serves every call on this session.
	 */
	private AnnotationConnector m_annotationConnector = new AnnotationConnector();


	public AnnotationSession() {
	}


	/**
	 * No envelope is stored, so requests carry only the given cookies.
	 */
	public AnnotationSession(String parentStoreId, String secondaryStoreId, Cookie[] cookies) {
		this(parentStoreId, secondaryStoreId, cookies, null);
	}


	public AnnotationSession(String parentStoreId, String secondaryStoreId, Cookie[] cookies, BIBusEnvelope envelope) {
		this.parentStoreId = parentStoreId;
		this.secondaryStoreId = secondaryStoreId;
		this.cookies = cookies;
		this.envelope = envelope;
	}


	/**
	 * Sets only the parent store id; the secondary id, cookies, envelope, provider and
	 * conversation stay null.
	 */
	public AnnotationSession(String parentStoreId) {
		super();
		this.parentStoreId = parentStoreId;
	}


	/**
	 * Instantiates a new annotation session.
	 *
	 * @param storeID
	 *            the store id
	 * @param secondaryStoreId
	 *            the secondary store id
	 * @param versionPath
	 *            the version path
	 * @param request
	 *            the asynchronous request
	 * @param envelope
	 *            the BI bus envelope
	 * @throws CCSGeneralException
	 * @throws CCSAuthenticationException
	 */
	public AnnotationSession(String storeID, String secondaryStoreId, String versionPath, AsynchRequest request, BIBusEnvelope envelope) throws CCSGeneralException, CCSAuthenticationException {
		// Connects to the report server and fills the SDK bus header from the given envelope
		// before handing that header to init. The envelope is kept for later HTTP requests, while
		// cookies stay null.
		Norbevia8Connector rsconn = new Norbevia8Connector();
		rsconn.connectToReportServer();

		rsconn.populateSDKBiBus(envelope);
		this.envelope = envelope;

		BiBusHeader header = rsconn.getNorbeviaRSService();
		init(storeID, secondaryStoreId, versionPath, request, header);
	}


	public AnnotationSession(String storeID, String secondaryStoreId, String versionPath, AsynchRequest request, BiBusHeader biBusHeader) throws CCSGeneralException, CCSAuthenticationException {
		init(storeID, secondaryStoreId, versionPath, request, biBusHeader);
	}


	/**
	 * Builds the conversation from the header, stores the request and version path in it, and
	 * resolves a content provider for storeID. parentStoreId is then taken from the provider
	 * rather than from the argument. Cookies and envelope are not set here.
	 */
	protected void init(String storeID, String secondaryStoreId, String versionPath, AsynchRequest request, BiBusHeader biBusHeader) throws CCSGeneralException, CCSAuthenticationException {
		CommandSession commandSession = new CommandSession();
		this.secondaryStoreId = secondaryStoreId;
		Norbevia8Connector rsconn = new Norbevia8Connector();
		conversation = new Conversation(biBusHeader);

		Conversation.serializeAsyncRequest(conversation, request, PRIMARY_KEY);
		conversation.setProperty("versionPath", versionPath);
		rsconn.connectToReportServer();
		provider = ContentProvider.getProvider(storeID, rsconn, null, commandSession);
		parentStoreId = provider.getStoreID();
	}


	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see com.norbevia.ccs.annotations.AAnnotationSession#getAnnotations(java.lang.String, java.lang.String)
	 */
	@Override
	public String getAnnotations(String contextsJSON, String metaDataJSON) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
		// Construct contexts from JSON
		ContextIterator contexts = new StringContextIterator(contextsJSON);

		// Construct map from JSON
		MetadataMap metaDataMap = new MetadataMap(metaDataJSON);

		// The connector calls back into getAnnotationServiceResponse on this session. Logging
		// happens only after the lookup returns, so a failed lookup is not logged here.
		String result = m_annotationConnector.getAnnotations(contexts, metaDataMap, this);
		LinkedHashMap<String, String> logOperation = new LinkedHashMap<String, String>();
		logOperation.put("contextJSON", contextsJSON);
		logOperation.put("metadataJSON", metaDataJSON);
		logOperation.put("result", result);
		CCSLogger.getInstance().logUserRequest("com.norbevia.ccs.annotations.AnnotationSession.getAnnotations", logOperation, this.parentStoreId, this.secondaryStoreId);
		return result;
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see com.norbevia.ccs.annotations.AAnnotationSession#addAnnotation(java.lang.String, java.lang.String,
	 * java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public String addAnnotation(String contextsJSON, String metaDataJSON, String contextID, String annotationText, String layoutElementId, String parameterValues, String sliderDetails,
			String filterDetails) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
		// The request is logged before the JSON is parsed, so it is recorded even when parsing or
		// the service call fails.
		logAddRequest(contextsJSON, metaDataJSON, contextID, annotationText, layoutElementId, parameterValues, sliderDetails, filterDetails);

		ContextList contexts = new ContextList(contextsJSON);

		MetadataMap metaDataMap = new MetadataMap(metaDataJSON);

		// ContextSelection turns the contexts, metadata and text into the SOAP body of the create
		// request, tagged with both store ids.
		ContextSelection sel = new ContextSelection(contexts, metaDataMap, annotationText, contextID, layoutElementId, this.parentStoreId, this.secondaryStoreId, parameterValues, sliderDetails,
				filterDetails);
		String soapBody = sel.xmlValue();
		return createAnnotation(soapBody);
	}


	private void logAddRequest(String contextsJSON, String metaDataJSON, String contextID, String annotationText, String layoutElementId, String parameterValues, String sliderDetails,
			String filterDetails) {
		// Insertion order keeps the logged fields in parameter order.
		LinkedHashMap logOperation = new LinkedHashMap();
		logOperation.put("contextJSON", contextsJSON);
		logOperation.put("metadataJSON", metaDataJSON);
		logOperation.put("contextId", contextID);
		logOperation.put("text", annotationText);
		logOperation.put("layoutElementId", layoutElementId);
		logOperation.put("parameterValues", parameterValues);
		logOperation.put("sliderDetails", sliderDetails);
		logOperation.put("filterDetails", filterDetails);
		CCSLogger.getInstance().logUserRequest("com.norbevia.ccs.annotations.AnnotationSession.addAnnotation", logOperation, this.parentStoreId, this.secondaryStoreId);
	}


	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see com.norbevia.ccs.annotations.AAnnotationSession#getAnnotations()
	 */
	@Override
	public String getAnnotations() throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
		// Construct contexts from conversation
		ContextIterator contexts = new ContextIterator(this.provider, this.conversation);

		// Construct map
		MetadataMap metaDataMap = provider.getMetaDataMap(this.conversation);
		// Depends on the provider and conversation set by init. The JSON overload logs its inputs,
		// while this one logs only the result.
		String result = m_annotationConnector.getAnnotations(contexts, metaDataMap, this);
		LinkedHashMap<String, String> logOperation = new LinkedHashMap<String, String>();
		logOperation.put("result", result);
		CCSLogger.getInstance().logUserRequest("com.norbevia.ccs.annotations.AnnotationSession.getAnnotations", logOperation, this.parentStoreId, this.secondaryStoreId);
		return result;
	}


	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see com.norbevia.ccs.annotations.AAnnotationSession#addAnnotation(java.lang.String, java.lang.String,
	 * java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public String addAnnotation(String contextID, String annotationText, String layoutElementId, String parameterValues, String sliderDetails, String filterDetails) throws CCSGeneralException,
			CCSAuthenticationException, CCSPromptException {
		// Logged with null JSON fields, since contexts and metadata are resolved from the
		// conversation for the given contextID.
		logAddRequest(null, null, contextID, annotationText, layoutElementId, parameterValues, sliderDetails, filterDetails);
		ContextData context = provider.getDataContext(this.conversation, contextID);
		ContextList contexts = context.contextList();
		MetadataMap metaDataMap = context.metadataMap();

		ContextSelection sel = new ContextSelection(contexts, metaDataMap, annotationText, contextID, layoutElementId, this.parentStoreId, this.secondaryStoreId, parameterValues, sliderDetails,
				filterDetails);
		String soapBody = sel.xmlValue();
		return createAnnotation(soapBody);
	}


	/**
	 * Calls the annotation service to retrieve annotations for a particular store ID.
	 *
	 * @return The original XML response from the RS.
	 * @throws CCSAuthenticationException
	 * @throws CCSGeneralException
	 */
	public Document getAnnotationServiceResponse() throws CCSGeneralException, CCSAuthenticationException {
		HTTPRequest http = new HTTPRequest(this.cookies, this.envelope);
		// Store ids are escaped before being placed in element text; for example, "a<b" becomes
		// "a&lt;b".
		String soapRequest = "<ans:readAnnotationByParentId xmlns:ans=\"http://www.ibm.com/xmlns/prod/norbevia/internal/annotationService\"><ans:annotation>"
				+ "<ans:parentId>" + escapeXml(this.parentStoreId) + "</ans:parentId>";
		// The secondary parent element is sent only when a secondary id is set.
		if (this.secondaryStoreId != null) {
			soapRequest += "<ans:secondaryParentId>" + escapeXml(this.secondaryStoreId) + "</ans:secondaryParentId>";
		}
		soapRequest += "</ans:annotation></ans:readAnnotationByParentId>";
		Document response;
		String xmlResponse;
		try {
			http.setSoapRequestBody(soapRequest);
			// Connect and retrieve the response
			xmlResponse = http.retrieveContent();
			response = Utilities.parseText(xmlResponse);
		} catch (DocumentException e) {
			CCSGeneralException ccsE = new CCSGeneralException(CCLMessage.getResMessage("ANNOTATION_ERROR", ConfigMgr.getInstance().getServerLocale()), 500);
			throw ccsE;
		}
		// Runs after parsing, so a SOAP fault becomes an authentication or general exception
		// before any caller reads the document.
		checkForSOAPFaults(response);
		return response;
	}


	/**
	 * Replaces the five predefined XML entities, so "a<b&c" becomes "a&lt;b&amp;c". null passes
	 * through as null.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}


	/**
	 * Creates a new annotation tied to a particular query item.
	 *
	 * @throws CCSAuthenticationException
	 * @throws CCSGeneralException
	 */
	public String createAnnotation(String soapRequest) throws CCSGeneralException, CCSAuthenticationException {
		HTTPRequest http = new HTTPRequest(this.cookies, this.envelope);
		String xmlResponse;
		http.setSoapRequestBody(soapRequest);
		// The request is logged before sending, so it is recorded even if retrieval fails.
		CCSLogger.getInstance().logSystemRequest(soapRequest, "ans:createAnnotation request: " + this.parentStoreId, this.secondaryStoreId);
		// Connect and retrieve the response
		xmlResponse = http.retrieveContent();
		// Replaces the full SOAP reply with just the annotation element, and that is what gets
		// logged and returned.
		xmlResponse = this.extractResponse(xmlResponse);
		LinkedHashMap<String, String> logOperation = new LinkedHashMap<String, String>();
		logOperation.put("response", xmlResponse);
		CCSLogger.getInstance().logUserRequest("com.norbevia.ccs.annotations.AnnotationSession.addAnnotation REPLY", logOperation, this.parentStoreId, this.secondaryStoreId);
		return xmlResponse;
	}


	/**
	 * Strip the SOAP envelope off the response text.
	 *
	 * @param xmlResponse
	 * @return The XML of the annotation element of the new annotation.
	 */
	private String extractResponse(String xmlResponse) throws CCSGeneralException, CCSAuthenticationException {
		String result;
		try {
			Document document = Utilities.parseText(xmlResponse);
			// Faults are checked before the XPath lookup, so a fault reply surfaces as a typed
			// exception rather than as a missing element.
			checkForSOAPFaults(document);
			String xpath = "//SOAP-ENV:Envelope/SOAP-ENV:Body/ans:createAnnotationResponse/ans:annotation";
			List<Element> annNodes = AnnotationConnector.selectElementsWithXPath(xpath, document.getRootElement());
			result = annNodes.get(0).asXML();
		} catch (DocumentException e) {
			CCSGeneralException ccsE = new CCSGeneralException(CCLMessage.getResMessage("ANNOTATION_ERROR", ConfigMgr.getInstance().getServerLocale()), 500);
			throw ccsE;
		}
		return result;
	}


	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see com.norbevia.ccs.annotations.AAnnotationSession#addAnnotation(java.lang.String, java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public String addAnnotation(String contextID, String annotationText, String layoutElementId) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
		// Passes null for parameter values, slider details and filter details.
		return addAnnotation(contextID, annotationText, layoutElementId, null, null, null);
	}


	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see com.norbevia.ccs.annotations.AAnnotationSession#addAnnotation(java.lang.String, java.lang.String,
	 * java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public String addAnnotation(String contextsJSON, String metaDataJSON, String contextID, String annotationText, String layoutElementId) throws CCSGeneralException, CCSAuthenticationException,
			CCSPromptException {
		// Passes null for parameter values, slider details and filter details.
		return addAnnotation(contextsJSON, metaDataJSON, contextID, annotationText, layoutElementId, null, null, null);
	}


	/**
	 * Inspects the SOAP header first: an exception element under biBusHeader/CAM raises
	 * CCSAnnAuthenticationException, which takes precedence over any body fault. Only then is
	 * Body/Fault checked, raising CCSAnnGeneralException. The document is expected to have a Body
	 * child.
	 */
	protected static void checkForSOAPFaults(Document document) throws CCSAuthenticationException, CCSGeneralException {
		Element root = document.getRootElement();
		Element biBusHeader = null;
		Element cam = null;
		Element fault = null;

		Element header = root.element("Header");
		if (header != null)
			biBusHeader = header.element("biBusHeader");

		if (biBusHeader != null)
			cam = biBusHeader.element("CAM");

		Element exception = cam == null ? null : cam.element("exception");
		if (exception != null) {
			// There is an exception - go and parse it
			throw new CCSAnnAuthenticationException(exception);
		}

		Element body = root.element("Body");
		fault = body.element("Fault");
		if (fault != null) {
			// There is a general fault - go and parse it
			throw new CCSAnnGeneralException(fault);
		}
	}
}
