package com.norbevia.ccs.service;

import com.norbevia.caf.CAFLibrary;
import com.norbevia.caf.CAFLibraryException;
import com.norbevia.ccl4j.util.CCLWeb64;
import com.norbevia.ccs.cache.ConversationCache;
import com.norbevia.ccs.cache.PromptAnswersCache;
import com.norbevia.ccs.content.ContentProvider;
import com.norbevia.ccs.content.PromptPage;
import com.norbevia.ccs.content.PromptValue;
import com.norbevia.ccs.content.SearchPromptValue;
import com.norbevia.ccs.conversion.utility.ConversionHelpers;
import com.norbevia.ccs.drill.ContextItem;
import com.norbevia.ccs.drill.ContextList;
import com.norbevia.ccs.drill.MetadataMap;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.filter.Filter;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.developer.schemas.bibus._3.AddOptions;
import com.norbevia.developer.schemas.bibus._3.AnyTypeProp;
import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailContext;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailParameterValues;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailParameters;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailReportObject;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailReportOutput;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailReportStatus;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailReportStatusEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionBoolean;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionEncoding;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.AsynchSecondaryRequest;
import com.norbevia.developer.schemas.bibus._3.AuthoredReport;
import com.norbevia.developer.schemas.bibus._3.Base64BinaryMIMEProp;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseParameter;
import com.norbevia.developer.schemas.bibus._3.BaseReport;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.BoundRangeParmValueItem;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.developer.schemas.bibus._3.CAMPassport;
import com.norbevia.developer.schemas.bibus._3.ContextFormatEnum;
import com.norbevia.developer.schemas.bibus._3.ContextOptionEnum;
import com.norbevia.developer.schemas.bibus._3.ContextOptionFormat;
import com.norbevia.developer.schemas.bibus._3.ContextOptionStringArray;
import com.norbevia.developer.schemas.bibus._3.ContextOptionType;
import com.norbevia.developer.schemas.bibus._3.ContextTypeEnum;
import com.norbevia.developer.schemas.bibus._3.Dashboard;
import com.norbevia.developer.schemas.bibus._3.DataEnum;
import com.norbevia.developer.schemas.bibus._3.DeleteOptions;
import com.norbevia.developer.schemas.bibus._3.Document;
import com.norbevia.developer.schemas.bibus._3.DocumentContent;
import com.norbevia.developer.schemas.bibus._3.DocumentVersion;
import com.norbevia.developer.schemas.bibus._3.DrillOptionEnum;
import com.norbevia.developer.schemas.bibus._3.DrillOptionParameterValues;
import com.norbevia.developer.schemas.bibus._3.EncodingEnum;
import com.norbevia.developer.schemas.bibus._3.FormFieldVar;
import com.norbevia.developer.schemas.bibus._3.GenericOptionBoolean;
import com.norbevia.developer.schemas.bibus._3.GenericOptionXMLEncodedXML;
import com.norbevia.developer.schemas.bibus._3.JobService_ServiceLocator;
import com.norbevia.developer.schemas.bibus._3.MultilingualString;
import com.norbevia.developer.schemas.bibus._3.MultilingualStringProp;
import com.norbevia.developer.schemas.bibus._3.MultilingualToken;
import com.norbevia.developer.schemas.bibus._3.MultilingualTokenProp;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.OrderEnum;
import com.norbevia.developer.schemas.bibus._3.Output;
import com.norbevia.developer.schemas.bibus._3.OutputEncapsulationEnum;
import com.norbevia.developer.schemas.bibus._3.ParameterCapabilityEnum;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.developer.schemas.bibus._3.PowerPlay8OptionBoolean;
import com.norbevia.developer.schemas.bibus._3.PowerPlay8OptionEnum;
import com.norbevia.developer.schemas.bibus._3.PowerPlay8OptionOutputFormat;
import com.norbevia.developer.schemas.bibus._3.PowerPlay8OutputFormatEnum;
import com.norbevia.developer.schemas.bibus._3.PowerPlay8Report;
import com.norbevia.developer.schemas.bibus._3.PowerPlayReport;
import com.norbevia.developer.schemas.bibus._3.PowerPlayService_PortType;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.ReportSaveAsEnum;
import com.norbevia.developer.schemas.bibus._3.ReportServiceQueryOptionBoolean;
import com.norbevia.developer.schemas.bibus._3.ReportServiceQueryOptionEnum;
import com.norbevia.developer.schemas.bibus._3.ReportServiceQueryOptionSpecificationFormat;
import com.norbevia.developer.schemas.bibus._3.ReportServiceReportSpecification;
import com.norbevia.developer.schemas.bibus._3.ReportService_PortType;
import com.norbevia.developer.schemas.bibus._3.ReportVersion;
import com.norbevia.developer.schemas.bibus._3.ReportView;
import com.norbevia.developer.schemas.bibus._3.RoutingInfo;
import com.norbevia.developer.schemas.bibus._3.RunOptionAnyURI;
import com.norbevia.developer.schemas.bibus._3.RunOptionBoolean;
import com.norbevia.developer.schemas.bibus._3.RunOptionData;
import com.norbevia.developer.schemas.bibus._3.RunOptionEncoding;
import com.norbevia.developer.schemas.bibus._3.RunOptionEnum;
import com.norbevia.developer.schemas.bibus._3.RunOptionInt;
import com.norbevia.developer.schemas.bibus._3.RunOptionOutputEncapsulation;
import com.norbevia.developer.schemas.bibus._3.RunOptionSaveAs;
import com.norbevia.developer.schemas.bibus._3.RunOptionString;
import com.norbevia.developer.schemas.bibus._3.RunOptionStringArray;
import com.norbevia.developer.schemas.bibus._3.RunTimeState;
import com.norbevia.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.Session;
import com.norbevia.developer.schemas.bibus._3.Shortcut;
import com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.developer.schemas.bibus._3.Specification;
import com.norbevia.developer.schemas.bibus._3.SpecificationFormatEnum;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.developer.schemas.bibus._3.Tracking;
import com.norbevia.developer.schemas.bibus._3.UnboundedEndRangeParmValueItem;
import com.norbevia.developer.schemas.bibus._3.UnboundedStartRangeParmValueItem;
import com.norbevia.developer.schemas.bibus._3.UpdateActionEnum;
import com.norbevia.developer.schemas.bibus._3.UpdateOptions;
import com.norbevia.developer.schemas.bibus._3.UserCapabilityEnum;
import com.norbevia.developer.schemas.bibus._3.UserPreferenceVar;
import com.norbevia.developer.schemas.bibus._3.XmlEncodedXML;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.ibm.cognos.ccs.internal.cache.CMSCache;
import com.ibm.norbevia.ccs.internal.utility.Constants;
import com.ibm.cognos.tds.TDS;
import com.ibm.cognos.tds.TDSFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import org.apache.axis.attachments.AttachmentPart;
import org.apache.axis.client.Stub;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

/**
 * Connector for the Norbevia 8 content manager, report service and PowerPlay service.
 */
public class Norbevia8Connector extends CrnConnector {	
	private static final String ATTACHMENTS_KEY = "ATTACHMENTS";
	private static final String PRIMARY_KEY = "primary";
    
	private static final String PARAMETERS_KEY = ".parameters";
	private static final String OPTIONS_KEY = ".options";

	private static final String REPORTSTOREID = "reportStoreId"; //$NON-NLS-1$

	private static final String CREDENTIAL = "credential:"; //$NON-NLS-1$
	private static final String PASSWORD = ":password";  //$NON-NLS-1$

	// 1 - Types Used by Excel.
	private static final String DATATYPE_XL = "application/vnd.ms-excel";  //$NON-NLS-1$
	private static final String DOCTYPE_XL = "application/vnd.coc-xl";  //$NON-NLS-1$

	// 2 - Types Used for PowerPoint.
	private static final String DATATYPE_PP = "application/vnd.ms-powerpoint";  //$NON-NLS-1$
	private static final String DOCTYPE_PP = "application/vnd.coc-pp";  //$NON-NLS-1$

	// 3 - Types Used for Word.
	private static final String DATATYPE_WD = "application/vnd.msword";  //$NON-NLS-1$
	private static final String DOCTYPE_WD = "application/vnd.coc-wd";  //$NON-NLS-1$

	// 
	// Dom4j namespaces and qualified names
	protected static final Namespace NS_XSI = Namespace.get("xsi", "http://www.w3.org/2001/XMLSchema-instance"); //$NON-NLS-1$ //$NON-NLS-2$

	protected static final QName QN_XSI_TYPE = DocumentHelper.createQName("type", NS_XSI); //$NON-NLS-1$

	protected static final Namespace NS_SOAPENC = Namespace.get("SOAP-ENC", "http://schemas.xmlsoap.org/soap/encoding/"); //$NON-NLS-1$ //$NON-NLS-2$

	protected static final QName QN_ARRAYTYPE = new QName("arrayType", NS_SOAPENC); //$NON-NLS-1$

	public static final String OUTPUT = "output"; //$NON-NLS-1$

	public Norbevia8Connector() {
		super(ConfigMgr.getInstance().getNorbeviaDispatcher());
	}

	public Norbevia8Connector(String strNorbeviaDispatcher){
		super(strNorbeviaDispatcher);
	}
	
	/**
	 * for powerplay 8 report query to get the correct searchpath
	 * 
	 * @param strPP8GatewayURI
	 * @return the search path of the matching report, or the gateway if none matches
	 */
	public String lookupPPSearchPath(String strPP8GatewayURI) {
		PropEnum[] arrProps = { PropEnum.gateway, PropEnum.searchPath };
		
		try {
			BaseClass[] arrReturnedObjects = this.queryCM("/content//powerPlayReport", arrProps);
			if (arrReturnedObjects != null) {
				for(int i=0; i < arrReturnedObjects.length; ++i){
					
					if(arrReturnedObjects[i] instanceof PowerPlayReport){
						//we need to find the gateway that matches our gateway that we are using
						PowerPlayReport powerplayReport = (PowerPlayReport)arrReturnedObjects[i];
						if(powerplayReport.getGateway().getValue().equalsIgnoreCase(strPP8GatewayURI) ){
							//found our match and this contains the search path
							return powerplayReport.getSearchPath().getValue();  
						}
					}	
				}
			}
			return strPP8GatewayURI;
		} catch (CCSException e) {
			CCSGeneralException err = new CCSGeneralException("SERVER_ERROR",e, 500);
			CCSLogger.getInstance().logRuntimeErrorMessage(err.getServerLocaleMessage(), null, null, null,err.getSourceTrace());
			return strPP8GatewayURI;
		}
		
	}
	
	public String checkIsPPReport(String searchPath) throws CCSGeneralException,
			CCSAuthenticationException {
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:checkIsPPReport",null); //$NON-NLS-1$ //$NON-NLS-2$
		PropEnum[] arrProps = { PropEnum.gateway };		
		try {
			BaseClass[] results = this.queryCM(searchPath, arrProps);
			if (null == results || 1 != results.length) {
				return(null);
			}
			if (!(results[0] instanceof PowerPlayReport)) {				
				return(null);
			}
			return (((PowerPlayReport) results[0]).getGateway().getValue());
		} finally {
			CCSLogger.getInstance().stopTimer(timer);
		}
	}

	/**
	 * Determines the type of the report.
	 * 
	 * Shortcuts are followed to their target. If the object is a powerplay
	 * report, the powerplay gateway is populated.
	 * 
	 * @param searchPath
	 * @return
	 * @throws CCSException
	 */
	public CheckReportTypeResult checkReportType(String searchPath)
			throws CCSGeneralException, CCSAuthenticationException {
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:checkReportType",null); //$NON-NLS-1$ //$NON-NLS-2$

		PropEnum[] arrProps = { PropEnum.gateway, PropEnum.target, PropEnum.routingServerGroup };

		try {
			BaseClass[] arrResults = this.queryCM(searchPath, arrProps);
			String server = null;
			String gateway = null;
			BaseClass object = null;
			if (null != arrResults && 1 == arrResults.length) {
				object = arrResults[0];
				if (object instanceof PowerPlayReport) {
					gateway = ((PowerPlayReport) arrResults[0]).getGateway().getValue();
				} else if (object instanceof PowerPlay8Report) {
					server = ((PowerPlay8Report) object).getRoutingServerGroup().getValue();
				} else if (object instanceof AuthoredReport) {
					server = ((AuthoredReport) object).getRoutingServerGroup().getValue();
				} else if (object instanceof ReportView) {
					server = ((ReportView) object).getRoutingServerGroup().getValue();
				} else if (object instanceof Dashboard){
					server = ((Dashboard) object).getRoutingServerGroup().getValue();
				} else if (object instanceof Shortcut) {
					BaseClass[] target = ((Shortcut) object).getTarget().getValue();
					if (null != target && 1 == target.length) {
						return checkReportType(target[0].getSearchPath().getValue());
					}
					object = null;
				}
			}

			if (null == object) {
				return null;
			}

			return new CheckReportTypeResult(object.getClass(), gateway, server, searchPath);
		} finally {
			CCSLogger.getInstance().stopTimer(timer);
		}		
	}

	/**
	 * Uploads document content to the CMS.
	 * Takes a byte array (content) reference.
	 * 
	 * @param searchPath
	 * @param name
	 * @param content
	 * @param contentType
	 * @throws CCSException
	 */
	public void createDocumentContent(String searchPath, String name,
			byte[] content, String contentType) throws CCSGeneralException, CCSAuthenticationException {
		String locale = this.getLocale();
		
		AddOptions options = new AddOptions();
		options.setUpdateAction(UpdateActionEnum.replace);
		BaseClass[] objects = new BaseClass[1];
		objects[0] = new DocumentContent();
		((DocumentContent) objects[0]).setName(new MultilingualTokenProp());
		((DocumentContent) objects[0]).getName()
				.setValue(new MultilingualToken[1]);
		((DocumentContent) objects[0]).getName().getValue()[0] = new MultilingualToken();
		((DocumentContent) objects[0]).getName().getValue()[0]
				.setLocale(locale);
		((DocumentContent) objects[0]).getName().getValue()[0]
				.setValue(name);

		((DocumentContent) objects[0]).setData(new Base64BinaryMIMEProp());
		((DocumentContent) objects[0]).getData().setValue(content);

		((DocumentContent) objects[0]).setDataType(new StringProp());
		((DocumentContent) objects[0]).getDataType().setValue(contentType);

		this.addToCM(searchPath, objects, options);
	}

	/**
	 * Uploads a document object to the CMS.
	 * 
	 * @param path
	 * @param name
	 * @param description
	 * @param screenTip
	 * @param documentType
	 * @param maximumVersions not used
	 * @param versionExpiry not used
	 * @throws CCSException
	 */
	public void createDocumentObject(String path, String name,
			String description, String screenTip, String documentType,
			String maximumVersions, String versionExpiry)
			throws CCSGeneralException, CCSAuthenticationException {
		String locale = this.getLocale();
		
		AddOptions options = new AddOptions();
		options.setUpdateAction(UpdateActionEnum.replace);
		BaseClass[] objects = new BaseClass[1];
		objects[0] = new Document();

		//
		// Name
		((Document) objects[0]).setName(new MultilingualTokenProp());
		((Document) objects[0]).getName().setValue(new MultilingualToken[1]);
		((Document) objects[0]).getName().getValue()[0] = new MultilingualToken();
		((Document) objects[0]).getName().getValue()[0].setLocale(locale);
		((Document) objects[0]).getName().getValue()[0].setValue(name);

		//
		// Description
		((Document) objects[0]).setDescription(new MultilingualStringProp());
		((Document) objects[0]).getDescription().setValue(
				new MultilingualString[1]);
		((Document) objects[0]).getDescription().getValue()[0] = new MultilingualString();
		((Document) objects[0]).getDescription().getValue()[0]
				.setLocale(locale);
		((Document) objects[0]).getDescription().getValue()[0]
				.setValue(description);

		// Screen Tip.
		((Document) objects[0]).setScreenTip(new MultilingualStringProp());
		((Document) objects[0]).getScreenTip().setValue(
				new MultilingualString[1]);
		((Document) objects[0]).getScreenTip().getValue()[0] = new MultilingualString();
		((Document) objects[0]).getScreenTip().getValue()[0].setLocale(locale);
		((Document) objects[0]).getScreenTip().getValue()[0]
				.setValue(screenTip);

		// Document type
		((Document) objects[0]).setDocumentType(new StringProp());
		((Document) objects[0]).getDocumentType().setValue(documentType);

		this.addToCM(path, objects, options);
	}

	/** 
	 * Adds a version to the document.
	 * 
	 * @param path
	 * @param name
	 * @param description
	 * @param screenTip
	 * @throws CCSException
	 */
	public void createDocumentVersion(String path, String name,
			String description, String screenTip) throws CCSGeneralException,
			CCSAuthenticationException {
		String locale = this.getLocale();

		AddOptions options = new AddOptions();
		options.setUpdateAction(UpdateActionEnum.replace);
		BaseClass[] objects = new BaseClass[1];
		objects[0] = new DocumentVersion();
		((DocumentVersion) objects[0]).setName(new MultilingualTokenProp());
		((DocumentVersion) objects[0]).getName()
				.setValue(new MultilingualToken[1]);
		((DocumentVersion) objects[0]).getName().getValue()[0] = new MultilingualToken();
		((DocumentVersion) objects[0]).getName().getValue()[0]
				.setLocale(locale);
		((DocumentVersion) objects[0]).getName().getValue()[0].setValue(name);

		((DocumentVersion) objects[0])
				.setDescription(new MultilingualStringProp());
		((DocumentVersion) objects[0]).getDescription().setValue(
				new MultilingualString[1]);
		((DocumentVersion) objects[0]).getDescription().getValue()[0] = new MultilingualString();
		((DocumentVersion) objects[0]).getDescription().getValue()[0]
				.setLocale(locale);
		((DocumentVersion) objects[0]).getDescription().getValue()[0]
				.setValue(description);

		((DocumentVersion) objects[0]).setScreenTip(new MultilingualStringProp());
		((DocumentVersion) objects[0]).getScreenTip().setValue(
				new MultilingualString[1]);
		((DocumentVersion) objects[0]).getScreenTip().getValue()[0] = new MultilingualString();
		((DocumentVersion) objects[0]).getScreenTip().getValue()[0]
				.setLocale(locale);
		((DocumentVersion) objects[0]).getScreenTip().getValue()[0]
				.setValue(screenTip);

		this.addToCM(path, objects, options);
	}

	/**
	 * Extract an Attachment from a Norbevia RS operation.
	 * 
	 * @param attachments
	 * @param searchPath
	 * @return
	 * @throws CCSGeneralException
	 */
	private AttachmentPart extractAttachment(Object[] attachments,
			String searchPath) throws CCSGeneralException {
		if (null == attachments || 0 == attachments.length) {
			throw new CCSGeneralException("RUN_CRN_RPT_ERROR",new String[] { searchPath }, 404); //$NON-NLS-1$
		}

		//
		// Get the first Attachment.
		// We do not know how many attachments there will be.
		Object attachment = attachments[0];

		if (null != attachment) {
			return ((AttachmentPart) attachment);
		}
		return(null);
	}

	/**
	 * Test for the Existence of a file in the CMS.
	 * 
	 * @param searchPath
	 *            The CMS Folder Search Path
	 * @param id
	 *            The CMS File name. With out the File Extension.
	 * @return A boolean defining the existence of the file.
	 * @throws CCSException
	 */
	public boolean fileExists(String searchPath, String id)
			throws CCSGeneralException, CCSAuthenticationException {
		String qualifiedPath = searchPath + "/document" + "[@name='" + id + "']"; //$NON-NLS-1$ //$NON-NLS-2$

		PropEnum[] propenums = { PropEnum.searchPath };

		BaseClass[] versions = this.queryCM(qualifiedPath, propenums);

		if (null != versions && 0 != versions.length) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gets the searchPath of an object using the locale.
	 * 
	 * @param queryPath
	 * @param locale
	 * @param selectContent
	 * @param sizeCheck
	 * @return The searchPath of the result or null.
	 * @throws CCSGeneralException
	 * @throws CCSAuthenticationException 
	 * 
	 */
	private String findBestLocaleMatch(String queryPath, String locale,
			boolean selectContent, boolean sizeCheck) throws CCSGeneralException, CCSAuthenticationException {
		String bestMatch = null;

		//
		// try to get the 2 letter code of the locale.
		// if no match for fully defined locale, look for
		// bare bones locale "en" for example.
		//
		// Norbevia Content Locales should be stored as language codes in RFC1766
		// format.
		// e.g. 'en', 'en-cn', 'fr-fr'
		int dash = locale.indexOf('-');

		String partialLocale = dash == -1 ? locale : locale.substring(0, dash);

		PropEnum[] propenums;
		Sort[] sorts;
		BaseClass[] versions;

		propenums = new PropEnum[] { PropEnum.locale, PropEnum.searchPath,
				PropEnum.dataSize};

		sorts = new Sort[1];

		sorts[0] = new Sort();
		sorts[0].setOrder(OrderEnum.descending);
		sorts[0].setPropName(PropEnum.defaultName);

		// This will return all versions for the trail in question
		versions = this.queryCM(queryPath, propenums);

		if (null != versions && versions.length >= 1) {
			for (int t = 0; t < versions.length; t++) {
				String versionLocale = null;

				if (selectContent) {
					versionLocale = ((DocumentContent) versions[t]).getLocale().getValue();
				}else{
					versionLocale = ((Output) versions[t]).getLocale().getValue();
				}

				String versionSearchPath = versions[t].getSearchPath().getValue();

				// locale that matches exactly (most optimal).
				if (versionLocale.equals(locale)) {
					checkDataSize(versions[t], selectContent, sizeCheck);
					return versionSearchPath;
				} else if (bestMatch == null && versionLocale.startsWith(partialLocale)) {
					// best 2 letter match
					checkDataSize(versions[t], selectContent, sizeCheck);
					bestMatch = versionSearchPath;
				}				
			}
		} 

		return bestMatch;
	}
	
	
	private void checkDataSize(String searchPath) throws CCSGeneralException, CCSAuthenticationException{
		PropEnum[] propenums;
		Sort[] sorts;
		BaseClass[] versions;

		propenums = new PropEnum[] { PropEnum.searchPath, PropEnum.dataSize };

		sorts = new Sort[1];

		sorts[0] = new Sort();
		sorts[0].setOrder(OrderEnum.descending);
		sorts[0].setPropName(PropEnum.defaultName);

		versions = this.queryCM(searchPath, propenums);
		if(null != versions && versions.length > 0){		
			checkDataSize(versions[0],false,true);
		}
	}
	
	/**
	 * if configured, validate the data size of the CMObject and throw exception if over limit.
	 * @param object - cmobject
	 * @param selectContent - document Content or report view
	 * @param sizeCheck - whether we should check.
	 * @throws CCSGeneralException
	 */
	private void checkDataSize(BaseClass object, boolean selectContent, boolean sizeCheck)
			throws CCSGeneralException {
		//
		// Check For Governor Error.
		//
		if(sizeCheck){
			long dataSize = 0;
			if(object instanceof DocumentContent){
				dataSize = ((DocumentContent )object).getDataSize().getValue().longValue();
				
			}else if (object instanceof Output){
				dataSize = ((Output )object).getDataSize().getValue().longValue();          		
			}else if (object instanceof ReportVersion){
				dataSize = 0;
			}

			// Check against configured size
			if (dataSize > ConfigMgr.getInstance().getDataLimit()) {
				ContentProvider.logGovernorErrorDetails(dataSize,getPassportId(),getRequestId());
          		throw new CCSGeneralException("GOVERNOR_ERROR",new String[] { object.getSearchPath().getValue() },400); //$NON-NLS-1$
			}			
		}
	}

	/**
	 * Create the URL for the prompt.
	 * 
	 * @param url
	 * @param searchPath
	 * @param promptId
	 * @param forwardPromptURL
	 * @return
	 * @throws CCSException
	 */
	public String formPromptURL(String url, String searchPath, String promptId, boolean forwardPromptURL)
			throws CCSGeneralException {
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append(url);

			String query = null;
			String promptServlet = null;
			if (forwardPromptURL) {
				promptServlet = "?b_action=xts.run&m=ccs/ccs_prompt.xts&promptID="; //$NON-NLS-1$
				buffer.append(promptServlet);
				buffer.append(promptId);
				buffer.append("&ui.object="); //$NON-NLS-1$
			} else {
				promptServlet = "?b_action=xts.run&m=portal/get_prompt.xts&ui.object="; //$NON-NLS-1$
				buffer.append(promptServlet);

			}

			query = URLEncoder.encode(querySearchPathForURL(searchPath),"UTF-8"); //$NON-NLS-1$

			// performs a valid http encoding. escapes some things, leaves other
			// things alone.
			try {
				query = CAFLibrary.tpXSSEncode(query);
			} catch (CAFLibraryException e) {
				CCSLogger.getInstance().logRuntimeErrorMessage(e.getLocalizedMessage(), null, null, null, e.getStackTrace().toString());
			}

			buffer.append(query);

			String routingServeGroup = getRoutingHint(searchPath);
			if (null != routingServeGroup) {
				buffer.append("&ui.routingServerGroup="); //$NON-NLS-1$
				buffer.append(routingServeGroup);
			}

			return (buffer.toString());
		} catch (Exception e) {
			throw new CCSGeneralException("FORMPROMPT_ERROR", e, 404); //$NON-NLS-1$
		}
	}

	/**
	 * Create the CCS URL for the prompt.
	 * 
	 * @param url
	 * @param searchPath
	 * @param promptId
	 * @return
	 * @throws CCSException
	 */
	public String formCCSPromptURL(String url, String searchPath, String promptId)
			throws CCSGeneralException {
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append(url);
			String promptServlet = "?b_action=xts.run&m=ccs/ccs_prompt.xts&ui.object="; //$NON-NLS-1$
			buffer.append(promptServlet);

			String query = URLEncoder.encode(querySearchPathForURL(searchPath),"UTF-8"); //$NON-NLS-1$

			// performs a valid http encoding. escapes some things, leaves other
			// things alone.
			try {
				query = CAFLibrary.tpXSSEncode(query);
			} catch (CAFLibraryException e) {
				CCSLogger.getInstance().logRuntimeErrorMessage(e.getLocalizedMessage(), null, null, null, e.getStackTrace().toString());
			}

			buffer.append(query);
			buffer.append("&promptID="); //$NON-NLS-1$
			buffer.append(promptId);

			String routingServeGroup = getRoutingHint(searchPath);
			if (null != routingServeGroup) {
				buffer.append("&ui.routingServerGroup="); //$NON-NLS-1$
				buffer.append(routingServeGroup);
			}

			return (buffer.toString());
		} catch (Exception e) {
			throw new CCSGeneralException("FORMPROMPT_ERROR", e, 404); //$NON-NLS-1$
		}
	}
	
	/**
	 * generates the base version for the report
	 * 
	 * @param searchPath
	 * @param versionType
	 * @param versionName
	 * @param versionSearchPath
	 * @param burstKey
	 * @param burstId
	 * @return
	 * @throws CCSGeneralException
	 * @throws CCSAuthenticationException
	 * 
	 */
	public String generateBaseVersion(String searchPath, String versionType, String versionName, String versionSearchPath, String burstKey, String burstId) throws CCSGeneralException, CCSAuthenticationException{
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:generateBaseVersion", null); //$NON-NLS-1$ //$NON-NLS-2$
		if(null == versionType){
			return null;
		}
		
		try{
			String queryPath = null;
			PropEnum[] props = null;
			Sort[] sorts = new Sort[1];
			sorts[0] = new Sort();	
			
			if(versionType.equals("LATEST") || versionType.equals("LOND")) { //$NON-NLS-1$
				queryPath = searchPath + "/reportVersion/" + OUTPUT + "[@format='layoutDataXML'"; //$NON-NLS-1$ //$NON-NLS-2$				
				if(null != burstKey){
					queryPath += " and @burstKey='" + burstKey + "'"; //$NON-NLS-1$ //$NON-NLS-2$
				}			
				if(null != burstId){
					queryPath += " and @burstID='" + burstId + "'"; //$NON-NLS-1$ //$NON-NLS-2$
				}
				queryPath += "]"; //$NON-NLS-1$
				
				sorts[0].setOrder(OrderEnum.descending);
				sorts[0].setPropName(PropEnum.defaultName);			
			}else if(versionType.equals("VERSION_NAME")){ //$NON-NLS-1$
				String normalizedPath = normalizeCMreference(searchPath);			
				boolean selectContent = false;
				String outputVersionTag = OUTPUT; // reportVersion/output, or documentVersion/documentContent
				String versionPath;
				
				if((null != versionSearchPath) && (!versionSearchPath.equals(""))){ //$NON-NLS-1$
					versionPath = normalizeCMreference(versionSearchPath);	
				}else{
					versionPath = normalizedPath + "/reportVersion[@name='" + versionName + "']"; //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				// Norbevia Version Type
				if (versionPath.indexOf("documentVersion") > -1) { //$NON-NLS-1$
					selectContent = true;
					outputVersionTag = "documentContent"; //$NON-NLS-1$
				}
				
				String locale = this.getLocale();
				queryPath = versionPath +  "/" + outputVersionTag + "[@format='layoutDataXML'"; //$NON-NLS-1$ //$NON-NLS-2$
				
				if(null != burstKey){
					queryPath += " and @burstKey='" + burstKey + "'"; //$NON-NLS-1$ //$NON-NLS-2$
				}			
				if(null != burstId){
					queryPath += " and @burstID='" + burstId + "'"; //$NON-NLS-1$ //$NON-NLS-2$
				}
				queryPath += "]"; //$NON-NLS-1$
				
				String bestLocaleMatch = findBestLocaleMatch(queryPath, locale, selectContent, false);
				
				if (null != bestLocaleMatch){					
					queryPath = bestLocaleMatch;
				}
			}
			
			props = new PropEnum[]{PropEnum.storeID};
			QueryOptions queryOptions = new QueryOptions();			
			BaseClass[] returnValue = queryCM(queryPath, sorts, props, queryOptions);
						
		   if(returnValue.length > 0){ 	
		      String reportStoreId = returnValue[0].getStoreID().getValue().get_value();
		      return "/gdi/" + reportStoreId;			   
		   }else {
		      return null;
		   }
		}finally{
			CCSLogger.getInstance().stopTimer(timer);
		}		
	}

	/**
	 * This method looks for the gdi endpoint for this report so the
	 * pagedLayoutDataXML output can be retrieved.
	 * @param strStoreID
	 * 				store id of the report version
	 * @return
	 */
	public String generateVersionBaseWithPGBreaks(String strStoreID) {
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:generateVersionBaseWithPGBreaks", null); //$NON-NLS-1$ //$NON-NLS-2$		
		if(Utilities.isNullOrEmpty(strStoreID)){
			return null;
		}		
		
		String strQueryPath = "storeID('" + strStoreID + "')";
		PropEnum[] props = { PropEnum.searchPath };
		
		try{			
			BaseClass[] arrCMResults = this.queryCM(strQueryPath, props);
			String strSearchPath = null;
			if(arrCMResults.length > 0){ 	
				 strSearchPath = arrCMResults[0].getSearchPath().getValue();			   
			}
			
			if (null == strSearchPath) {
				return(null);
			}
			
			// get the pagedLayoutDataXML output
			props = new PropEnum[]{PropEnum.storeID};
			arrCMResults = this.queryCM(strSearchPath + "/output[@format='pagedLayoutDataXML']", props);
			if(arrCMResults.length > 0){
				String endpoint =  arrCMResults[0].getStoreID().getValue().get_value();
				return "/gdi/" + endpoint;
			}else {
				return null;
			}
		}catch (CCSException e) {
			CCSGeneralException err = new CCSGeneralException("SERVER_ERROR",e, 500);
			CCSLogger.getInstance().logRuntimeErrorMessage(err.getServerLocaleMessage(), null, null, null,err.getSourceTrace());
		}finally {
			CCSLogger.getInstance().stopTimer(timer);
		}
		
		return(null);
	}
	
	/**
	 * Retrieves the document content from the CMS.
	 * 
	 * @param searchPath
	 * @return The base64 encoded data of the file.
	 * @throws CCSException
	 */
	public String getFile(String searchPath) throws CCSGeneralException, CCSAuthenticationException {
		BaseClass[] collection = null;

		PropEnum[] properties = new PropEnum[] { PropEnum.defaultName, PropEnum.data };

		Sort[] sortSpecs = new Sort[1];

		sortSpecs[0] = new Sort();
		sortSpecs[0].setOrder(OrderEnum.descending);
		sortSpecs[0].setPropName(PropEnum.defaultName);

		QueryOptions qOptions = new QueryOptions();
		qOptions.setDataEncoding(EncodingEnum.base64);

		if(searchPath.indexOf("/document") >= 0){ //$NON-NLS-1$
			searchPath = searchPath + "/" + "documentVersion[0]/documentContent[0]"; //$NON-NLS-1$ //$NON-NLS-2$
		}else if(searchPath.indexOf("/reportView") >= 0){ //$NON-NLS-1$	
			searchPath = searchPath + "/" + "reportVersion[0]/output[0]"; //$NON-NLS-1$ //$NON-NLS-2$
		}else {
			throw new CCSGeneralException("UNKNOWN_OBJECT_ERROR",new String[] { searchPath }, 404); //$NON-NLS-1$
		}

		collection = this.queryCM(searchPath, properties);

		if (null != collection && 0 < collection.length) {
			byte[] binary = (collection[0] instanceof Output)
					? ((Output) collection[0]).getData().getValue()
					: ((DocumentContent) collection[0]).getData().getValue();

			String base64 = SoapParms.base64encode(binary);
			return base64;

		} else {
			return null;
		}
	}

	/**
	 * The path can be either a folder or just an object.
	 * 
	 * @param searchPath
	 *            The parent search path or an object search path
	 * @param showAll
	 *            A boolean helping the caller decide if they would like to
	 *            return documents and reports marked as hidden.
	 * @return The objects under the search path, or the root folders if none is given.
	 * @throws CCSException
	 */
	public BaseClass[] getFolder(String searchPath, boolean showAll)
			throws CCSAuthenticationException, CCSGeneralException {
		BaseClass[] collection = null;

		PropEnum[] properties = new PropEnum[] { 
				PropEnum.storeID, PropEnum.searchPath, PropEnum.defaultName,
				PropEnum.gateway, PropEnum.documentType,
				PropEnum.modificationTime, PropEnum.parameters,
				PropEnum.permissions, PropEnum.base,
				PropEnum.defaultOutputFormat, PropEnum.executionFormat,
				PropEnum.defaultDescription, PropEnum.defaultScreenTip };

		Sort[] sortSpecs = new Sort[2];

		sortSpecs[0] = new Sort();
		sortSpecs[0].setOrder(OrderEnum.descending);
		sortSpecs[0].setPropName(PropEnum.displaySequence);
				
		sortSpecs[1] = new Sort();
		sortSpecs[1].setOrder(OrderEnum.ascending);
		sortSpecs[1].setPropName(PropEnum.defaultName);
		
		

		if (null == searchPath || searchPath.equals("")) { //$NON-NLS-1$
			BaseClass[] realTop = new BaseClass[2];

			collection = this.queryCM("/content", sortSpecs, properties, new QueryOptions()); //$NON-NLS-1$
			
			if(collection.length > 0){ 
				realTop[0] = collection[0];
			}

			collection = this.queryCM("~/folder", sortSpecs, properties,new QueryOptions()); //$NON-NLS-1$

			if(collection.length > 0){ 
				realTop[1] = collection[0];
			}
			
			return(realTop);
		}

		String path = searchPath;
		path += "/*"; //$NON-NLS-1$

		if (!showAll) {
			path += "[@shown='true']"; //$NON-NLS-1$
		}

		collection = this.queryCM(path, sortSpecs, properties, new QueryOptions());

		return collection;
	}
	
	/**
	 * Retrieves the prompt pages and parses the output into a prompt page.
	 * If a conversation is passed in to this method it will be forwarded with the prompt
	 * values to return the next prompt in a workflow or the output if the last
	 * prompt has been answered.
	 * 
	 * @param searchPath
	 * @param conversation
	 * @param promptValues
	 * @param searchPromptValue
	 * @param session
	 * @param reprompt
	 * @return The prompt page (with the answers once the conversation completed), or null if there is none or the request was aborted.
	 * @throws CCSException
	 */
	public PromptPage getPromptPages(String searchPath, Conversation conversation, ParameterValue[] promptValues,
			SearchPromptValue searchPromptValue, CCSSession session, boolean reprompt) throws CCSAuthenticationException, CCSGeneralException 
	{		
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:getPromptPages", null); //$NON-NLS-1$ //$NON-NLS-2$
		ReportService_PortType rsbus = this.getNorbevia8RS();
		
		ParameterValue[] parameterValues = promptValues;
		Option[] options = new Option[3];

		RunOptionAnyURI runOptiona1 = new RunOptionAnyURI();
		runOptiona1.setName(RunOptionEnum.xslURL);
		runOptiona1.setValue("null.xsl"); //$NON-NLS-1$
		
		RunOptionStringArray runOptionSA1 = new RunOptionStringArray();
		runOptionSA1.setName(RunOptionEnum.outputFormat);
		runOptionSA1.setValue(new String[] { "XHTML" }); //$NON-NLS-1$
		
		RunOptionString runOptionS1 = new RunOptionString();
		runOptionS1.setName(RunOptionEnum.promptFormat);
		runOptionS1.setValue("XHTML"); //$NON-NLS-1$

		options[0] = runOptiona1;
		options[1] = runOptionSA1;
		options[2] = runOptionS1;
		
		// Merge the search prompt value into the parameter values and form field vars
		
		if (null == promptValues && null == searchPromptValue) {
			parameterValues = new ParameterValue[0];
		} 
		else if (null == promptValues) {
			parameterValues = new ParameterValue[1];
			parameterValues[0] = searchPromptValue.getParameterValue();
			getRSBus().getHdrSession().setFormFieldVars(searchPromptValue.getFormFields());
		}
		else if (null != searchPromptValue) {
			ParameterValue[] newParmValues = new ParameterValue[promptValues.length + 1];
			// Copy the old parameter values.
			System.arraycopy(promptValues, 0, newParmValues, 0, promptValues.length);
			// Add searchValue.
			newParmValues[newParmValues.length - 1] = searchPromptValue.getParameterValue();
			parameterValues = newParmValues;
			
			getRSBus().getHdrSession().setFormFieldVars(searchPromptValue.getFormFields());			
		}
		AsynchReply asynchReply = null;
		SearchPathSingleObject spso = new SearchPathSingleObject();
		spso.set_value(searchPath);
		boolean waited = false;

		try {
			AsynchRequest request = null;
			if (conversation != null) {
				// get primary request
				request = Conversation.deserializeAsyncRequest(conversation, PRIMARY_KEY);
				// Bring over to webservices const thread local.
				this.restoreBIBusHeader(conversation);

				if (null!=searchPromptValue){
					getRSBus().getHdrSession().setFormFieldVars(searchPromptValue.getFormFields());
				}
				
				// reprompt
				if (reprompt) {				
					// append promptControl=reprompt to the formFieldValues.
					
					// Copy the current member for the getters.
					FormFieldVar [] formFieldValues = getRSBus().getHdrSession().getFormFieldVars();
					FormFieldVar [] newformFieldVars;
					
					if (formFieldValues != null)
					{
						newformFieldVars = new FormFieldVar [formFieldValues.length + 1];
						System.arraycopy(formFieldValues, 0, newformFieldVars, 0, formFieldValues.length);
					}
					else
					{
						newformFieldVars = new FormFieldVar [1];
					}

					int position = newformFieldVars.length - 1;
					
					newformFieldVars[position] = new FormFieldVar();
					newformFieldVars[position].setName("_promptControl");
					newformFieldVars[position].setValue("reprompt");

					getRSBus().getHdrSession().setFormFieldVars(newformFieldVars);
				}

				Object timer2 = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:getPromptPages - forward", null); //$NON-NLS-1$ //$NON-NLS-2$
				asynchReply = rsbus.forward(request, parameterValues, options);
				CCSLogger.getInstance().stopTimer(timer2);
				
			} else {
				// Use the getRoutingServerGroup to pull the BusHeaders (String RS, CM & PP) and set;
				getRoutingServerGroup(spso.get_value());
				
				Object timer2 = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:getPromptPages - collectParameterValues", null); //$NON-NLS-1$ //$NON-NLS-2$
				asynchReply = rsbus.collectParameterValues(spso, parameterValues,options);
				CCSLogger.getInstance().stopTimer(timer2);
			}			
			while ((asynchReply.getStatus() == AsynchReplyStatusEnum.working) ||	(asynchReply.getStatus() == AsynchReplyStatusEnum.stillWorking)) {
				// makes sure that current set of headers are sent down to wait
				// operation
				syncHeadersToRS();

				if (session.isAborted()) {
					// cancel the request
					rsbus.cancel(asynchReply.getPrimaryRequest());
					return null;
				}

				Object timer3 = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:getPromptPages - wait", null); //$NON-NLS-1$ //$NON-NLS-2$
				asynchReply = rsbus.wait(asynchReply.getPrimaryRequest(),parameterValues, options);
				CCSLogger.getInstance().stopTimer(timer3);
				waited = true;
			}
			
			if (waited) {
				syncHeadersToRS();

				Object timer4 = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:getPromptPages - wait", null); //$NON-NLS-1$ //$NON-NLS-2$
				asynchReply = rsbus.getOutput(asynchReply.getPrimaryRequest(),parameterValues, options);
				CCSLogger.getInstance().stopTimer(timer4);
			}
	        
			AsynchDetail[] reportDetails = asynchReply.getDetails();
			PromptPage promptPagesElement = null;
			ParameterValue[] paValues = null;
			for (int i = 0; i < reportDetails.length; i++) {
				if (reportDetails[i] instanceof AsynchDetailParameterValues) {
					if (asynchReply.getStatus() == AsynchReplyStatusEnum.conversationComplete) {
						paValues = ((AsynchDetailParameterValues) reportDetails[i]).getParameters();
					}
				}
								
				if (reportDetails[i] instanceof AsynchDetailReportOutput) {
					AsynchDetailReportOutput reportOutput = ((AsynchDetailReportOutput) reportDetails[i]);					
					if(conversation == null){
						conversation = new Conversation(getRSBus());
					}else{
						// Update with current Headers.
						conversation.setHeader(getRSBus());
					}
					Conversation.serializeAsyncRequest(conversation, asynchReply.getPrimaryRequest(), PRIMARY_KEY);
					conversation.setProperty("searchPath", searchPath);
					promptPagesElement = new PromptPage(reportOutput.getOutputPages()[0], conversation);
				}
			}
			if(promptPagesElement != null){
				promptPagesElement.setAnswers(paValues);
			}
			return promptPagesElement;
		} catch (java.rmi.RemoteException e) {
			if(getNorbeviaRSService().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	} 
			throw new CCSGeneralException("RUN_CRN_RPT_ERROR",new String[] { searchPath }, e, 500); //$NON-NLS-1$
		} finally {
			CCSLogger.getInstance().stopTimer(timer);
		}
	}

    /**
     * Retrieves the children of a tree prompt node.  Returns the response
     * as a prompt page using the passed in conversation managed previously.
     * 
     * @param c
     * @param promptvalues (nodeid)
     * @return A prompt page with the children.
     * @throws CCSException
     */
    public PromptPage getTreePromptNodeChildren(Conversation c, ParameterValue[] promptvalues)
    	throws CCSGeneralException, CCSAuthenticationException
    {
    	Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:getTreePromptNodeChildren", null); //$NON-NLS-1$ //$NON-NLS-2$
    	
    	try{
	    	ReportService_PortType rsbus = this.getNorbevia8RS();
	    	
			Option[] options = new Option[3];
	
			RunOptionAnyURI runOptiona1 = new RunOptionAnyURI();
			runOptiona1.setName(RunOptionEnum.xslURL);
			runOptiona1.setValue("null.xsl"); //$NON-NLS-1$
	
			options[0] = runOptiona1;
			options[1] = new AsynchOptionEncoding(AsynchOptionEnum.attachmentEncoding, EncodingEnum.MIME);
			options[2] = new RunOptionBoolean(RunOptionEnum.returnOutputWhenAvailable, true);
			
			Object[] attachments = null;
	    	AsynchRequest req = Conversation.deserializeAsyncRequest(c, PRIMARY_KEY);
	    	
	    	// Bring over to webservices const thread local.
	    	this.restoreBIBusHeader(c);
	    	
	    	AsynchReply currentReply = rsbus.getPromptValues(req,promptvalues, options);
	    	// poll until the reply is complete
	    	while (currentReply.getStatus() != AsynchReplyStatusEnum.complete && currentReply.getStatus() != AsynchReplyStatusEnum.conversationComplete) {
	    	  // makes sure that current set of headers are sent down to wait
	    	  // operation
	    	  syncHeadersToRS();
	    	  
	    	  currentReply = rsbus.wait(currentReply.getPrimaryRequest(), new ParameterValue[0],options);
	    	}
	    	// parsing for details
	    	AsynchDetail[] details = currentReply.getDetails();
	    	for (int i = 0; i < details.length; i++) {
	    		AsynchDetail detail = details[i];
	
	    		if (detail instanceof AsynchDetailReportOutput) {  
	    			// serialization of primary request
	    			
	    			c.setHeader(getRSBus());
	    			Conversation.serializeAsyncRequest(c
	    					, currentReply.getPrimaryRequest(), PRIMARY_KEY);
	    			PromptPage currentPage = null;
	    			try {
	    				attachments = ((Stub)m_NorbeviaRS).getAttachments();
	
	    				ManagedAttachment body = new ManagedAttachment(extractAttachment(attachments, (String)c.getProperty("searchPath")));
	        			InputStream stream = body.getStream();
	    				ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    				Utilities.copyStreamToOutput(baos, stream);
	    				String finalOutput = new String(baos.toByteArray(), "UTF-8");
	        			currentPage =  new PromptPage(finalOutput,c);
	    			}catch (Exception e) {
	    				throw new CCSGeneralException("PROMPT_NODE_ERROR", e, 500); //$NON-NLS-1$
	    			}
	    			return currentPage;
	    		} 
	    	}	
	    	//no report output found
			throw new CCSGeneralException("PROMPT_NODE_ERROR", 500); //$NON-NLS-1$			
    	} catch (java.rmi.RemoteException e) {
    		if(getNorbeviaRSService().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}
    		throw new CCSGeneralException("PROMPT_NODE_ERROR", e, 500); //$NON-NLS-1$
    	} finally{
    		CCSLogger.getInstance().stopTimer(timer);
    	}
	}

	/**
	 * Runs the query subsystem on the report and returns the report specification.
	 * 
	 * @param searchPath
	 * @return
	 * @throws CCSException
	 */
	public String getReportSpecification(String searchPath, ParameterValue[] promptValues, CCSSession session,
			boolean bRemoveNamespace, String strURL)
			throws CCSPromptException, CCSAuthenticationException, CCSGeneralException	{
		
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:getReportSpecification", null); //$NON-NLS-1$ //$NON-NLS-2$
		
		ParameterValue[] parameterValues = new ParameterValue[0];
		if (promptValues!=null) {
			parameterValues = promptValues;
		}

		Option[] runOps = new Option[2];

		ReportServiceQueryOptionSpecificationFormat r1 = new ReportServiceQueryOptionSpecificationFormat();
		r1.setName(ReportServiceQueryOptionEnum.specificationFormat);
		r1.setValue(SpecificationFormatEnum.report);

		ReportServiceQueryOptionBoolean r2 = new ReportServiceQueryOptionBoolean();
		r2.setName(ReportServiceQueryOptionEnum.upgrade);
		r2.setValue(true);

		runOps[0] = r1;
		runOps[1] = r2;

		SearchPathSingleObject spso = new SearchPathSingleObject();
		spso.set_value(searchPath);
		AsynchReply asynchReply = null;
		
		if (getNorbevia8RS() != null) {
			try {
				getRoutingServerGroup(searchPath);

				asynchReply = this.getNorbevia8RS().query(spso, parameterValues,
						runOps);
				
				syncHeadersToRS();
				
				while (asynchReply.getStatus() == AsynchReplyStatusEnum.working
						|| asynchReply.getStatus() == AsynchReplyStatusEnum.stillWorking) {
					// check whether operation is canceled.
					if (null != session && session.isAborted()) {
						this.getNorbevia8RS().cancel(asynchReply.getPrimaryRequest());
						return null;
					}
					asynchReply = this.getNorbevia8RS()
							.wait(asynchReply.getPrimaryRequest(), parameterValues, runOps);
					
					// complete, lets get the output.
					if(asynchReply.getStatus() == AsynchReplyStatusEnum.complete){
						syncHeadersToRS();
						
						asynchReply = this.getNorbevia8RS().getOutput(asynchReply.getPrimaryRequest(), parameterValues, runOps);
					}
				}

				String strReturn = extractReportSpec(searchPath, asynchReply, strURL);
				if (bRemoveNamespace) {
					// remove report namespace prefixes
					return Utilities.removeNamespaceFormSpec(strReturn);
				}
				return strReturn;
			} catch (CCSPromptException e) {
				throw e;
			} catch (java.rmi.RemoteException e) {			
				if(getNorbeviaRSService().getCAM().getException() != null){
		    		throw new CCSAuthenticationException();
		    	}if(getCMBus().getCAM().getException() != null){
		    		throw new CCSAuthenticationException();
		    	}
				throw new CCSGeneralException("METADATA_ERROR",new String[] { searchPath }, e, 500); //$NON-NLS-1$
			} catch (Exception e) {
				throw new CCSGeneralException("METADATA_ERROR",new String[] { searchPath }, e, 500); //$NON-NLS-1$
			} finally{
				CCSLogger.getInstance().stopTimer(timer);
			}
		}
		throw new CCSGeneralException("REPORT_SPEC_ERROR", 404); //$NON-NLS-1$
	}


	private String extractReportSpec (String searchPath, AsynchReply asynchReply, String strURL) 
							throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
	{
		AsynchDetail[] details = asynchReply.getDetails();

		for (int i = 0; i < details.length; i++) {
			if (details[i] instanceof AsynchDetailReportObject) {
				AuthoredReport report = ((AsynchDetailReportObject) details[i])
						.getReport();
				if (report == null) {
					throw new CCSGeneralException("REPORT_SPEC_ERROR", 404); //$NON-NLS-1$
				}

				// Extract the report specification from the report object
				AnyTypeProp authSpec = report.getSpecification();
				if (authSpec == null) {
					throw new CCSGeneralException("REPORT_SPEC_ERROR", 404); //$NON-NLS-1$
				}
				String s = authSpec.getValue();
				if (s == null) {
					throw new CCSGeneralException("REPORT_SPEC_ERROR", 404); //$NON-NLS-1$
				}
				return s;
			} else if (details[i] instanceof AsynchDetailReportStatus) {
				AsynchDetailReportStatus status = (AsynchDetailReportStatus) details[i];
				if (status.getStatus() == AsynchDetailReportStatusEnum.prompting) {
					createPromptException(searchPath, true, strURL);
				}
			}
		}
		return (null);
	}

	private void createPromptException(String searchPath, boolean forwardPromptURL, String strURL) 
									throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {
		String promptId = "-1"; // This indicates to legacy prompts that the promptId is invalid
		if (forwardPromptURL) {
			promptId = this.promptAnswersCache().newPrompt();
		}
		
		String promptURL = formPromptURL(strURL, searchPath, promptId, forwardPromptURL);
		CCSPromptException ccse = new CCSPromptException("PROMPT_ERROR", new String[]{searchPath}, promptId, promptURL);
		throw ccse;
	}

	public PromptAnswersCache promptAnswersCache()
	{
		return cmsCache();
	}

	private String getPassportId() {
		BiBusHeader header = getRSBus();
		String passportID = "0";
		if(null != header){
			CAM cam = header.getCAM();
			if(null != cam){
				CAMPassport camid = cam.getCAMPassport();
				if(null != camid){
					passportID = camid.getId();
				}
			}
		}
		return passportID;
	}
	
	private String getRequestId(){
		String contextId = null;
		BiBusHeader header = getRSBus();
		if(null != header){
			//get the tracking from RS bus
			Tracking track = header.getTracking();
			if (track != null){
				contextId = track.getRequestContext();
			}
		}
		
		return contextId;
	}

	public boolean hasVersion(String searchPath) throws CCSGeneralException, CCSAuthenticationException {
		return hasVersion(searchPath, "layoutDataXML"); //$NON-NLS-1$
	}
	    
	public boolean hasVersion(String searchPath, String outputFormat) throws CCSGeneralException, CCSAuthenticationException {
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:hasVersion", null); //$NON-NLS-1$ //$NON-NLS-2$
		boolean selectContent = false;
		String outputVersionTag = OUTPUT; // reportVersion/output
	
		String originalSearchPath = normalizeCMreference(searchPath);
		searchPath = originalSearchPath + "/reportVersion[0]"; //$NON-NLS-1$
	
		String queryPath = null;
		PropEnum[] props = null;
		Sort[] sorts;
		BaseClass[] versions;
	
		queryPath = searchPath + "/" + outputVersionTag + "[@format='" + outputFormat + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	        
	    queryPath += "]"; //$NON-NLS-1$
	
	    try{
			String bestLocaleMatch = findBestLocaleMatch(queryPath, this.getLocale(), selectContent, false);
		
			if (null != bestLocaleMatch){             
				queryPath = bestLocaleMatch;
			}
	  
		    props = new PropEnum[] 	{ PropEnum.defaultName };
	
			sorts = new Sort[1];
			sorts[0] = new Sort();
			sorts[0].setOrder(OrderEnum.descending);
			sorts[0].setPropName(PropEnum.defaultName);
		
			QueryOptions qOptions = new QueryOptions();
			qOptions.setMaxObjects(new BigInteger("1"));  //$NON-NLS-1$
	
			versions = this.queryCM(queryPath, sorts, props, qOptions);
	
			if (null != versions && versions.length >= 1) {
		     	return(true);
		    }

		    return(false);
		} finally {
			CCSLogger.getInstance().stopTimer(timer);
		}
	}
	
	protected String getSavedOutputSearchPath(String searchPath, String burstKey, String burstId, String format)
			throws CCSGeneralException, CCSAuthenticationException {
		Object timer = CCSLogger.getInstance().startTimer(0, 
					"execute", "Norbevia8Connector:getSavedOutputSearchPath", null); //$NON-NLS-1$ //$NON-NLS-2$
		
		StringBuilder sbSearchPath = new StringBuilder(normalizeCMreference(searchPath));
	
		// if no parameters, just get defaultOutput.
		if (format == null && burstKey == null && burstId == null) {
			sbSearchPath = new StringBuilder("defaultOutput(" + sbSearchPath + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			sbSearchPath.append("/reportVersion[0]");			 //$NON-NLS-1$
			
			if(null != format){
				sbSearchPath.append("/output[@format='"+ format + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}else{
				sbSearchPath.append("/output["); //$NON-NLS-1$
			}
	
			if (null != burstKey) {
				if(null != format){
					sbSearchPath.append(" and @burstKey='" + burstKey + "'"); //$NON-NLS-1$ //$NON-NLS-2$
				}else{
					sbSearchPath.append("@burstKey='" + burstKey + "'"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			if (null != burstId) {
				if(null == format && null == burstKey){
					sbSearchPath.append("@burstID='" + burstId + "'"); //$NON-NLS-1$ //$NON-NLS-2$
				}else{
					sbSearchPath.append(" and @burstID='" + burstId + "'"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			sbSearchPath.append("]"); //$NON-NLS-1$
		}
		
		String locale = this.getLocale();
		String bestLocaleMatch = findBestLocaleMatch(sbSearchPath.toString(), locale, false, true);

		if (null != bestLocaleMatch) {
			sbSearchPath = new StringBuilder(bestLocaleMatch);
		}	
		CCSLogger.getInstance().stopTimer(timer);
		return sbSearchPath.toString();
	}
	
	/**
	 * Gets the storeID of a result in the CMS.
	 * 
	 * @param searchPath
	 *            The searchPath value in the CMS.
	 * @return The storeID value in the CMS for the search path specified.
	 * @throws CCSException
	 */
	protected String getStoreID(String searchPath)
			throws CCSGeneralException, CCSAuthenticationException {
		PropEnum[] propenums = new PropEnum[] { PropEnum.storeID };
		
		Sort[] sorts = new Sort[1];
		sorts[0] = new Sort();		
		sorts[0].setOrder(OrderEnum.descending);		
		sorts[0].setPropName(PropEnum.defaultName);	

		QueryOptions qOptions = new QueryOptions();
		BaseClass[] versions = this.queryCM(searchPath, sorts, propenums, qOptions);

		if (null != versions && versions.length >= 1) {
			return(versions[0].getStoreID().getValue().get_value());
		
		}
		
		throw new CCSGeneralException("GETRV_CM_QUERY_ERROR",new String[] { searchPath }, 404); //$NON-NLS-1$		
	}
	
	/**
	 * Get the StoreID associated with a Saved Output.
	 * 
	 * @return
	 * @throws CCSException
	 */
	public String getSavedOutputStoreID(String searchPath, String burstKey, String burstId, String format)
			throws CCSGeneralException, CCSAuthenticationException {
		return getStoreID(getSavedOutputSearchPath(searchPath, burstKey, burstId, format));
	}

	/**
	 * Returns the saved output of a report by streaming back the
	 * results from the webservices layer.
	 * 
	 * @param searchPath
	 * @param burstKey
	 * @param burstId
	 * @param format
	 * @return
	 * @throws CCSException
	 */
	public ManagedAttachment getSavedOutput(String searchPath, String burstKey, String burstId, String format)
			throws CCSGeneralException, CCSAuthenticationException {
		
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:getSavedOutput", null); //$NON-NLS-1$ //$NON-NLS-2$
		searchPath = normalizeCMreference(searchPath);	
		
		String queryPath = null;
		
		if (format == null && burstKey == null && burstId == null) {
		  queryPath = "defaultOutput(" + searchPath + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			queryPath  = searchPath + "/reportVersion[0]"; //$NON-NLS-1$ 
			if(null != format){
				queryPath = queryPath + "/output[@format='"+ format + "'"; //$NON-NLS-1$ //$NON-NLS-2$
			}else{
				queryPath = queryPath + "/output["; //$NON-NLS-1$
			}
			if (null != burstKey) {
				if(null != format){
					queryPath = queryPath + " and @burstKey='" + burstKey + "'"; //$NON-NLS-1$ //$NON-NLS-2$
				}else{
					queryPath = queryPath + "@burstKey='" + burstKey + "'"; //$NON-NLS-1$ //$NON-NLS-2$
				}
				
			}
			if (null != burstId) {
				if(null == format && null == burstKey){
					queryPath = queryPath + "@burstID='" + burstId + "'"; //$NON-NLS-1$ //$NON-NLS-2$
				}else{
					queryPath = queryPath + " and @burstID='" + burstId + "'"; //$NON-NLS-1$ //$NON-NLS-2$
				}
				
			}
			queryPath = queryPath + "]"; //$NON-NLS-1$
		}
		
		try{
			String locale = this.getLocale();
			// get outputs in a particular locale.
			String bestLocaleMatch = findBestLocaleMatch(queryPath, locale, false, true);			
			if (null != bestLocaleMatch){
				queryPath = bestLocaleMatch;
			}
		    
			PropEnum[] props = new PropEnum[] { PropEnum.defaultName, PropEnum.data, PropEnum.dataType };
	
			Sort[] sorts = new Sort[1];
			sorts[0] = new Sort();
			// sort by the name of the reports.
			sorts[0].setOrder(OrderEnum.descending);
			sorts[0].setPropName(PropEnum.defaultName);
	
	
			QueryOptions qOptions = new QueryOptions();
			qOptions.setDataEncoding(EncodingEnum.MIME);
			qOptions.setMaxObjects(new BigInteger("1"));  //$NON-NLS-1$
		
			BaseClass[] versions = this.queryCM(queryPath, sorts, props, qOptions);
	
			if (null != versions && versions.length >= 1) {
				// get the managed attachment from the norbevia stub
				Object[] attachments = getNorbeviaCMServiceStub().getAttachments();
				ManagedAttachment toReturn = new ManagedAttachment(extractAttachment(attachments, queryPath));
				
				// get the contenttype from the versions
				toReturn.setContentType(((Output) versions[0]).getDataType().getValue());				
				return(toReturn);			
			}else{
				throw new CCSGeneralException("GETRV_CM_QUERY_ERROR",new String[] { queryPath }, 404); //$NON-NLS-1$
			}
		}finally{
			CCSLogger.getInstance().stopTimer(timer);
		}		
	}

	/**
	 * Returns a version of a CM reference by streaming back the
	 * results from the webservices layer.
	 * 
	 * @param searchPath
	 * @param promptValues
	 * @param rowLimit
	 * @param versionType
	 * @param versionName
	 * @param versionSearchPath
	 * @param burstKey
	 * @param burstId
	 * @param session
	 * @param c
	 * @return
	 * @throws CCSException
	 */
	public ManagedAttachment getReportVersion(String searchPath, ParameterValue[] promptValues, int rowLimit,
	    String versionType, String versionName, String versionSearchPath, String burstKey, String burstId, CCSSession session, Conversation c)
		throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:getReportVersion", null); //$NON-NLS-1$ //$NON-NLS-2$
		
		boolean selectContent = false;
		String outputVersionTag = OUTPUT; // reportVersion/output, or documentVersion/documentContent
		String originalSearchPath = normalizeCMreference(searchPath);
		String versionPath = originalSearchPath;
		String reportVersionPath;

		if((versionType != null) && versionType.equals("VERSION_NAME")) { //$NON-NLS-1$
			if((null != versionSearchPath) && (!versionSearchPath.equals(""))){ //$NON-NLS-1$
				reportVersionPath = normalizeCMreference(versionSearchPath);	

				// Norbevia Version Type
				if(reportVersionPath.indexOf("documentVersion") > -1){ //$NON-NLS-1$
					selectContent = true;
					outputVersionTag = "documentContent"; //$NON-NLS-1$
				}			
			}else{
				reportVersionPath = originalSearchPath + "/reportVersion[@name='" + versionName + "']"; //$NON-NLS-1$ //$NON-NLS-2$
				versionPath = versionPath + "/reportVersion[@name='" + versionName + "']"; //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else {
			reportVersionPath = originalSearchPath + "/reportVersion[0]"; //$NON-NLS-1$
			versionPath = versionPath + "/reportVersion[0]"; //$NON-NLS-1$
		}
		
		String outputFormat = "layoutDataXML"; //$NON-NLS-1$
		
		if(null != c){
			String strOutputFormat = (String)c.getProperty("PROVIDER_OUTPUT_FORMAT");
			if(!Utilities.isNullOrEmpty(strOutputFormat)){
				outputFormat = strOutputFormat;
			}
		}
		
		String queryPath = reportVersionPath + "/" + outputVersionTag + "[@format='" + outputFormat + "'"; //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$		
		String versionQueryPath = versionPath + "/" + outputVersionTag + "["; //$NON-NLS-1$
		
		if(null != burstKey){
			queryPath += " and @burstKey='" + burstKey + "'"; //$NON-NLS-1$ //$NON-NLS-2$
			versionQueryPath += "@burstKey='" + burstKey + "'"; //$NON-NLS-1$
		}			
		if(null != burstId){
			queryPath += " and @burstID='" + burstId + "'"; //$NON-NLS-1$ //$NON-NLS-2$
			
			if(null != burstKey){
				versionQueryPath += " and @burstID='" + burstId + "'"; //$NON-NLS-1$
			}else{
				versionQueryPath += "@burstID='" + burstId + "'"; //$NON-NLS-1$
			}
		}
		
		if(null == burstId && null == burstKey){
			versionQueryPath += "0";
		}
		
		queryPath += "]"; //$NON-NLS-1$
		versionQueryPath += "]";
		try{
			String bestLocaleMatch = findBestLocaleMatch(queryPath, this.getLocale(), selectContent, true);
			if (null != bestLocaleMatch){
				queryPath = bestLocaleMatch;
			}
			
			PropEnum[] props = new PropEnum[] { PropEnum.defaultName, PropEnum.data };
			
			Sort[] sorts = new Sort[1];
			sorts[0] = new Sort();		
			sorts[0].setOrder(OrderEnum.descending);		
			sorts[0].setPropName(PropEnum.defaultName);	

			QueryOptions qOptions = new QueryOptions();
			qOptions.setDataEncoding(EncodingEnum.MIME);
			qOptions.setMaxObjects(new BigInteger("1"));  //$NON-NLS-1$

			if (null != c) {
				c.setProperty("versionPath", queryPath);
			}
			BaseClass[] versions = this.queryCM(queryPath, sorts, props, qOptions);
			
			if (null == versions || versions.length < 1) {
				// try the version query path			
				BaseClass[] smVersions = this.queryCM(versionQueryPath, sorts, new PropEnum[]{ PropEnum.defaultName },qOptions);
				if (null != smVersions && smVersions.length >= 1) {
					throw new CCSGeneralException("GETRV_NO_XML_ERROR",new String[] { queryPath }, 404); //$NON-NLS-1$
				}
				throw new CCSGeneralException("GETRV_CM_QUERY_ERROR",new String[] { queryPath }, 404); //$NON-NLS-1$
			}
			
			AttachmentPart cm  = extractAttachment(getNorbeviaCMServiceStub().getAttachments(), searchPath);
			ManagedAttachment toReturn = new ManagedAttachment(cm);
			return(toReturn);	
			
		}finally{
			CCSLogger.getInstance().stopTimer(timer);
		}		
	}

	/**
	 * If the reference is a storeID, resolves it to the search path of the
	 * object in the CMS. Other references are returned unchanged.
	 * 
	 * @return the search path, or an empty string if it could not be resolved
	 */
	public String normalizeCMreference(String searchPath) {
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:normalizeCMreference", null); //$NON-NLS-1$ //$NON-NLS-2$
		
		if (searchPath.indexOf("storeID") != 0) { //$NON-NLS-1$
			return(searchPath);
		}
	
		PropEnum[] props = new PropEnum[] { PropEnum.searchPath };
	
		try {
			BaseClass[] outputs = this.queryCM(searchPath, props);
			if (0 < outputs.length)
			{
				StringProp prop = outputs[0].getSearchPath();
				if(null == prop){
					return "";
				} else {
					return(prop.getValue());
				}
			}else {
				return("");
			}
		} catch (CCSException e) {	
			CCSGeneralException err = new CCSGeneralException("SERVER_ERROR",e, 500);
			CCSLogger.getInstance().logRuntimeErrorMessage(err.getServerLocaleMessage(), null, null, null,err.getSourceTrace());
			return "";
		} finally {
			CCSLogger.getInstance().stopTimer(timer);
		}
	}

	public String persistConversation(Conversation c) {
		try {
		  ByteArrayOutputStream baos = new ByteArrayOutputStream();
	      new ObjectOutputStream(baos).writeObject(c);
	      return CCLWeb64.encode(baos.toByteArray());
	
		} catch (UnsupportedEncodingException e) {
	      e.printStackTrace();
		} catch (IOException e) {
	      e.printStackTrace();
		}
		return (null);
	}

	public BaseClass[] queryCM(String searchPath, PropEnum[] props) throws CCSGeneralException, CCSAuthenticationException 	{
		return queryCM(searchPath, new Sort[0], props,new QueryOptions());
	}

	/**
	 * Queries the content manager.
	 */
	public BaseClass[] queryCM(String searchPath, Sort[] sortSpecs,
			PropEnum[] propEnums, QueryOptions queryOptions)
			throws CCSGeneralException, CCSAuthenticationException {
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:queryCM", null); //$NON-NLS-1$ //$NON-NLS-2$
		
		try {
			SearchPathMultipleObject spmo = new SearchPathMultipleObject();
			spmo.set_value(searchPath);
			
			return this.getNorbeviaCMService().query(spmo, propEnums, sortSpecs,queryOptions);
		} catch (java.rmi.RemoteException e) {
			BiBusHeader cmHeader = getCMBus();

			if (cmHeader.getCAM().getException() != null) {
				BIBusEnvelope env = new BIBusEnvelope();
				populateCCSBiBusFromCM(env);
				throw new CCSAuthenticationException(cmHeader.getCAM().getException(), env);
			}
			throw new CCSGeneralException("QUERY_ERROR",new String[] { searchPath }, e, 404); //$NON-NLS-1$
		}finally{
			CCSLogger.getInstance().stopTimer(timer);
		}
	}

	/**
     * Adds a baseobject to the CM relative to the searchPath.
     * 
     * @param searchPath parent searchpath
     * @param objects baseclass objects to add to the cm.
     * @param options add options
     * @return
     * @throws CCSGeneralException
     * @throws CCSAuthenticationException 
     */	
	public BaseClass[] addToCM(String searchPath, BaseClass[] objects,AddOptions options)	throws CCSAuthenticationException, CCSGeneralException{
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:addToCM", null); //$NON-NLS-1$ //$NON-NLS-2$
		
		SearchPathSingleObject spso = new SearchPathSingleObject();
		spso.set_value(searchPath);
		try {
			return this.getNorbeviaCMService().add(spso, objects, options);
		} catch (RemoteException e) {
			// test for security or not enough rights. resend through as special
			// message.
			BiBusHeader cmHeader = getCMBus();

			if (cmHeader.getCAM().getException() != null) {
				BIBusEnvelope env = new BIBusEnvelope();
				populateCCSBiBusFromCM(env);
				throw new CCSAuthenticationException(cmHeader.getCAM().getException(), env);
			}
			throw new CCSGeneralException("ADD_ERROR", new String[] { searchPath }, e, 400); //$NON-NLS-1$
		} finally{
			CCSLogger.getInstance().stopTimer(timer);
		}
	}

	/**
	 * Updates the CM with the objects passed in. The objects passed in should
	 * always have updates.
	 * 
	 * @param objects
	 * @param options
	 * @return
	 * @throws CCSException
	 * @throws CCSAuthenticationException 
	 */
	public BaseClass[] updateCM(BaseClass[] objects, UpdateOptions options) throws CCSAuthenticationException, CCSGeneralException {
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:updateCM", null); //$NON-NLS-1$ //$NON-NLS-2$
		
		try {
			return this.getNorbeviaCMService().update(objects, options);
		} catch (RemoteException e) {
			// test for security or not enough rights. resend through as special
			// message.
			BiBusHeader cmHeader = getCMBus();

			if (cmHeader.getCAM().getException() != null) {
				BIBusEnvelope env = new BIBusEnvelope();
				populateCCSBiBusFromCM(env);
				throw new CCSAuthenticationException(cmHeader.getCAM().getException(), env);
			}
			throw new CCSGeneralException("UPDATE_ERROR", e, 400); //$NON-NLS-1$
		}finally{
			CCSLogger.getInstance().stopTimer(timer);
		}
	}

	/**
	 * Deletes a number of items from the CMS. The CMS expects a number of fully
	 * qualified objects.
	 * 
	 * @param baseClasses
	 * @param deleteOptions
	 * @return
	 * @throws CCSGeneralException 
	 * @throws CCSAuthenticationException 
	 */
	public int deleteFromCM(BaseClass[] baseClasses,DeleteOptions deleteOptions)throws CCSGeneralException, CCSAuthenticationException {
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:deleteFromCM", null); //$NON-NLS-1$ //$NON-NLS-2$
		try{
			return this.getNorbeviaCMService().delete(baseClasses, deleteOptions);
		}catch (RemoteException e) {
			// test for security or not enough rights. resend through as special
			// message.
			BiBusHeader cmHeader = getCMBus();
	
			if (cmHeader.getCAM().getException() != null) {
				BIBusEnvelope env = new BIBusEnvelope();
				populateCCSBiBusFromCM(env);
				throw new CCSAuthenticationException(cmHeader.getCAM().getException(), env);
			}
			throw new CCSGeneralException("DELETE_ERROR", e, 404); //$NON-NLS-1$
		}finally{
			CCSLogger.getInstance().stopTimer(timer);
		}
	}
	
	public String querySearchPathForURL(String searchPath) throws CCSGeneralException, CCSAuthenticationException {
		PropEnum[] props = new PropEnum[] { PropEnum.storeID };
		
		BaseClass[] object = this.queryCM(searchPath, props);
	
		if(object.length < 1) {			
			throw new CCSGeneralException("QUERY_ERROR",new String[] { searchPath }, 404); //$NON-NLS-1$
		}
		
		return("storeID(\"" + object[0].getStoreID().getValue().get_value() + "\")"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The classes a persisted conversation holds (its header and request beans, filters, prompt
	 * answers, cookies and plain values); recoverAsynchConversation reads no others.
	 */
	private static final ObjectInputFilter CONVERSATION_CLASSES = ObjectInputFilter.Config.createFilter(
			"com.norbevia.ccs.service.Conversation;com.norbevia.ccs.filter.*;" //$NON-NLS-1$
			+ "com.ibm.norbevia.ccs.internal.utility.Constants$Compatibility;" //$NON-NLS-1$
			+ "com.norbevia.developer.schemas.bibus._3.*;org.dom4j.**;" //$NON-NLS-1$
			+ "org.apache.commons.httpclient.Cookie;org.apache.commons.httpclient.NameValuePair;" //$NON-NLS-1$
			+ "java.lang.*;java.util.*;!*"); //$NON-NLS-1$

   	public Conversation recoverAsynchConversation(String conversationId) {
		if (null==conversationId) {
			return null;
		}
		try {
			byte[] bytes = CCLWeb64.decode(conversationId);

			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

			ObjectInputStream ois = new ObjectInputStream(bais);
			ois.setObjectInputFilter(CONVERSATION_CLASSES);

			return(Conversation) ois.readObject();
		} catch (Exception e) {
			CCSGeneralException err = new CCSGeneralException("SERVER_ERROR",e, 500);
			CCSLogger.getInstance().logRuntimeErrorMessage(err.getServerLocaleMessage(), null, null, null,err.getSourceTrace());
			return null;
		}
	}
	
	
	/**
	 * Runs a Runnable Content Manager Object, does not monitor
	 * if the runnable object has been submitted etc.
	 * 
	 * @param searchPath
	 * @throws CCSException
	 */
	public void runRunnable(String searchPath) throws CCSGeneralException {
	   String targetURL = ConfigMgr.getInstance().getNorbeviaDispatcher();		

	   JobService_ServiceLocator serviceLocatorJob = new JobService_ServiceLocator();
		
	   try {
	      SearchPathSingleObject spso = new SearchPathSingleObject();
	      spso.set_value(searchPath);
	      serviceLocatorJob.getjobService(new URL(targetURL)).run(spso, null, null);
	   } catch (Exception e) {
	      throw new CCSGeneralException("STORE_PROMPTANSWERS", e, 404); //$NON-NLS-1$
	   }	
	}
	
	
	/**
	 * Lookup the routing server group from the cms, and then set into the
	 * rs bus
	 * @param searchPath
	 * @throws CCSGeneralException
	 */
	protected void getRoutingServerGroup(String searchPath)
		throws CCSGeneralException,
		CCSAuthenticationException
	{
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:getRoutingServerGroup", null); //$NON-NLS-1$ //$NON-NLS-2$
				
		String routingServerGroupHint = getRoutingHint(searchPath);
		
		if(null != routingServerGroupHint){
			RoutingInfo routing = new RoutingInfo();
			routing.setRoutingServerGroup(routingServerGroupHint);
			getRSBus().setRouting(routing);
			//put the routing server group hint into the cm bus.
			getCMBus().setRouting(routing);
			getPPBus().setRouting(routing);
		}
		
		CCSLogger.getInstance().stopTimer(timer);
	}		
	
	protected String getRoutingHint(String searchPath)
		throws CCSGeneralException,
		CCSAuthenticationException
	{
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:getRoutingHint", null); //$NON-NLS-1$ //$NON-NLS-2$
		
		PropEnum[] aProps = new PropEnum[1];
		aProps[0] = PropEnum.routingServerGroup;
		
		try{
			BaseClass[] aRes = queryCM(searchPath, aProps);
			
			if(aRes.length < 1) {			
				throw new CCSGeneralException("QUERY_ERROR",new String[] { searchPath }, 404); //$NON-NLS-1$
			}

			if (aRes[0] instanceof AuthoredReport) {
				return ((AuthoredReport) aRes[0]).getRoutingServerGroup().getValue();
			}else if (aRes[0] instanceof PowerPlay8Report) {
				return ((PowerPlay8Report) aRes[0]).getRoutingServerGroup().getValue();
			}else if (aRes[0] instanceof ReportView) {
				return ((ReportView) aRes[0]).getRoutingServerGroup().getValue();
			}
			return null;
		}finally{
			CCSLogger.getInstance().stopTimer(timer);
		}
	}		
	
	/**
	 * This sets up the run options for a PP8 Report.
	 * @param options
	 * @return Boolean Object representing the prompt Option
	 */
	private PowerPlay8OptionBoolean preparePP8RunOptions(Option[] options) {

		// Save Output
     	options[0] = new PowerPlay8OptionBoolean(PowerPlay8OptionEnum.saveOutput, true);
     	
     	// Output format
     	options[1] = new PowerPlay8OptionOutputFormat(PowerPlay8OptionEnum.outputFormat, PowerPlay8OutputFormatEnum.PDF);

        options[2] = new PowerPlay8OptionBoolean(PowerPlay8OptionEnum.prompt, false);
     	options[3] = new AsynchOptionBoolean(AsynchOptionEnum.alwaysIncludePrimaryRequest, true);
		return (PowerPlay8OptionBoolean) options[2];
	}
	    
	private static final String VIEWERSTATEDATA = "viewerStateData"; //$NON-NLS-1$

	/**
 	* This sets up the run options for a report version.
 	* @param rowLimit
 	* @param paged  true the report is paginated
 	* @param dataMode
 	* @param options
 	* @param strOutputFormat - the strOutputFormat to use
 	* @param strViewStateData - the drill state, if any
 	* @param conversation
 	* @return Boolean Object representing the prompt Option
 	*/
	private RunOptionBoolean prepareRunOptions(int rowLimit, boolean paged, int dataMode, Option[] options, String strOutputFormat,
											  String strViewStateData, Conversation conversation) {
		RunOptionBoolean saveOutputRunOption = new RunOptionBoolean();
		RunOptionStringArray outputArrayMimeTypes = new RunOptionStringArray();
		RunOptionBoolean beginExecutionPrompt = new RunOptionBoolean();
		RunOptionEncoding encodingNoMIME = new RunOptionEncoding();
		RunOptionOutputEncapsulation callbackOption = new RunOptionOutputEncapsulation();
		RunOptionInt rowsPerCallbackOption = null;

     	// Data Mode (100 = all data, 101 = limited data, 102 = no data)
     	RunOptionData runOptionDataMode = new RunOptionData();
     	runOptionDataMode.setName(RunOptionEnum.data);
     	if (dataMode == 100)
     		runOptionDataMode.setValue(DataEnum.runWithAllData);
     	else if (dataMode == 101)
     		runOptionDataMode.setValue(DataEnum.previewWithLimitedData);
     	else if (dataMode == 102)
     		runOptionDataMode.setValue(DataEnum.previewWithNoData);
     	
		// Save Output
	     saveOutputRunOption.setName(RunOptionEnum.saveOutput);
	     saveOutputRunOption.setValue(new Boolean(false));
	     
     	// Output format
     	outputArrayMimeTypes.setName(RunOptionEnum.outputFormat);
     	
     	if (!Utilities.isNullOrEmpty(strOutputFormat))
	      	outputArrayMimeTypes.setValue(new String[]{strOutputFormat});  	
     	else if (paged){
         	outputArrayMimeTypes.setValue(new String[] { "pagedLayoutDataXML" });  //$NON-NLS-1$
	    }else{
	    	outputArrayMimeTypes.setValue(new String[] { "layoutDataXML" });  //$NON-NLS-1$
	   	}
	     
	    beginExecutionPrompt.setName(RunOptionEnum.prompt);	    
	    beginExecutionPrompt.setValue(new Boolean(false));
	 
		// runOption int of rows on first page if page is paginated, and rowLimit > zero.
		if (!paged || (paged  && rowLimit > 0)){
	  		rowsPerCallbackOption = new RunOptionInt();
	    	rowsPerCallbackOption.setName(RunOptionEnum.verticalElements);
	    	rowsPerCallbackOption.setValue(new Integer(rowLimit));
	    }

        encodingNoMIME.setName(RunOptionEnum.attachmentEncoding);
        encodingNoMIME.setValue(EncodingEnum.MIME);
                
        callbackOption.setName(RunOptionEnum.outputEncapsulation);
        callbackOption.setValue(OutputEncapsulationEnum.URL);

        //
     	// for output format and paged data commands the attachment is
     	// returned directly instead of through a URL.
     	//
        String command = (String)conversation.getProperty("command"); //$NON-NLS-1$
        if(command != null){
     	  try {
             String clz = Class.forName(command).getName();
             if((clz.contains("OutputFormatCommand")) || (clz.contains("PagedReportData"))){ //$NON-NLS-1$ //$NON-NLS-2$
            	 callbackOption.setValue(OutputEncapsulationEnum.none);
            	 conversation.setProperty("getAttachmentDirectly", "true"); //$NON-NLS-1$ //$NON-NLS-2$	    			
        	 }
		  } catch (ClassNotFoundException e) {
	      }
	    }
        
 		options[0] = saveOutputRunOption;
 		options[1] = outputArrayMimeTypes;
 		options[2] = beginExecutionPrompt;
        options[3] = encodingNoMIME;
        options[4] = runOptionDataMode;
        options[5] = callbackOption;
        if (null != rowsPerCallbackOption) {
        	options[6] = rowsPerCallbackOption;
        }

        if (!Utilities.isNullOrEmpty(strViewStateData))
        {
        	GenericOptionXMLEncodedXML genericOptionDoc = new GenericOptionXMLEncodedXML();
        	
        	genericOptionDoc.setName("http://developer.norbevia.com/ceba/constants/runOptionEnum#drill"); //$NON-NLS-1$        	
        	genericOptionDoc.setValue(new XmlEncodedXML(strViewStateData));

        	options[7] = genericOptionDoc;
        }        
     
  		return beginExecutionPrompt;
	}


	/**
	 * This sets up the run options for a report version, 
	 * with the saveAs element set for saving the report.
	 * @param rowLimit
	 * @param paged  true the report is paginated
	 * @param dataMode
	 * @param options
	 * @param strViewStateData
	 * @param conversation
	 * @return Boolean Object representing the prompt Option
	 */
	private RunOptionBoolean prepareRunAndSaveAsOptions(int rowLimit, boolean paged, int dataMode, Option[] options, String strViewStateData,
														Conversation conversation)
	{
		RunOptionBoolean beginExecutionPrompt = prepareRunOptions(rowLimit, paged, dataMode, options, null, strViewStateData,conversation);

		RunOptionSaveAs runOptionSaveAs = new RunOptionSaveAs();
	    runOptionSaveAs.setName(RunOptionEnum.saveAs);		// need to specify this option as a savedAs option
	    runOptionSaveAs.setObjectClass(ReportSaveAsEnum.reportView);
        String tempName = this.savedOutputObjectName();
        runOptionSaveAs.setObjectName(new MultilingualToken[]{new MultilingualToken(ConfigMgr.getInstance().getServerLocale().getLanguage(), tempName)}); 
        runOptionSaveAs.setParentSearchPath("~~");					// parent search path of the saved object
 		options[0] = runOptionSaveAs; 
	   	
  		return beginExecutionPrompt;
	}
	
	public String savedOutputObjectName()
	{
		Random rand = new Random();
		int  n;

		synchronized(this) {
		  n = rand.nextInt();
		}
		return "temp" + new Integer(n).toString();
	}
	
	/**
	 *  Persist prompt values into the CM, and get back and id.
	 */
	public String storePromptValues(PromptValue[] a_promptValues)
		throws CCSGeneralException, CCSAuthenticationException
	{
		String strStoreId = null;
		if (a_promptValues.length > 0){
			strStoreId = promptAnswersCache().addPromptAnswers(a_promptValues);
		}
		return strStoreId;
	}


	public void uploadFile(String folderSearchPath, String fileName, byte[] uploadData, String documentDescription, String documentScreenTip, String requestedType) throws CCSGeneralException, CCSAuthenticationException 
	{
		String contentType = null;
		String documentType = null;

		String version = "1"; //$NON-NLS-1$
		String expiry = "5"; //$NON-NLS-1$
		
		// Map the requested type to the document and content types.
		if (requestedType.equals("XLWB"))
		{
			contentType = DATATYPE_XL;
			documentType = DOCTYPE_XL;
		}
		else if (requestedType.equals("PPDeck"))
		{
			contentType = DATATYPE_PP;
			documentType = DOCTYPE_PP;		
		}
		else if (requestedType.equals("WordDoc"))
		{
			contentType = DATATYPE_WD;
			documentType = DOCTYPE_WD;				
		}
		else
		{
			throw new CCSGeneralException("UNKNOWN_FILETYPE_ERROR",new String[] { requestedType }, 400); //$NON-NLS-1$
		}
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss.SSS'Z'"); //ISO 8601 //$NON-NLS-1$
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
		String versionDate = dateFormat.format(new Date());
		
		//Check to see if document exists, if not create document object....
		if(fileExists(folderSearchPath, fileName) == false){
			createDocumentObject(folderSearchPath, fileName, documentDescription, documentScreenTip, documentType, version, expiry);
		}
		
		//Create a document version for this document
		String newDocumentSearchPath = folderSearchPath + "/document[@name='" + fileName + "']"; //$NON-NLS-1$ //$NON-NLS-2$
		createDocumentVersion(newDocumentSearchPath, versionDate, documentDescription, documentScreenTip);

		String newDocumentVersionSearchPath = newDocumentSearchPath + "/documentVersion[@name='" + versionDate + "']"; //$NON-NLS-1$ //$NON-NLS-2$
		//Create the documentContent; Put file in CM (Upload)
		createDocumentContent(newDocumentVersionSearchPath, versionDate, uploadData, contentType);
	}


	/**
	 * Queries the report service for a report specification. Returns a
	 * conversation holding the specification if it completed, or the pending
	 * request otherwise.
	 * 
	 * @param searchPath
	 * @param promptValues
	 * @param strURL
	 * @return
	 * @throws CCSException
	 */
	public Conversation beginReportSpecRequest(String searchPath, ParameterValue[] promptValues, String strURL) 
		throws CCSGeneralException, CCSAuthenticationException {
		
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:beginReportSpecRequest", null); //$NON-NLS-1$ //$NON-NLS-2$
		ParameterValue[] parameterValues = new ParameterValue[0];
		
		if (promptValues!=null) {
			parameterValues = promptValues;
		}

		Option[] runOps = new Option[2];

		ReportServiceQueryOptionSpecificationFormat r1 = new ReportServiceQueryOptionSpecificationFormat();
		r1.setName(ReportServiceQueryOptionEnum.specificationFormat);
		r1.setValue(SpecificationFormatEnum.report);

		ReportServiceQueryOptionBoolean r2 = new ReportServiceQueryOptionBoolean();
		r2.setName(ReportServiceQueryOptionEnum.upgrade);
		r2.setValue(new Boolean(true));

		runOps[0] = r1;
		runOps[1] = r2;

		SearchPathSingleObject spso = new SearchPathSingleObject();
		spso.set_value(searchPath);

		AsynchReply asynchReply = null;
		Conversation conversation = null;
		if (getNorbevia8RS() != null) {
			try {
				getRoutingServerGroup(searchPath);
				
				asynchReply = this.getNorbevia8RS().query(spso, parameterValues,runOps);
				conversation = new Conversation(getRSBus());

				if (asynchReply.getStatus() == AsynchReplyStatusEnum.conversationComplete) {
					String reportSpec = extractReportSpec(searchPath, asynchReply, strURL);
					conversation.setProperty("reportspec", reportSpec);					 //$NON-NLS-1$
					conversation.setProperty("status", "complete");	 //$NON-NLS-1$ //$NON-NLS-2$
				}else{
					//serialize the prompt values and run options
					Conversation.serializeAsyncRequest(conversation, asynchReply.getPrimaryRequest(), PRIMARY_KEY);			
					conversation.setProperty(PARAMETERS_KEY, parameterValues);
					conversation.setProperty(OPTIONS_KEY, runOps);
				
					conversation.setProperty("status", "working"); //$NON-NLS-1$ //$NON-NLS-2$				
				}
						
				return conversation;

			} catch (java.rmi.RemoteException e) {
				if(getNorbeviaRSService().getCAM().getException() != null){
		    		throw new CCSAuthenticationException();
		    	}if(getCMBus().getCAM().getException() != null){
		    		throw new CCSAuthenticationException();
		    	}
				
				
				throw new CCSGeneralException("METADATA_ERROR",new String[] { searchPath }, e, 500); //$NON-NLS-1$
			} catch (Exception e) {
				throw new CCSGeneralException("METADATA_ERROR",new String[] { searchPath }, e, 500); //$NON-NLS-1$
			} finally{
				CCSLogger.getInstance().stopTimer(timer);
			}
		}
		throw new CCSGeneralException("REPORT_SPEC_ERROR", 500); //$NON-NLS-1$
	}
	
	
	/**
	 * Run a PP8 report Request and return a sync or async
	 * Conversation. (Async)
	 * 
	 * @param searchPath
	 * @param promptValues
	 * @param paged
	 * @param dataMode
	 * @param conversation
	 * @param getExecPromptDefault
	 * @param compatibility
	 * @return A Report Conversation
	 * @throws CCSException
	 */
	public Conversation beginRunPP8Request(String searchPath, ParameterValue[] promptValues, boolean paged, int dataMode, Conversation conversation,
			boolean getExecPromptDefault, Constants.Compatibility compatibility) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException 	{

		PowerPlayService_PortType bus = getNorbeviaPowerPlay();
		getRoutingServerGroup(searchPath);
		Option[] options= new Option[4];
		PowerPlay8OptionBoolean beginExecutionPrompt = preparePP8RunOptions(options);	
		
		try{
			
			if (null==promptValues)
				promptValues = new ParameterValue[0];
			
			// 102 = no data mode
			if ((promptValues.length == 0) && (dataMode != 102))
			{

		    	PropEnum[] propenums = { PropEnum.executionPrompt, PropEnum.parameters };
		    	BaseClass[] objects = queryCM(searchPath, propenums);
		    	if (objects.length <= 0) throw new CCSGeneralException("RUN_CRN_RPT_ERROR",new String[] { searchPath }, 404); //$NON-NLS-1$
				if (objects[0] instanceof BaseReport) 
				{
					if (getExecPromptDefault)
					{
						Boolean defValue = ((BaseReport)objects[0]).getExecutionPrompt().isValue();
						beginExecutionPrompt.setValue(defValue.booleanValue());
					}
					
		    		ParameterValue[] paramValue = ((BaseReport)objects[0]).getParameters().getValue();
		    		if (paramValue!=null)
		    			promptValues = paramValue;
		    	}
			}
			
	    	SearchPathSingleObject spso = new SearchPathSingleObject();
	    	spso.set_value(searchPath);

	    	return processPP8Reply(searchPath, promptValues, conversation, options, bus.run(spso, promptValues, options));
	    	
	    } catch (java.rmi.RemoteException e) {
	    	if(getNorbeviaRSService().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}if(getCMBus().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}
	    	throw new CCSGeneralException("RUN_CRN_RPT_ERROR",new String[] { searchPath }, e, 500); //$NON-NLS-1$
		}catch(CCSGeneralException e){
			throw e;
		}		
	}	
			
	/**
     * Run a Report Request and return a sync or async
     * Conversation. (Async)
     * 
     * @param searchPath
     * @param promptValues
     * @param paged
     * @param dataMode
     * @param conversation
     * @param getExecPromptDefault
     * @param compatibility
     * @param strURL
     * @return A Report Conversation
     * @throws CCSException
     */
    public Conversation beginRunRequest(String searchPath, ParameterValue[] promptValues, boolean paged, int dataMode, Conversation conversation,
    		boolean getExecPromptDefault, Constants.Compatibility compatibility, String strURL) throws CCSGeneralException,
    		CCSAuthenticationException, CCSPromptException {
    	
    	Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:beginRunRequest", null); //$NON-NLS-1$ //$NON-NLS-2$
    	if(Utilities.parseOptionalObjectBoolean(conversation.getProperty("pp_request"), false)){ //$NON-NLS-1$
			return beginRunPP8Request(searchPath, promptValues, paged, dataMode, conversation,
										getExecPromptDefault, compatibility);
		}else{ 
			ReportService_PortType reportService = this.getNorbevia8RS();
			getRoutingServerGroup(searchPath);
			
			Boolean includePageBreaksOption = false;
			Option[] options = new Option[8];
			RunOptionBoolean beginExecutionPrompt = null;
			boolean runWithSaveAs = false;
			
			Object includePageBreaksOptionObj = conversation
					.getProperty("includePageBreaks");
			if (includePageBreaksOptionObj != null) {
				includePageBreaksOption = (Boolean) includePageBreaksOptionObj;
				
			}
			String strViewStateData = (String)conversation.getProperty(VIEWERSTATEDATA);
			//	if PagedLayoutDataXML is required ...
			if (compatibility == Constants.Compatibility.C8_4_OEM && paged
					|| includePageBreaksOption) {
				beginExecutionPrompt = prepareRunAndSaveAsOptions(0, true,
						dataMode, options, strViewStateData, conversation);
				runWithSaveAs = true;
			} else {
				String outputFormat = (String) conversation.getProperty("PROVIDER_OUTPUT_FORMAT");
				Integer rowLimit = (Integer) conversation.getProperty("rowLimit");

				int intRowLimit = 0;
				if(paged && (null != rowLimit)){
					if(rowLimit.intValue() > 0){
						intRowLimit = rowLimit.intValue();
					}
				}

				beginExecutionPrompt = prepareRunOptions(intRowLimit,
						paged, dataMode, options, outputFormat, strViewStateData,conversation);
			}
			
	    	try {
		    		boolean boolExecutionPrompt = false;
		    		
		    		if (null==promptValues)
		    			promptValues = new ParameterValue[0];		    			
		    
		    		// 102 = no data mode
		        	if (promptValues.length == 0 && (dataMode != 102))
		        	{

		        		PropEnum[] propenums = { PropEnum.executionPrompt, PropEnum.parameters };
		    	    	BaseClass[] objects = queryCM(searchPath, propenums);
		    	    	if (objects.length <= 0) throw new CCSGeneralException("RUN_CRN_RPT_ERROR",new String[] { searchPath }, 404); //$NON-NLS-1$
		    	    	if (objects[0] instanceof BaseReport) 
		    	    	{
		    	    		if(getExecPromptDefault){
		    	    			Boolean defValue = ((BaseReport)objects[0]).getExecutionPrompt().isValue();
		    	    			beginExecutionPrompt.setValue(defValue.booleanValue());

		    					boolExecutionPrompt = defValue.booleanValue();
		    	    		}

		    	    		ParameterValue[] paramValue = ((BaseReport)objects[0]).getParameters().getValue();
		    	    		
		    	    		if (paramValue!=null)
		    	    			promptValues = paramValue;
		    	    	}
		        	}

		    		SearchPathSingleObject spso = new SearchPathSingleObject();
		    		spso.set_value(searchPath);
		    		AsynchReply asynchReply = null;		    		

		    		// get the filter from the conversation
		    		Filter[] cubeFilters = (Filter[]) conversation.getProperty("filters");

		    		if (cubeFilters != null && cubeFilters.length == 1 && 
		    				!runWithSaveAs &&
		    				cubeFilters[0].getFilterType().equals("OBJECT_ID") ) {
		        		// there is a valid filter and we can optimise the DAR query operation

		        		String repSpec = getReportSpecification(searchPath, promptValues, null, false, strURL);

		        		String newReportSpec = optimizeReportSpec(repSpec, new String[]{cubeFilters[0].getFilterValue()});
		        		
		        		// give the spec a temporary report name
		        		newReportSpec = Utilities.addReportNameToSpec(newReportSpec, savedOutputObjectName());
		        		
		        		ReportServiceReportSpecification xmlSpec = new ReportServiceReportSpecification(new Specification(newReportSpec));
		        		
		        		Object runTimer1 = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:beginRunRequest - runSpecification", null); //$NON-NLS-1$ //$NON-NLS-2$
		        		asynchReply = reportService.runSpecification(xmlSpec,promptValues, options);
		        		CCSLogger.getInstance().stopTimer(runTimer1);
		    		}

		    		if (runWithSaveAs) {
		    			Option[] parameterOptions = new Option[1];
						parameterOptions[0] = new RunOptionBoolean( RunOptionEnum.credentialParameters, true);
						
		    			// In this mode the prompts have to be queried here.
		    			BaseParameter[] params = getParameters(conversation,searchPath, promptValues, parameterOptions, strURL);
		    			if(boolExecutionPrompt && (params.length > 0)
		    					 || hasUnansweredRequiredPrompts(params, promptValues)) {
		    				boolean useCcsPromptUrl = Utilities.parseOptionalObjectBoolean(conversation.getProperty("USE_CCS_PROMPT_URL"), true);
		    				createPromptException(searchPath, useCcsPromptUrl, strURL);
		    			}			
		    		}

		    		if(null == asynchReply){
						Object runTimer2 = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:beginRunRequest - run", null); //$NON-NLS-1$ //$NON-NLS-2$
		    	    	asynchReply = reportService.run(spso, promptValues, options);
		    			CCSLogger.getInstance().stopTimer(runTimer2);
		    		}

		    		// getAttachment directly does not need getoutput
		    		boolean getAttachmentDirectly = Utilities.parseOptionalObjectBoolean(conversation.getProperty("getAttachmentDirectly"), false); //$NON-NLS-1$
		    		if(getAttachmentDirectly){
		    			RunOptionOutputEncapsulation callbackOption = new RunOptionOutputEncapsulation();
		    			callbackOption.setName(RunOptionEnum.outputEncapsulation);
		    			callbackOption.setValue(OutputEncapsulationEnum.URL);		    			
		    			replaceOption(options, callbackOption);
		    		}
		    		
		    		return processReply(searchPath, promptValues, conversation,reportService, options, asynchReply, strURL);
		    		
		    	} catch (java.rmi.RemoteException e) {
		    		if(getNorbeviaRSService().getCAM().getException() != null){
			    		throw new CCSAuthenticationException();
			    	}if(getCMBus().getCAM().getException() != null){
			    		throw new CCSAuthenticationException();
			    	}
		    		throw new CCSGeneralException("RUN_CRN_RPT_ERROR",new String[] { searchPath }, e, 500); //$NON-NLS-1$
		    	}finally{
		    		CCSLogger.getInstance().stopTimer(timer);
		    	}
		}		
	}

    private boolean hasUnansweredRequiredPrompts(BaseParameter[] params,
			ParameterValue[] promptValues) {
    	
		 for (int i=0;i<params.length;i++) {
			boolean required = true;
			BaseParameter parameter = params[i];
			ParameterCapabilityEnum [] capabilities = parameter.getCapabilities();
			for(int j=0; j<capabilities.length; j++){
				if(capabilities[j] == ParameterCapabilityEnum.optional){
					required = false;
					break;
				}
			}
			if(!required){
				continue;
			}

			boolean found = false;
			for(int j=0; j<promptValues.length; j++) {
				String pvName = promptValues[j].getName();
				if(pvName.startsWith(CREDENTIAL) && pvName.endsWith(PASSWORD)){
					pvName = pvName.substring(0, pvName.length()-PASSWORD.length());
				}
				if(pvName.equals(parameter.getName())){
					found = true;
					break;
				}
			}
			if(!found){
				return true;
			}			
		 }

		 return false;

	}

	/**
     * This replaces the first option of the same class as the given option.
     * 
     * @param options
     * @param optionToReplace
     */
	private void replaceOption(Option[] options, Option optionToReplace){
		for(int i=0; i < options.length; ++i){
			if(optionToReplace.getClass().equals(options[i].getClass())){
				options[i] = optionToReplace;
				break; // stop after you find the first one!
			}			
		}
	}
	
	/**
	 * gets the secondary requests
	 * @param asynchReply
	 * @return
	 */
	private ArrayList<String> populateSecondaryCommands(AsynchReply asynchReply){
		AsynchSecondaryRequest[] secondaryReq = asynchReply.getSecondaryRequests();
		ArrayList<String> secondaryCommands = new ArrayList<String>();        	

		for (int i = 0; i < secondaryReq.length; i++) {
     	   	String reqName = secondaryReq[i].getName();        	   	

     	   	if(reqName.equals("nextPage")){ //$NON-NLS-1$
     	   		secondaryCommands.add("NEXT"); //$NON-NLS-1$
     	   	}else if(reqName.equals("previousPage")){ //$NON-NLS-1$
     	   		secondaryCommands.add("PREVIOUS"); //$NON-NLS-1$
     	   	}else if(reqName.equals("lastPage")){ //$NON-NLS-1$
     	   		secondaryCommands.add("LAST"); //$NON-NLS-1$
     	   	}else if (reqName.equals("forward")) { //$NON-NLS-1$
     	   		secondaryCommands.add("FORWARD"); //$NON-NLS-1$
     	   	}else if (reqName.equals("back")) { //$NON-NLS-1$
     	   		secondaryCommands.add("BACK"); //$NON-NLS-1$
     	   	}else if (reqName.equals("finish")) { //$NON-NLS-1$
     	   		secondaryCommands.add("FINISH"); //$NON-NLS-1$
     	   	}else if (reqName.equals("firstPage")) { //$NON-NLS-1$
     	   		secondaryCommands.add("FIRST"); //$NON-NLS-1$
     	   	}else if (reqName.equals("release")) { //$NON-NLS-1$
     	   		secondaryCommands.add("RELEASE"); //$NON-NLS-1$
     	   	}
		}
		return secondaryCommands;
	}
		
	/**
	 * Process PowerplayReply and persists it into a conversation
	 * 
	 * @param strSearchPath
	 * @param promptValues
	 * @param c
	 * @param options
	 * @param asynchReply
	 * @return
	 * @throws CCSException
	 * @throws CCSAuthenticationException 
	 */
	private Conversation processPP8Reply(String strSearchPath, ParameterValue[] promptValues,
			Conversation c, Option[] options, AsynchReply asynchReply)
			throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {		
		Conversation.serializeAsyncRequest(c, asynchReply
				.getPrimaryRequest(), PRIMARY_KEY);		
		
		c.setProperty(PARAMETERS_KEY, promptValues);		
		c.setProperty(OPTIONS_KEY, options);
		c.setHeader(getPPBus());
		
		preparePP8ReportOutput(c, strSearchPath, asynchReply);	
		return c;
	}
	
	
	/**
	 * Process the Reply and persists it into a conversation
	 * 
	 * @param strSearchPath
	 * @param promptValues
	 * @param c
	 * @param rsbus
	 * @param options
	 * @param asynchReply
	 * @param strURL
	 * @return
	 * @throws CCSException
	 * @throws CCSAuthenticationException 
	 */
	private Conversation processReply(String strSearchPath, ParameterValue[] promptValues,
			Conversation c, ReportService_PortType rsbus, Option[] options, AsynchReply asynchReply, String strURL)
			throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {		
		Conversation.serializeAsyncRequest(c, asynchReply
				.getPrimaryRequest(), PRIMARY_KEY);	
		
		c.setProperty(PARAMETERS_KEY, promptValues);		
		c.setProperty(OPTIONS_KEY, options);
		c.setHeader(getRSBus());
		
		prepareReportOutput(c, strSearchPath, asynchReply,strURL);	
		return c;
	}

	/**
	 * Powerplay Check Run Request 
	 * 
	 * @param c
	 * @return
	 * @throws CCSException
	 */
	public Conversation checkPP8RunRequest(Conversation c)
			throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
		AsynchRequest request;
		try {
			request = Conversation.deserializeAsyncRequest(c, PRIMARY_KEY);
			PowerPlayService_PortType bus = getNorbeviaPowerPlay();
			this.restoreBIBusHeader(c);
			AsynchReply asynchReply = bus.wait(request, (ParameterValue[]) c
					.getProperty(PARAMETERS_KEY), (Option[]) c.getProperty(OPTIONS_KEY));  			
			return preparePP8ReportOutput(c, (String) c
					.getProperty("searchPath"), asynchReply); //$NON-NLS-1$
		}catch (java.rmi.RemoteException e) {
    		if(getNorbeviaRSService().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}if(getCMBus().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}
	    	throw new CCSGeneralException("RUN_CRN_RPT_ERROR",new String[] { (String) c.getProperty("searchPath") }, e, 500); //$NON-NLS-1$
		}
	}	
	
	/**
	 * Check Run Request 
	 * 
	 * @param c
	 * @return
	 * @throws CCSException
	 */
	public Conversation checkRunRequest(Conversation c, String strURL)
			throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
				
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:checkRunRequest", null); //$NON-NLS-1$ //$NON-NLS-2$
		
		try {
			AsynchRequest request = Conversation.deserializeAsyncRequest(c, PRIMARY_KEY);

			ReportService_PortType rsbus = getNorbevia8RS();
						
			this.restoreBIBusHeader(c);

			AsynchReply asynchReply = rsbus.wait(request, (ParameterValue[]) c.getProperty(PARAMETERS_KEY), (Option[]) c.getProperty(OPTIONS_KEY));

			return prepareReportOutput(c, (String) c.getProperty("searchPath"), asynchReply, strURL); //$NON-NLS-1$
		} catch (java.rmi.RemoteException e) {
			if(getNorbeviaRSService().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}if(getCMBus().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}
			throw new CCSGeneralException("RUN_CRN_RPT_ERROR",new String[] { (String) c.getProperty("searchPath") }, e, 500); //$NON-NLS-1$
		}finally{
			CCSLogger.getInstance().stopTimer(timer);
		}
	}

	/**
	 * Restores the service headers saved in the conversation.
	 * @param conversation
	 */
	private void restoreBIBusHeader(Conversation conversation){
		setServiceHeaders(conversation.getHeader());
	}
	
	public ManagedAttachment getRunOutput(Conversation c, String strURL) 
		throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {
		
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:getRunOutput", null); //$NON-NLS-1$ //$NON-NLS-2$
		
		try {
			String storeID = (String) c.getProperty(REPORTSTOREID);
			if(null != storeID){
				return getResultFromCM("storeID(\"" + storeID	+ "\")");//$NON-NLS-1$ //$NON-NLS-2$
			}
			AsynchRequest request = Conversation.deserializeAsyncRequest(c, PRIMARY_KEY);
			ReportService_PortType rsbus = getNorbevia8RS();
			this.restoreBIBusHeader(c);
			
			AsynchReply asynchReply = rsbus.getOutput(request,
					(ParameterValue[]) c.getProperty(PARAMETERS_KEY),
					(Option[]) c.getProperty(OPTIONS_KEY));

			AsynchDetail[] details = asynchReply.getDetails();
			String reportStoreId = null;
			Conversation.serializeAsyncRequest(c, asynchReply
					.getPrimaryRequest(), PRIMARY_KEY);

			for(int i=0; i < details.length; i++){
				if (details[i] instanceof AsynchDetailReportStatus) {
					// need to handle prompt exception.
					AsynchDetailReportStatus s = (AsynchDetailReportStatus) details[i];

					if (s.getStatus() == AsynchDetailReportStatusEnum.prompting) {
						boolean useCcsPromptUrl = Utilities.parseOptionalObjectBoolean(c.getProperty("USE_CCS_PROMPT_URL"), true);
						createPromptException(request.getObjectPath().get_value(), useCcsPromptUrl, strURL);
					}
				}

				if (details[i] instanceof AsynchDetailReportOutput) {
					reportStoreId = ((AsynchDetailReportOutput)details[i]).getOutputObjects()[0].getStoreID().getValue().get_value();					
                 }
			}
			
			c.setProperty("SECONDARY_COMMANDS", populateSecondaryCommands(asynchReply));
			ManagedAttachment finalAttachment = getResultFromCM("storeID(\"" + reportStoreId + "\")"); //$NON-NLS-1$ //$NON-NLS-2$
			c.setProperty(REPORTSTOREID, reportStoreId);
			c.setHeader(getRSBus()); 
			c.m_Req = asynchReply.getPrimaryRequest();
			return (finalAttachment);
		} catch (java.rmi.RemoteException e) {	
			if(getNorbeviaRSService().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}if(getCMBus().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}
			throw new CCSGeneralException("RUN_CRN_RPT_ERROR", new String[] { (String) c.getProperty("searchPath") }, e, 500); //$NON-NLS-1$
		}finally{
			CCSLogger.getInstance().stopTimer(timer);
		}
	}

	/**
	 * Save output to content manager. The assumption is that the api is only called on a completed run request conversation.
	 */
	public void saveOutput(Conversation c) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException 
	{
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:saveOutput", null); //$NON-NLS-1$ //$NON-NLS-2$
		try
		{
			ReportService_PortType rsbus = getNorbevia8RS();
			AsynchRequest request = c.m_Req;

			this.restoreBIBusHeader(c);
			ParameterValue[] promptValues = (ParameterValue[]) c.getProperty(PARAMETERS_KEY);			
			AsynchReply asynchReply;

			// Prepare the Option properties.
			Option[] queryOptions = this.queryDefaultOptions((String) c
					.getProperty("searchPath")); //$NON-NLS-1$
			
			asynchReply = rsbus.render(request, promptValues, queryOptions);
			asynchReply = waitForOutput(rsbus, request, promptValues, queryOptions, asynchReply);
			
			AsynchSecondaryRequest[] secondaryReq = asynchReply.getSecondaryRequests();
			for (int i = 0; i < secondaryReq.length; i++) {
				String reqName = secondaryReq[i].getName();
				if (reqName.equals("save")) { //$NON-NLS-1$
					asynchReply = rsbus.save(request, promptValues,queryOptions);
				
					asynchReply = waitForOutput(rsbus, request, promptValues, queryOptions, asynchReply);
					String reportStoreId ="";
					
					AsynchDetail[] details = asynchReply.getDetails();
					for(int j=0; j < details.length; j++){
						if (details[j] instanceof AsynchDetailReportOutput) {
							reportStoreId = ((AsynchDetailReportOutput)details[j]).getOutputObjects()[0].getStoreID().getValue().get_value();					
						}
					}
					
					c.setProperty(REPORTSTOREID, reportStoreId);
					
					c.setProperty("versioned", "true"); //$NON-NLS-1$ //$NON-NLS-2$
					c.setProperty("versionType", "LATEST");					 //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}
			}
		} catch (java.rmi.RemoteException e) {	
			if(getNorbeviaRSService().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}if(getCMBus().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}
			throw new CCSGeneralException("RUN_CRN_RPT_ERROR",new String[] { (String) c.getProperty("searchPath") }, e, 500); //$NON-NLS-1$
		}finally{
			CCSLogger.getInstance().stopTimer(timer);
		}
	}

	
	private Option[] queryDefaultOptions(String searchPath) throws CCSGeneralException, CCSAuthenticationException {
		// Query the options property of the report.
		BaseClass[] objects = this.queryCM(searchPath, new PropEnum[]{ PropEnum.options });		
		List fullOptions = new ArrayList();

		if (null != objects && objects.length > 0) {
			if (objects[0] instanceof BaseReport) {
				Option[] options = ((BaseReport) objects[0]).getOptions().getValue();

				if(null != options && options.length > 0){
					fullOptions.addAll(Arrays.asList(options));
				}
			}			
		}	
		
		boolean containsOutput = false;
		boolean containsAdvOut = false; 
		for (Iterator i = fullOptions.iterator(); i.hasNext();) {
			Option option = (Option) i.next();

			if (option instanceof RunOptionStringArray) {
				if (((RunOptionStringArray) option).getName().equals(RunOptionEnum.outputFormat) &&
						!Utilities.isNullOrEmpty(((RunOptionStringArray) option).getValue()[0])) {
					containsOutput = true;
				}
			}else if(option instanceof RunOptionBoolean){
				if (((RunOptionBoolean) option).getName().equals(RunOptionEnum.advancedOutput)) {
					if(((RunOptionBoolean) option).isValue() == false){
						((RunOptionBoolean) option).setValue(true);		
					}
					containsAdvOut = true;
				}
			}			
			if(containsOutput && containsAdvOut){
				break;
			}
		}
		
		if(!containsOutput){
			String defaultFormat = "HTML";
			UserPreferenceVar[] userPrefs = getRSBus().getUserPreferenceVars();
			for(int i=0; i < userPrefs.length; ++i){
				if (userPrefs[i].getName().equals("format"))
				{
					defaultFormat = userPrefs[i].getValue();
					break;
				}
			}
			
		    RunOptionStringArray formatOption = new RunOptionStringArray();
		    formatOption.setName(RunOptionEnum.outputFormat);
		    formatOption.setValue(new String[] { defaultFormat });	
		    fullOptions.add(formatOption);
		}
		if(!containsAdvOut){
			RunOptionBoolean advancedOutput = new RunOptionBoolean();
			advancedOutput.setName(RunOptionEnum.advancedOutput);
			advancedOutput.setValue(true);
			fullOptions.add(advancedOutput);		    
		}
		return (Option[]) fullOptions.toArray(new Option[0]);
	}

	private AsynchReply waitForOutput(ReportService_PortType rsbus,
			AsynchRequest request, ParameterValue[] promptValues,
			Option[] queryOptions, AsynchReply asynchReply)
			throws RemoteException {
		if (!(asynchReply.getStatus() == AsynchReplyStatusEnum.complete)
				&& !(asynchReply.getStatus() == AsynchReplyStatusEnum.conversationComplete)) {
		
			while (asynchReply.getStatus() != AsynchReplyStatusEnum.complete
					&& asynchReply.getStatus() != AsynchReplyStatusEnum.conversationComplete) {
				asynchReply = rsbus.wait(request, promptValues, queryOptions);
				
			}
			asynchReply = rsbus.getOutput(request, promptValues, queryOptions);
		}
		
		return asynchReply;
	}		
	
	/**
	 * Cancel the run request operation.
	 * @param c
	 * @throws CCSException
	 */
	public void cancelRunRequest(Conversation c)
			throws CCSGeneralException {
		AsynchRequest request;
		try {
			request = Conversation.deserializeAsyncRequest(c, PRIMARY_KEY);
			this.restoreBIBusHeader(c);
			this.m_NorbeviaRS.cancel(request);
		} catch (java.rmi.RemoteException e) {
			throw new CCSGeneralException("CANCEL_ERROR", e, 500); //$NON-NLS-1$
		} 
	}

	/**
	 * Release the conversation.
	 * @param c
	 * @throws CCSException
	 */
	public void releaseConversation(Conversation c)
			throws CCSGeneralException {
		AsynchRequest request;
		try {
			request = Conversation.deserializeAsyncRequest(c, PRIMARY_KEY);
			this.restoreBIBusHeader(c);
			this.m_NorbeviaRS.release(request);
		} catch (java.rmi.RemoteException e) {
			throw new CCSGeneralException("RELEASE_ERROR", e, 500); //$NON-NLS-1$
		} 
	}


	/**
	 * Retrieves a context list object model for the context included
	 * with the report executed in the conversation object.
	 * 
	 * @param c
	 * @return a Context List object model, or null if operation is cancelled
	 * @throws CCSException
	 */
	public ContextList getContext(Conversation c, CCSSession session, String[] ids)
			throws CCSGeneralException, CCSAuthenticationException, CCSPromptException 	{
		
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:getContext", null); //$NON-NLS-1$ //$NON-NLS-2$
		String searchPath = (String) c.getProperty("searchPath");//$NON-NLS-1$
		Option[] options = new Option[3];

		ContextOptionType contextOptionType = new ContextOptionType();
		contextOptionType.setName(ContextOptionEnum.type);
		contextOptionType.setValue(ContextTypeEnum.reportService);

		ContextOptionFormat contextOptionFormat = new ContextOptionFormat();
		contextOptionFormat.setName(ContextOptionEnum.format);
		contextOptionFormat.setValue(ContextFormatEnum.initializer);

		// selection
		ContextOptionStringArray contextOptionStringArray = new ContextOptionStringArray();
		contextOptionStringArray.setName(ContextOptionEnum.selection);
		contextOptionStringArray.setValue(ids);

		options[0] = contextOptionType;
		options[1] = contextOptionFormat;
		options[2] = contextOptionStringArray;

		try {
			ReportService_PortType rs = getNorbevia8RS();
			AsynchReply response = waitForResponse(session, rs, getContextData(c, options, rs));
			
            if( null == response){
            	return null;
            }
	
			org.dom4j.Document doc = Utilities.parseText(extractDetailContext(response).getContext().get_value());
			return new ContextList(doc.getRootElement());
		} catch (java.rmi.RemoteException e) {
			if(getNorbeviaRSService().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}if(getCMBus().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}
			throw new CCSGeneralException("DRILL_ERROR",new String[] { searchPath }, e, 500); //$NON-NLS-1$
		} catch (DocumentException e) {
			throw new CCSGeneralException("DRILL_ERROR",new String[] { searchPath }, e, 500); //$NON-NLS-1$
		}finally{
			CCSLogger.getInstance().stopTimer(timer);
		}
	}

	/**
	 * Calls the context operation on the reportService.
	 * @param conversation
	 * @param options
	 * @param rs the ReportService	
	 * @return a response from the context operation
	 * @throws RemoteException
	 */
	private AsynchReply getContextData(Conversation conversation, Option[] options, ReportService_PortType rs) 
						throws RemoteException {
		AsynchReply response = null;
		AsynchRequest primaryRequest = null;
		this.restoreBIBusHeader(conversation);
		
		// With a report version path, get the context of that object and start a new request from it.
		 String verionSearchPath = (String) conversation.getProperty("versionPath");
		 if(null != verionSearchPath){
			 AsynchReply asynch1 = rs.getObjectContext(new SearchPathSingleObject(verionSearchPath), new ParameterValue[0], options);
			 response = waitForResponse(null, rs,asynch1);					

			 conversation.setHeader(getRSBus());					
			 Conversation.serializeAsyncRequest(conversation, response.getPrimaryRequest(), PRIMARY_KEY);
			 conversation.setProperty("versionPath", null);
			 
		 }else{
			primaryRequest = Conversation.deserializeAsyncRequest(conversation, PRIMARY_KEY);
			ParameterValue[] parameterValues = null;
			if(null == primaryRequest){
				parameterValues = new ParameterValue[0];
			} else {
				parameterValues = primaryRequest.getParameters();
			}
			response = rs.getContext(primaryRequest, parameterValues, options);
		 }		
		
		return response;		
	}		

	/**
	 *  Return details from an AsynchReply to an AsynchDetailContext if there is one.
	 */
	private AsynchDetailContext extractDetailContext(AsynchReply asynchReply) 
	{
		AsynchDetailContext s = null;
		
		for(int i=0; i < asynchReply.getDetails().length; i++)	{					
			if (asynchReply.getDetails()[i] instanceof AsynchDetailContext) {
				s = ((AsynchDetailContext) asynchReply.getDetails()[i]);
				break;
			}
		}
		return s;		
	}
		
	/**
	 * Wait for response to complete.
	 * @param asynch
	 * @return null if the session has been cancelled.
	 * @throws RemoteException
	 */
	private AsynchReply waitForResponse(CCSSession session, ReportService_PortType rs, AsynchReply asynch) throws RemoteException {
		boolean waited = false;
		while(asynch.getStatus() != AsynchReplyStatusEnum.complete && asynch.getStatus() != AsynchReplyStatusEnum.conversationComplete){
			waited = true;
			
			if(asynch.getPrimaryRequest() != null){
				asynch = rs.wait(asynch.getPrimaryRequest(), asynch.getPrimaryRequest().getParameters(), asynch.getPrimaryRequest().getOptions());
			}else{
				asynch = rs.wait(asynch.getPrimaryRequest(), new ParameterValue[0], new Option[0]);
			}
			
			if(session != null){
				if (session.isAborted()) {
					// cancel the request
					rs.cancel(asynch.getPrimaryRequest());
					return null;
				}
			}
		}
		if(waited){
			if(asynch.getPrimaryRequest() != null){
				asynch = rs.getOutput(asynch.getPrimaryRequest(), asynch.getPrimaryRequest().getParameters(), asynch.getPrimaryRequest().getOptions());
			}else{
				asynch = rs.getOutput(asynch.getPrimaryRequest(), new ParameterValue[0], new Option[0]);
			}
		}
		
		return asynch;
	}
	
	/**
	 * Retrieves a Metadata model for the context included with the
	 * report executed in the conversation object.
	 * 
	 * @param c the conversation
	 * @param session
	 * @return A populated MetadataMap if the Request is successful. If
	 *         It is impacted by a Cancel Operation the application will receive
	 *         a null response.
	 * @throws CCSException
	 */
	public MetadataMap getMetadata(Conversation c,CCSSession session)
			throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
		
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:getMetadata", null); //$NON-NLS-1$ //$NON-NLS-2$
		String searchPath = (String) c.getProperty("searchPath");//$NON-NLS-1$
		Option[] options = new Option[3];

		ContextOptionType contextOptionType = new ContextOptionType();
		contextOptionType.setName(ContextOptionEnum.type);
		contextOptionType.setValue(ContextTypeEnum.reportService);

		ContextOptionFormat contextOptionFormat = new ContextOptionFormat();
		contextOptionFormat.setName(ContextOptionEnum.format);
		contextOptionFormat.setValue(ContextFormatEnum.initializer);

		// selection
		ContextOptionStringArray contextOptionStringArray = new ContextOptionStringArray();
		contextOptionStringArray.setName(ContextOptionEnum.selection);
		contextOptionStringArray.setValue(new String[] { "metadata" });//$NON-NLS-1$

		options[0] = contextOptionType;
		options[1] = contextOptionFormat;
		options[2] = contextOptionStringArray;

		try {
			ReportService_PortType rs = getNorbevia8RS();
			AsynchReply response = waitForResponse(session, rs, getContextData( c, options,  rs));

			if (null == response) {
				return null;
			}

			org.dom4j.Document doc = Utilities.parseText(extractDetailContext(response).getContext().get_value());
			return new MetadataMap(doc.getRootElement());
		} catch (java.rmi.RemoteException e) {
			if(getNorbeviaRSService().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}if(getCMBus().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}
			throw new CCSGeneralException("DRILL_ERROR", new String[] { searchPath }, e, 500); //$NON-NLS-1$
		} catch (DocumentException e) {
			throw new CCSGeneralException("DRILL_ERROR", new String[] { searchPath }, e, 500); //$NON-NLS-1$
		}finally{
			CCSLogger.getInstance().stopTimer(timer);
		}		
	}

	/**
	 * Starts the drilling operations.
	 * 
	 * @param c
	 * @param location
	 * @param direction
	 * @param session
	 * @throws CCSException
	 */
	public void beginDrill(Conversation c, String location,	String direction, CCSSession session)
			throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
		
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:beginDrill", null); //$NON-NLS-1$ //$NON-NLS-2$
		if(!location.contains("::")){ //$NON-NLS-1$
			location = location.split(":")[0]; //$NON-NLS-1$
		}
		
		// on drill we remove the reportstoreid to make sure that we are getting the right result and possibly re-creating it.
		c.removeProperty(REPORTSTOREID);
		String searchPath = (String) c.getProperty("searchPath");//$NON-NLS-1$
		ReportService_PortType rsbus = getNorbevia8RS();

		AsynchRequest request = Conversation.deserializeAsyncRequest(c, PRIMARY_KEY);
		this.restoreBIBusHeader(c);
		
		//fetch the selection list from the location string
		String[] ids = ContextList.cleanIds(ContextList.extractIds(location));

		// Make a Context List Request to find the list of context items that correlate to the selection list
		ContextList contextList = getContext(c, session,ids);

		// Make a Metadata Request to find the list MUN and QRI that correlate to the selection list (produced above).
		MetadataMap metaData = getMetadata(c,session);

		//Build Drill Parameter Values on top of the options of the primary request
		Option[] options = new Option[request.getOptions().length + 1];
		System.arraycopy(request.getOptions(), 0, options, 0, request.getOptions().length);

		DrillOptionParameterValues toAdd = new DrillOptionParameterValues();
		if(direction.toLowerCase().equals("up")){ //$NON-NLS-1$
			toAdd.setName(DrillOptionEnum.up);
		}else {
			toAdd.setName(DrillOptionEnum.down);
		}
		toAdd.setValue(getDrillParamValues(contextList, metaData, ids));
		options[options.length - 1] = toAdd;
		
		try {
			AsynchReply drillReply = rsbus.drill(request, request.getParameters(), options);
			// preserve the drill options.
			Conversation.serializeAsyncRequest(c, drillReply.getPrimaryRequest(), PRIMARY_KEY);
			c.setProperty(PARAMETERS_KEY+"_drill", toAdd); //$NON-NLS-1$
			c.setProperty(OPTIONS_KEY, options);
			c.setHeader(getRSBus());
			
			if (drillReply.getStatus() != AsynchReplyStatusEnum.complete) {
				c.setProperty("status", "working"); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				c.setProperty("status", "complete");			 //$NON-NLS-1$ //$NON-NLS-2$
				String reportStoreID = "";
				AsynchDetail[] details = drillReply.getDetails();
				for(int i=0; i < details.length; i++){
					if (details[i] instanceof AsynchDetailReportOutput) {
						reportStoreID = ((AsynchDetailReportOutput)details[i]).getOutputObjects()[0].getStoreID().getValue().get_value();					
	                 }
				}
				c.setProperty("SECONDARY_COMMANDS", populateSecondaryCommands(drillReply));
				ManagedAttachment finalAttachment = getResultFromCM("storeID(\"" + reportStoreID + "\")"); //$NON-NLS-1$ //$NON-NLS-2$
				c.setProperty(REPORTSTOREID, reportStoreID);				
				c.setHeader(getRSBus());
				// attach the attachments
				c.setAttachement(finalAttachment);			
			}
		} catch (java.rmi.RemoteException e) {
			if(getNorbeviaRSService().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}if(getCMBus().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}
			throw new CCSGeneralException("DRILL_ERROR", new String[] { searchPath }, e, 500); //$NON-NLS-1$
		}finally{
			CCSLogger.getInstance().stopTimer(timer);
		}		
	}

	/**
	 * Get the current Drill operation outputs. Attempts to get a ManagedAttachment from the Conversation object first.
	 * @param c Conversation
	 * @param session 
	 * @return ManagedAttachment
	 * @throws CCSException
	 * @throws CCSAuthenticationException 
	 */
	public ManagedAttachment getDrillOutput(Conversation c,CCSSession session) throws CCSAuthenticationException, CCSGeneralException {
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:getDrillOutput", null); //$NON-NLS-1$ //$NON-NLS-2$
		ManagedAttachment attachment = c.getAttachment();
		
		if(null != attachment){
			c.removeProperty(ATTACHMENTS_KEY);
			return attachment;
		}
		String storeID = (String) c.getProperty(REPORTSTOREID);
		if(null != storeID){
			return getResultFromCM("storeID(\"" + storeID	+ "\")");//$NON-NLS-1$ //$NON-NLS-2$
		}
		String searchPath = (String) c.getProperty("searchPath");//$NON-NLS-1$
		ReportService_PortType rsbus = getNorbevia8RS();		
		AsynchRequest request = Conversation.deserializeAsyncRequest(c, PRIMARY_KEY);
		ParameterValue[] promptValues = (ParameterValue[]) c.getProperty(PARAMETERS_KEY);
		Option[] options = (Option[]) c.getProperty(OPTIONS_KEY);
		this.restoreBIBusHeader(c);

		try {
			AsynchReply asynchReply = rsbus.wait(request, promptValues, options);
			while (asynchReply.getStatus() == AsynchReplyStatusEnum.working
					|| asynchReply.getStatus() == AsynchReplyStatusEnum.stillWorking) {
				asynchReply = rsbus.wait(asynchReply.getPrimaryRequest(), promptValues, options);
			}
			
			c.setProperty("status", "complete"); //$NON-NLS-1$ //$NON-NLS-2$
			AsynchDetail[] details = asynchReply.getDetails();
			for(int i=0; i < details.length; i++){
				if (details[i] instanceof AsynchDetailReportOutput) {
					storeID = ((AsynchDetailReportOutput)details[i]).getOutputObjects()[0].getStoreID().getValue().get_value();					
                }
			}
			c.setProperty("SECONDARY_COMMANDS", populateSecondaryCommands(asynchReply));
			ManagedAttachment finalAttachment = getResultFromCM("storeID(\"" + storeID + "\")"); //$NON-NLS-1$ //$NON-NLS-2$
			
            
			c.setHeader(getRSBus());
			c.setProperty(REPORTSTOREID, storeID);
			return finalAttachment;

		} catch (java.rmi.RemoteException e) {
			if(getNorbeviaRSService().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}if(getCMBus().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}
			throw new CCSGeneralException("DRILL_ERROR", new String[] { searchPath }, e, 500); //$NON-NLS-1$
		}finally{
			CCSLogger.getInstance().stopTimer(timer);
		}
	}

	/**
	 * Build Drill Parameter Values from the context items and metadata of the selection.
	 * 
	 * @param context - Context List parsed from context list schema.
	 * @param metadata - Metadata Map created based on metadata schema.
	 * @param selectionList - Ids identifying each element to drill on.
	 * @return One parameter value per selected element.
	 */
	private ParameterValue[] getDrillParamValues(ContextList context,MetadataMap metadata, String[] selectionList)
	{
		ParameterValue[] drillParamValues = new ParameterValue[selectionList.length];
		
		for(int i = 0; i < selectionList.length; ++i)
		{
			ContextItem cItem = context.getContextItem(selectionList[i]);
			
			String id = metadata.getMetadataItem(cItem.getRdi()).getValue("r"); //$NON-NLS-1$
			
			ParameterValue pv = new ParameterValue();
			pv.setName(id);
			
			ParmValueItem[] selectionConstruct = new ParmValueItem[1];
			
			if(!cItem.getMun().equals("null") && !cItem.getQuery().equals("null")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				String fullPath = metadata.getMetadataItem(cItem.getQuery()).getValue("q"); //$NON-NLS-1$
				
				String use = metadata.getMetadataItem(cItem.getMun()).getValue("m"); //$NON-NLS-1$
				
				SimpleParmValueItem simpleParmValueItem = new SimpleParmValueItem();
				simpleParmValueItem.setInclusive(new Boolean(true));
				simpleParmValueItem.setDisplay(fullPath);
				simpleParmValueItem.setUse(use);
				selectionConstruct[0] = simpleParmValueItem;
				
				pv.setValue(selectionConstruct);
				drillParamValues[i] = pv;
			}
		}			
		return drillParamValues;
	}
	
	/**
     * Get the ViewerURL for an object
     * 
     * @param searchPath the object searchPath
     * @param gateway the gateway, leave null to use default
     * @return the viewer url string
     * @throws CCSGeneralException
     * @throws CCSAuthenticationException 
     */	
	public String getViewerURL(String searchPath, String gateway)
		throws CCSGeneralException, CCSAuthenticationException
	{
		String storeId = null;
       	PropEnum[] pes = new PropEnum[]{ PropEnum.storeID };
	    BaseClass[] b = queryCM(searchPath, pes);
	    storeId = b[0].getStoreID().getValue().get_value();	 
	    
	    if(gateway == null){
	    	gateway = ConfigMgr.getInstance().getNorbeviaGateway();
	    } 

		String storeStringPath = "storeID(\"" + storeId + "\")"; //$NON-NLS-1$ //$NON-NLS-2$
	

	    try {
			storeStringPath = URLEncoder.encode(storeStringPath, "UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {	
			CCSLogger.getInstance().logRuntimeErrorMessage(e.getLocalizedMessage(), null, null, null, e.getStackTrace().toString());
		}
		
		// performs a valid http encoding. escapes some things, leaves other things alone.
		try {
			storeStringPath = CAFLibrary.tpXSSEncode(storeStringPath);
		} catch (CAFLibraryException e) {
			CCSLogger.getInstance().logRuntimeErrorMessage(e.getLocalizedMessage(), null, null, null, e.getStackTrace().toString());
		}

	    return gateway + "?b_action=norbeviaViewer&ui.action=run&ui.object=" + storeStringPath;  //$NON-NLS-1$
	}
	
	public Conversation restoreConversation(Conversation conversation, String strURL) throws CCSGeneralException,
			CCSAuthenticationException, CCSPromptException {
		try {
			// lookup storeID. If we have one, just do a query and return the attachment.
			String storeID = (String) conversation.getProperty(REPORTSTOREID);
			if(null != storeID){
				try{
					conversation.setAttachement(getResultFromCM("storeID(\"" + storeID	+ "\")"));//$NON-NLS-1$ //$NON-NLS-2$
					restoreBIBusHeader(conversation);					
					return conversation;
				}catch(CCSException e){
					CCSGeneralException err = new CCSGeneralException("QUERY_ERROR",e, 500);
					CCSLogger.getInstance().logRuntimeErrorMessage(err.getServerLocaleMessage(), null, null, null,err.getSourceTrace());
				}
			}

			// request current page.
			BIBusEnvelope originalEnvelope = new BIBusEnvelope();
			populateCCSBiBusFromRS(originalEnvelope);
			ReportService_PortType bus = this.getNorbevia8RS();
			this.restoreBIBusHeader(conversation);

			populateSDKBiBus(originalEnvelope);
			// null out the conversation context
			getRSBus().getTracking().setConversationContext(null);

			Option[] options = new Option[8];
			AsynchRequest request = Conversation.deserializeAsyncRequest(	conversation, PRIMARY_KEY);
			
			ParameterValue[] promptValues = (ParameterValue[]) conversation.getProperty("promptValues");//$NON-NLS-1$
			if (promptValues == null) {
				promptValues = new ParameterValue[0];
			}
			
			prepareRunOptions(0, false, 100, options, null, 
					 (String) conversation.getProperty(VIEWERSTATEDATA),
					 conversation);			
			// get the current page
			AsynchReply asynchReply = bus.currentPage(request, promptValues, options);
			return processReply((String) conversation.getProperty("searchPath"), promptValues, conversation, bus, options, asynchReply, strURL); //$NON-NLS-1$
		} catch (java.rmi.RemoteException e) {
			if(getNorbeviaRSService().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}if(getCMBus().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}
			throw new CCSGeneralException("RUN_CRN_RPT_ERROR",new String[] { (String) conversation.getProperty("searchPath") }, e, 500); //$NON-NLS-1$
		}
	}	
	
	
	/**
	 * Returns the PowerPlay 8 output stored in the CMS.
	 * 
	 * @param searchPath
	 * @return
	 * @throws CCSException
	 */
	public ManagedAttachment getPP8ResultFromCM(String searchPath) throws CCSGeneralException, CCSAuthenticationException {
		checkDataSize(searchPath);
		syncHeadersToPP();
		PropEnum[] propenums = new PropEnum[] { PropEnum.searchPath, PropEnum.output, PropEnum.data, PropEnum.defaultName };
			
	    BaseClass[] versions = this.queryCM(searchPath, propenums);
         
	    if (null != versions && versions.length >= 1) {
	    	// A report version holds its outputs: read them.
	    	if (versions[0] instanceof ReportVersion)
	    		return getPP8ResultFromCM(searchPath + "/*");
	    	// Return first instance.
	    	return(new ManagedAttachment(((Output) versions[0]).getData().getValue()));
	    }
	 
	    throw new CCSGeneralException("GETRV_CM_QUERY_ERROR",new String[] { searchPath }, 404); //$NON-NLS-1$
	}
	
	/**
     * Returns the output stored in the CMS by streaming back the
     * results from the webservices layer.
     * 
     * @param searchPath
     * @return
     * @throws CCSException
     */
	public ManagedAttachment getResultFromCM(String searchPath) throws CCSGeneralException, CCSAuthenticationException  {
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:getResultFromCM", null); //$NON-NLS-1$ //$NON-NLS-2$
		
		try{
			checkDataSize(searchPath);
			
			syncHeadersToRS();

			PropEnum[] propenums = new PropEnum[] { PropEnum.defaultName,PropEnum.data };

			// get reportversion, or output
			Sort[] sorts = new Sort[1];
			sorts[0] = new Sort();
			// sort by the name of the reports.
			sorts[0].setOrder(OrderEnum.descending);
			sorts[0].setPropName(PropEnum.defaultName);			

			QueryOptions qOptions = new QueryOptions();
			qOptions.setDataEncoding(EncodingEnum.MIME);
			qOptions.setMaxObjects(new BigInteger("1"));  //$NON-NLS-1$

			BaseClass[] versions = this.queryCM(searchPath, sorts, propenums, qOptions);

			if (null != versions && versions.length >= 1) {
				if (versions[0] instanceof ReportVersion ) {

					// query the children of the report version
					return (getResultFromCM(searchPath + "/*"));
					
				} else {
					AttachmentPart norbeviaResponse = extractAttachment(getNorbeviaCMServiceStub().getAttachments(), searchPath);
					ManagedAttachment returnedAttachment = new ManagedAttachment(norbeviaResponse);

					return returnedAttachment;
				}
			}	

			throw new CCSGeneralException("GETRV_CM_QUERY_ERROR",new String[] { searchPath }, 404); //$NON-NLS-1$
		}finally{
			CCSLogger.getInstance().stopTimer(timer);
		}		
	}
	
	/**
	 * Get Parameters for this search path & parameter values.
	 * 
	 * @param c conversation to add root prompt information to .
	 * @param searchPath report to be requested
	 * @param promptValues 
	 * @param options
	 * @param strURL
	 * @return BaseParameter array object containing the Parameter definition.
	 * @throws CCSGeneralException
	 * @throws CCSAuthenticationException 
	 * @throws CCSPromptException 
	 */	
	private BaseParameter[] getParameters(Conversation c, String searchPath, ParameterValue[] promptValues, Option[] options, String strURL)
		throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
	{
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:getParameters", null); //$NON-NLS-1$ //$NON-NLS-2$
		
		try{
			SearchPathSingleObject spso = new SearchPathSingleObject();
			spso.set_value(searchPath);
			AsynchReply asynchReply = null;
			
			ReportService_PortType rsbus = getNorbevia8RS();
	
			// Use the getRoutingServerGroup to pull the BusHeaders (String RS, CM & PP) and set;
			getRoutingServerGroup(spso.get_value());
				
			asynchReply = rsbus.getParameters(spso, promptValues, options);
				
			while (asynchReply.getStatus() == AsynchReplyStatusEnum.working
					|| asynchReply.getStatus() == AsynchReplyStatusEnum.stillWorking) {
	
				// makes sure that current set of headers are sent down to wait
				// operation
				syncHeadersToRS();
	
				asynchReply = rsbus.wait(asynchReply.getPrimaryRequest(), new ParameterValue[0],new Option[0]);
			}
	
			AsynchDetail[] details = asynchReply.getDetails();
	
			// update header with the conversation...
			c.setHeader(getRSBus());
			BaseParameter[] baseParameter = new BaseParameter[0];
	        for (int i = 0; i < details.length; i++) {
	        	
				if (details[i] instanceof AsynchDetailReportStatus) {
					AsynchDetailReportStatus report = ((AsynchDetailReportStatus)details[i]);
					if(report.getStatus() == AsynchDetailReportStatusEnum.prompting){
						boolean useCcsPromptUrl = Utilities.parseOptionalObjectBoolean(c.getProperty("USE_CCS_PROMPT_URL"), true);
						createPromptException(searchPath, useCcsPromptUrl, strURL);
					}
				}
	        	
	            if (details[i] instanceof AsynchDetailParameters) {
	            	baseParameter = ((AsynchDetailParameters)asynchReply.getDetails()[i]).getParameters();
	            }   
	        }
	    
	        return baseParameter; 
		} catch (java.rmi.RemoteException e) {
			if(getNorbeviaRSService().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}
			throw new CCSGeneralException("RUN_CRN_RPT_ERROR",new String[] { searchPath }, e, 500); //$NON-NLS-1$
		}finally{	
			syncHeadersToRS();
			CCSLogger.getInstance().stopTimer(timer);
		}
	}

	
	/**
	 * Collect the parameters of a report.
	 * 
	 * @param c
	 * @param searchPath
	 * @param session
	 * @return
	 * @throws CCSException
	 * @throws CCSAuthenticationException 
	 */
	public Element collectParameterValues(Conversation c, String searchPath,
			CCSSession session) throws CCSGeneralException, CCSAuthenticationException {		
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:collectParameterValues", null); //$NON-NLS-1$ //$NON-NLS-2$
		
		ReportService_PortType rsbus = getNorbevia8RS();

		Option[] options = new Option[5];

		RunOptionStringArray outputFormatOption = new RunOptionStringArray(RunOptionEnum.outputFormat, new String[] { "layoutDataXML"}); //$NON-NLS-1$		
		RunOptionString promptFormatOption = new RunOptionString(RunOptionEnum.promptFormat, "layoutDataXML"); //$NON-NLS-1$
		AsynchOptionEncoding encodingOption = new AsynchOptionEncoding(AsynchOptionEnum.attachmentEncoding, EncodingEnum.MIME);
		RunOptionBoolean returnOutput = new RunOptionBoolean(RunOptionEnum.returnOutputWhenAvailable, true);
		GenericOptionBoolean connectionOverride = new GenericOptionBoolean("http://developer.norbevia.com/ceba/constants/runOptionEnum#connectionOverride", true); //$NON-NLS-1$

		options[0] = outputFormatOption;
		options[1] = promptFormatOption;
		options[2] = encodingOption;
		options[3] = returnOutput;
		options[4] = connectionOverride;	
		
		ParameterValue[] promptValues = (ParameterValue[])c.getProperty("promptValues");		 //$NON-NLS-1$
		if(promptValues == null) {
			promptValues = new ParameterValue[0];
		} 

		SearchPathSingleObject spso = new SearchPathSingleObject();
		spso.set_value(searchPath);
		try {			
			AsynchReply asynchReply = null;
			
			//Use the getRoutingServerGroup to pull the BusHeaders (String RS, CM & PP) and set;
			getRoutingServerGroup(spso.get_value());

			Object callTimer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:collectParameterValues - RS call", null); //$NON-NLS-1$ //$NON-NLS-2$
			asynchReply = rsbus.collectParameterValues(spso, promptValues,options);
			CCSLogger.getInstance().stopTimer(callTimer);
						
			return retrievePromptOutput(c, searchPath, promptValues, session,options, asynchReply);
		} catch (java.rmi.RemoteException e) {
			if(getNorbeviaRSService().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}
			throw new CCSGeneralException("RUN_CRN_RPT_ERROR",new String[] { searchPath }, e, 500); //$NON-NLS-1$
		}finally{
			CCSLogger.getInstance().stopTimer(timer);
		}
	}

	private Element retrievePromptOutput(Conversation c, String searchPath, ParameterValue[] promptValues,
			CCSSession session, Option[] options, AsynchReply asynchReply)
			throws RemoteException, CCSGeneralException {	
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:retrievePromptOutput", null); //$NON-NLS-1$ //$NON-NLS-2$
		
		try{
			while ((asynchReply.getStatus() == AsynchReplyStatusEnum.working)
					|| (asynchReply.getStatus() == AsynchReplyStatusEnum.stillWorking)) {
				// makes sure that current set of headers are sent down to wait
				// operation
				 syncHeadersToRS();
		    	
		    	// check to see if cancel operation is set for this session...
		    	if (session.isAborted()) {
		    		m_NorbeviaRS.cancel(asynchReply.getPrimaryRequest());
		    		return null;
		    	}
				
				Object waitTimer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:retrievePromptOutput - wait", null); //$NON-NLS-1$ //$NON-NLS-2$
			    asynchReply = m_NorbeviaRS.wait(asynchReply.getPrimaryRequest(), promptValues, options);
			    CCSLogger.getInstance().stopTimer(waitTimer);
			}
			
			return extractPromptDetails(c, searchPath, asynchReply, session);
		}finally{
			syncHeadersToRS();
			CCSLogger.getInstance().stopTimer(timer);
		}
	}	
	
	/**
	 * Retrieves the output of a forward() operation.
	 *
	 * @param c
	 * @param searchPath
	 * @param promptValues
	 * @param session
	 * @param options
	 * @param asynchReply
	 * @return The report output, or null if the session was aborted.
	 * @throws CCSException
	 * @throws CCSAuthenticationException 
	 */
	private ManagedAttachment retrieveForwardOutput(Conversation c, String searchPath,
			ParameterValue[] promptValues, CCSSession session,
			Option[] options, AsynchReply asynchReply)
			throws RemoteException, CCSGeneralException, CCSAuthenticationException {		
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:retrieveForwardOutput", null); //$NON-NLS-1$ //$NON-NLS-2$
		
		try{
			while ((asynchReply.getStatus() == AsynchReplyStatusEnum.working)
					|| (asynchReply.getStatus() == AsynchReplyStatusEnum.stillWorking)) {
								
				 // makes sure that current set of headers are sent down to wait
				 // operation
				 syncHeadersToRS();
		    	
		    	// check to see if cancel operation is set for this session...
		    	if (session.isAborted()) {
		    		m_NorbeviaRS.cancel(asynchReply.getPrimaryRequest());
		    		return null;
		    	}
				
				Object waitTimer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:retrieveForwardOutput - wait", null); //$NON-NLS-1$ //$NON-NLS-2$
			    asynchReply = m_NorbeviaRS.wait(asynchReply.getPrimaryRequest(), promptValues, options);
			    CCSLogger.getInstance().stopTimer(waitTimer);
			}
			return extractForwardDetails(c, searchPath, asynchReply, session);
		}finally{
			syncHeadersToRS();
			CCSLogger.getInstance().stopTimer(timer);
		}
	}		

	
	private ManagedAttachment extractForwardDetails(Conversation c, String searchPath, AsynchReply asynchReply, CCSSession session) 
	throws CCSGeneralException, CCSAuthenticationException {
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:extractForwardDetails", null); //$NON-NLS-1$ //$NON-NLS-2$
		
		try{
			ArrayList<String> secondaryCommands = populateSecondaryCommands(asynchReply);
			c.setProperty("SECONDARY_COMMANDS", secondaryCommands);
			
			AsynchDetail[] details = asynchReply.getDetails();
			
			Conversation.serializeAsyncRequest(c, asynchReply.getPrimaryRequest(), PRIMARY_KEY);
			c.setHeader(getRSBus());
			
			for (int i = 0; i < details.length; i++) {
				
				if (details[i] instanceof AsynchDetailReportOutput) {
					AsynchDetailReportOutput reportOutput = ((AsynchDetailReportOutput) details[i]);				
					if(c == null){
						c = new Conversation(getRSBus());
					}else{
						// Update with current Headers.
						c.setHeader(getRSBus());
					}
					
					Conversation.serializeAsyncRequest(c, asynchReply.getPrimaryRequest(), PRIMARY_KEY);
					c.setProperty("searchPath", searchPath);				 //$NON-NLS-1$
					
					Object[] attachments = ((Stub)m_NorbeviaRS).getAttachments();
					ManagedAttachment body = new ManagedAttachment(extractAttachment(attachments, searchPath));
					
					String contentType = body.getContentType();
					assert(!contentType.startsWith("text/xml")); //$NON-NLS-1$
					String strReportStoreId = reportOutput.getOutputObjects()[0].getStoreID().getValue().get_value();
					return(getResultFromCM("storeID(\"" + strReportStoreId + "\")"));					
				}
			}
			return null;
		}finally{
			CCSLogger.getInstance().stopTimer(timer);
		}
	}
	
	
	/**
	 * Extracts the prompt page, the prompt answers or an empty document from a prompt reply.
	 * 
	 * @param c
	 * @param searchPath
	 * @param asynchReply
	 * @param session
	 * @return The resulting element.
	 * @throws CCSException
	 */
	private Element extractPromptDetails(Conversation c, String searchPath, AsynchReply asynchReply, CCSSession session)
			throws CCSGeneralException {
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:extractPromptDetails", null); //$NON-NLS-1$ //$NON-NLS-2$
		
		try	{
			ArrayList<String> secondaryCommands = populateSecondaryCommands(asynchReply);
	
			c.setProperty("SECONDARY_COMMANDS", secondaryCommands); //$NON-NLS-1$
				
	
			AsynchDetail[] details = asynchReply.getDetails();
	
			Element finalResult = null;
			ParameterValue[] paValues = null;
			
	    	Constants.RequestVersion requestVersion = session.getRequestVersion();
	    	
	    	Conversation.serializeAsyncRequest(c, asynchReply.getPrimaryRequest(), PRIMARY_KEY);			
	    	
	    	c.setHeader(getRSBus());
	    	
	    	for (int i = 0; i < details.length; i++) {
				// on a completed conversation, return the prompt answers
				if (details[i] instanceof AsynchDetailParameterValues
						&& asynchReply.getStatus() == AsynchReplyStatusEnum.conversationComplete) {
            		paValues = ((AsynchDetailParameterValues) details[i]).getParameters();
            		break;
				}
				if (details[i] instanceof AsynchDetailReportOutput) {
					if(c == null){
						c = new Conversation(getRSBus());
					}else{
						// Update with current Headers.
						c.setHeader(getRSBus());
					}
					
					Conversation.serializeAsyncRequest(c, asynchReply.getPrimaryRequest(), PRIMARY_KEY);
					c.setProperty("searchPath", searchPath); //$NON-NLS-1$
				
					Object[] attachments = ((Stub)m_NorbeviaRS).getAttachments();
					ManagedAttachment body = new ManagedAttachment(extractAttachment(attachments, searchPath));
				
					String contentType = body.getContentType();
					assert contentType.startsWith("text/xml"); //$NON-NLS-1$
				
					InputStream dataStream = body.getStream();
					if (null != dataStream) {
						if (requestVersion != Constants.RequestVersion.V3)
							dataStream = ConversionHelpers.downgradeV3LDX(dataStream,Constants.Compatibility.C10_1);
				
						SAXReader parser = new SAXReader();
						org.dom4j.Document doc = parser.read(new InputSource(dataStream));				 
						finalResult = doc.getRootElement();
						finalResult.detach();
					}
				
					for(Iterator it = secondaryCommands.iterator(); it.hasNext(); ) {
						String secondaryCommand = (String)it.next();
						Element docele = DocumentHelper.createElement(new QName("secondaryOperations", requestVersion == Constants.RequestVersion.V3 ? Constants.LDX3 : Constants.LDX2)); //$NON-NLS-1$
						docele.addElement(new QName("value", requestVersion == Constants.RequestVersion.V3 ? Constants.LDX3 : Constants.LDX2)).setText(secondaryCommand);						 //$NON-NLS-1$
						finalResult.elements().add(secondaryCommands.indexOf(secondaryCommand), docele);
					}
					return(finalResult);
				}
			}
				
			// pass back prompt values if we have them in the answers schema
			if (paValues != null)	{
    			PromptValue[] promptValues = PromptValue.toPrompValueArray(paValues);				    			
    			Element newDocument = DocumentHelper.createElement(new QName( "promptAnswers" , session.getResponseNamespace()));				    	
    			for(int i=0; i<promptValues.length; i++){				    				
    				newDocument.add(promptValues[i].toXML(session.getResponseNamespace(), true));
    			}
    			c.setProperty("ANSWERS_DOC", newDocument); //$NON-NLS-1$
    			return(newDocument);
			} 
			
			// return empty document
			finalResult = DocumentHelper.createElement(new QName("document", new Namespace("", requestVersion == Constants.RequestVersion.V3 ? "http://www.ibm.com/xmlns/prod/norbevia/layoutData/201310" : "http://www.ibm.com/xmlns/prod/norbevia/layoutData/200904"))); //$NON-NLS-1$ //$NON-NLS-2$
			return(finalResult);
		} catch (Exception e) {
		       throw new CCSGeneralException("SOME_ERROR", e, 500); //$NON-NLS-1$
		}finally{
			CCSLogger.getInstance().stopTimer(timer);
		}
	}

	/**
	 * Forwards the prompt values and options to the report service and
	 * returns the resulting output as an attachment.
	 * 
	 * @param c
	 * @param reprompt
	 * @param promptValues
	 * @param searchPromptValue
	 * @param session
	 * @return
	 * @throws CCSAuthenticationException 
	 */
	public ManagedAttachment forwardPageAsAttachment(Conversation c, boolean reprompt, ParameterValue[] promptValues,
			SearchPromptValue searchPromptValue, CCSSession session) throws CCSAuthenticationException, CCSGeneralException {
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:nextPromptPageAsAttachment", null); //$NON-NLS-1$ //$NON-NLS-2$
		
	    try {
	    	String searchPath = (String)c.getProperty("searchPath"); //$NON-NLS-1$

	    	RunOptionBoolean opt1 = new RunOptionBoolean(RunOptionEnum.returnOutputWhenAvailable, true);
			AsynchOptionEncoding encodingOption = new AsynchOptionEncoding(AsynchOptionEnum.attachmentEncoding, EncodingEnum.MIME);
			
	    	Option[] options = null;

	    	if(c.getProperty("finish") != null){ //$NON-NLS-1$
	    		RunOptionBoolean rbo = new RunOptionBoolean();
	    		rbo.setName(RunOptionEnum.prompt);
	    		rbo.setValue(false);
	    		options = new Option[] { rbo, opt1, encodingOption };
	    	}else{
	    		options = new Option[] { opt1, encodingOption };
	    	}
	    	
	    	this.restoreBIBusHeader(c);
	    	
	    	AsynchRequest req = Conversation.deserializeAsyncRequest(c, PRIMARY_KEY);
			ReportService_PortType rsbus = getNorbevia8RS();
			
			ParameterValue[] responseParameters = prepareParameterValues(promptValues, searchPromptValue);	    	
	    	prepareFormFields(reprompt);
			
	    	AsynchReply asynchReply = rsbus.forward(req, responseParameters, options);
	    	return retrieveForwardOutput(c, searchPath, responseParameters, session, new Option[] { opt1, encodingOption }, asynchReply);
	    } catch (java.rmi.RemoteException e) {
	    	if(getNorbeviaRSService().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}
	    	throw new CCSGeneralException("RUN_CRN_RPT_ERROR",new String[] { "" }, e, 500); //$NON-NLS-1$
		} finally {
			CCSLogger.getInstance().stopTimer(timer);
		}
	}

	/**
	 * Forwards the prompt values and options to the report service and
	 * parses the resulting prompt page.
	 * 
	 * @param c
	 * @param reprompt
	 * @param promptValues
	 * @param searchPromptValue
	 * @param session
	 * @return
	 * @throws CCSAuthenticationException 
	 */
	public Element nextPromptPage(Conversation c, boolean reprompt, ParameterValue[] promptValues, 
			SearchPromptValue searchPromptValue, CCSSession session) throws CCSAuthenticationException, CCSGeneralException {
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:nextPromptPage", null); //$NON-NLS-1$ //$NON-NLS-2$
		
	    try {
	    	String searchPath = (String)c.getProperty("searchPath"); //$NON-NLS-1$

	    	RunOptionBoolean opt1 = new RunOptionBoolean(RunOptionEnum.returnOutputWhenAvailable, true);
			AsynchOptionEncoding encodingOption = new AsynchOptionEncoding(AsynchOptionEnum.attachmentEncoding, EncodingEnum.MIME);
			
	    	Option[] options = null;

	    	if(c.getProperty("finish") != null){ //$NON-NLS-1$
	    		RunOptionBoolean rbo = new RunOptionBoolean();
	    		rbo.setName(RunOptionEnum.prompt);
	    		rbo.setValue(false);
	    		options = new Option[] { rbo, opt1, encodingOption };
	    	}else{
	    		options = new Option[] { opt1, encodingOption };
	    	}
	    	
	    	this.restoreBIBusHeader(c);
	    	
	    	AsynchRequest req = Conversation.deserializeAsyncRequest(c, PRIMARY_KEY);
			ReportService_PortType rsbus = getNorbevia8RS();
			
			ParameterValue[] responseParameters = prepareParameterValues(promptValues, searchPromptValue);	    	
	    	prepareFormFields(reprompt);
			
	    	AsynchReply asynchReply = rsbus.forward(req, responseParameters, options);
	    	return retrievePromptOutput(c, searchPath, responseParameters, session, new Option[] { opt1, encodingOption }, asynchReply);
	    } catch (java.rmi.RemoteException e) {
	    	if(getNorbeviaRSService().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}
	    	throw new CCSGeneralException("RUN_CRN_RPT_ERROR",new String[] { "" }, e, 500); //$NON-NLS-1$
		} finally {
			CCSLogger.getInstance().stopTimer(timer);
		}
	}
	
	private void prepareFormFields(boolean reprompt) {
		if (reprompt) {
			FormFieldVar [] newformFieldVars = null;
			FormFieldVar [] formFieldValues = getRSBus().getHdrSession().getFormFieldVars();
			
			if (formFieldValues != null)
			{
				newformFieldVars = new FormFieldVar [formFieldValues.length + 1];
				System.arraycopy(formFieldValues, 0, newformFieldVars, 0, formFieldValues.length);
			}
			else
			{
				newformFieldVars = new FormFieldVar [1];
			}

			int position = newformFieldVars.length - 1;
			newformFieldVars[position] = new FormFieldVar();
			newformFieldVars[position].setName("_promptControl");
			newformFieldVars[position].setValue("reprompt");
			
			getRSBus().getHdrSession().setFormFieldVars(newformFieldVars);		
		}
	}

	private ParameterValue[] prepareParameterValues(ParameterValue[] promptValues,
			SearchPromptValue searchPromptValue) {
		if (null == promptValues && null == searchPromptValue){
			promptValues = new ParameterValue[0];
		} 
		else if (null == promptValues)
		{
			promptValues = new ParameterValue[1];
			promptValues[0] = searchPromptValue.getParameterValue();
			getRSBus().getHdrSession().setFormFieldVars(searchPromptValue.getFormFields());
		}
		else if (null != searchPromptValue) { 		
			ParameterValue[] newParmValues = new ParameterValue[promptValues.length + 1];
			// Copy the old parameter values.
			System.arraycopy(promptValues, 0, newParmValues, 0, promptValues.length);
			
			// Add searchValue.
			newParmValues[newParmValues.length - 1] = searchPromptValue.getParameterValue();

			promptValues = newParmValues;
			getRSBus().getHdrSession().setFormFieldVars(searchPromptValue.getFormFields());			
		}
		return promptValues;
	}
	
	/**
	 * Goes back to the previous prompt page.
	 * Will throw an authentication exception on a prompt page that requires
	 * Authentication.
	 * 
	 * @param c
	 * @param promptValues
	 * @param session
	 * @return
	 * @throws CCSException
	 * @throws CCSAuthenticationException 
	 */
	public Element perviousPromptPage(Conversation c,ParameterValue[] promptValues, CCSSession session) throws CCSAuthenticationException, CCSGeneralException {
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:perviousPromptPage", null); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			String searchPath = (String)c.getProperty("searchPath"); //$NON-NLS-1$
	    	this.restoreBIBusHeader(c);
	    	AsynchRequest req = Conversation.deserializeAsyncRequest(c, PRIMARY_KEY);
			ReportService_PortType rsbus = getNorbevia8RS();
			AsynchReply asynch = rsbus.back(req, promptValues, new Option[0]);
			return extractPromptDetails(c, searchPath, asynch, session);
	    } catch (java.rmi.RemoteException e) {
	    	if(getNorbeviaRSService().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}
	    	throw new CCSGeneralException("RUN_CRN_RPT_ERROR",new String[] { "" }, e, 500); //$NON-NLS-1$
		}finally{
			CCSLogger.getInstance().stopTimer(timer);
		}
	}
	
	/**
	 * Goto the next report page based on the options in the conversation.
	 * 
	 * @param c
	 * @return The conversation.
	 * @throws CCSException
	 */
	public Conversation nextReportPage(Conversation c, String strURL)
			throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:nextReportPage", null); //$NON-NLS-1$ //$NON-NLS-2$
		try {	
			String searchPath = (String)c.getProperty("searchPath"); //$NON-NLS-1$
	    	this.restoreBIBusHeader(c);
	    	AsynchRequest req = Conversation.deserializeAsyncRequest(c, PRIMARY_KEY);
			ReportService_PortType rsbus = getNorbevia8RS();
			AsynchReply asynchReply = rsbus.nextPage(req, (ParameterValue[]) c.getProperty(PARAMETERS_KEY),(Option[]) c.getProperty(OPTIONS_KEY));             
			return prepareReportOutput(c, searchPath, asynchReply, strURL);
	    } catch (java.rmi.RemoteException e) {
	    	if(getNorbeviaRSService().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}
	    	throw new CCSGeneralException("RUN_CRN_RPT_ERROR",new String[] { "" }, e, 500); //$NON-NLS-1$
		}finally{
			CCSLogger.getInstance().stopTimer(timer);
		}
	}
	
	/**
	 * Goto the previous report page based on the options in the conversation.
	 * 
	 * @param c
	 * @return The conversation.
	 * @throws CCSException
	 */
	public Conversation previousReportPage(Conversation c, String strURL)
			throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:previousReportPage", null); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			String searchPath = (String)c.getProperty("searchPath"); //$NON-NLS-1$
	    	this.restoreBIBusHeader(c);
	    	AsynchRequest req = Conversation.deserializeAsyncRequest(c, PRIMARY_KEY);
			ReportService_PortType rsbus = getNorbevia8RS();
			AsynchReply asynchReply = rsbus.previousPage(req, (ParameterValue[]) c.getProperty(PARAMETERS_KEY),(Option[]) c.getProperty(OPTIONS_KEY));             
			return prepareReportOutput(c, searchPath, asynchReply,strURL);
	    } catch (java.rmi.RemoteException e) {
	    	if(getNorbeviaRSService().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}
	    	throw new CCSGeneralException("RUN_CRN_RPT_ERROR",new String[] { "" }, e, 500); //$NON-NLS-1$
		}finally{
			CCSLogger.getInstance().stopTimer(timer);
		}
	}
	
	/**
	 * Goto the first report page based on the options in the conversation.
	 * 
	 * @param c
	 * @return The conversation.
	 * @throws CCSException
	 */
	public Conversation firstReportPage(Conversation c, String strURL)
			throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:firstReportPage", null); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			String searchPath = (String)c.getProperty("searchPath"); //$NON-NLS-1$
	    	this.restoreBIBusHeader(c);
	    	AsynchRequest req = Conversation.deserializeAsyncRequest(c, PRIMARY_KEY);
			ReportService_PortType rsbus = getNorbevia8RS();
			AsynchReply asynchReply = rsbus.firstPage(req, (ParameterValue[]) c.getProperty(PARAMETERS_KEY),(Option[]) c.getProperty(OPTIONS_KEY));             
			return prepareReportOutput(c, searchPath, asynchReply,strURL);
	    } catch (java.rmi.RemoteException e) {
	    	if(getNorbeviaRSService().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}
	    	throw new CCSGeneralException("RUN_CRN_RPT_ERROR",new String[] { "" }, e, 500); //$NON-NLS-1$
		}finally{
			CCSLogger.getInstance().stopTimer(timer);
		}
	}
	
	/**
	 * Goto the last report page based on the options in the conversation.
	 * 
	 * @param c
	 * @return The conversation.
	 * @throws CCSException
	 */
	public Conversation lastReportPage(Conversation c, String strURL)
			throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:lastReportPage", null); //$NON-NLS-1$ //$NON-NLS-2$
		try {			
			String searchPath = (String)c.getProperty("searchPath"); //$NON-NLS-1$
	    	this.restoreBIBusHeader(c);
	    	AsynchRequest req = Conversation.deserializeAsyncRequest(c, PRIMARY_KEY);
			ReportService_PortType rsbus = getNorbevia8RS();
			AsynchReply asynchReply = rsbus.lastPage(req, (ParameterValue[]) c.getProperty(PARAMETERS_KEY),(Option[]) c.getProperty(OPTIONS_KEY));             
			return prepareReportOutput(c, searchPath, asynchReply,strURL);
	    } catch (java.rmi.RemoteException e) {
	    	if(getNorbeviaRSService().getCAM().getException() != null){
	    		throw new CCSAuthenticationException();
	    	}
	    	throw new CCSGeneralException("RUN_CRN_RPT_ERROR",new String[] { "" }, e, 500); //$NON-NLS-1$
		}finally{
			CCSLogger.getInstance().stopTimer(timer);
		}
	}
	
	private Conversation preparePP8ReportOutput(Conversation c, String searchPath,AsynchReply asynchReply)
			throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {
		Conversation.serializeAsyncRequest(c, asynchReply.getPrimaryRequest(), PRIMARY_KEY);
		c.setHeader(getPPBus());

		if (asynchReply.getStatus() != AsynchReplyStatusEnum.conversationComplete)
		{
			c.setProperty("status", "working"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			c.setProperty("status", "complete"); //$NON-NLS-1$ //$NON-NLS-2$
			String reportStoreID = "";
			AsynchDetail[] details = asynchReply.getDetails();
			for(int i=0; i < details.length; i++){
				if(details[i] instanceof AsynchDetailReportOutput) {
					AsynchDetailReportOutput reportOutput = ((AsynchDetailReportOutput) details[i]);			    			
					BaseClass[] outputOjects = reportOutput.getOutputObjects();
					for(int j=0; j < outputOjects.length; ++j){
						if(outputOjects[j] instanceof ReportVersion){
							ReportVersion reportVersion = (ReportVersion)outputOjects[j];
							reportStoreID = reportVersion.getStoreID().getValue().get_value();
						}
					}
                }
			}		
			// add the secondary requests
			c.setProperty("SECONDARY_COMMANDS", populateSecondaryCommands(asynchReply));
			
			ManagedAttachment finalAttachment = null;
			finalAttachment = getPP8ResultFromCM("storeID(\"" + reportStoreID + "\")"); //$NON-NLS-1$ //$NON-NLS-2$
			c.setProperty(REPORTSTOREID, reportStoreID);
			c.setAttachement(finalAttachment);
			c.setHeader(getPPBus());
			c.m_Req = asynchReply.getPrimaryRequest();
		}
		return c;
	}
	
	private Conversation prepareReportOutput(Conversation c, String searchPath,AsynchReply asynchReply, String strURL)
			throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:prepareReportOutput", null); //$NON-NLS-1$ //$NON-NLS-2$
		
		try{
			AsynchRequest request = asynchReply.getPrimaryRequest();
			Conversation.serializeAsyncRequest(c, request, PRIMARY_KEY);

			c.setHeader(getRSBus());
			
			if (asynchReply.getStatus() != AsynchReplyStatusEnum.complete	&& asynchReply.getStatus() != AsynchReplyStatusEnum.conversationComplete) 
			{
				c.setProperty("status", "working"); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				c.setProperty("status", "complete"); //$NON-NLS-1$ //$NON-NLS-2$
				String reportStoreID = "";
				AsynchDetail[] details = asynchReply.getDetails();
				for(int i=0; i < details.length; i++){
					if (details[i] instanceof AsynchDetailReportStatus) {
						// need to handle prompt exception.
						AsynchDetailReportStatus s = (AsynchDetailReportStatus) details[i];

						if (s.getStatus() == AsynchDetailReportStatusEnum.prompting) {
							boolean useCcsPromptUrl = Utilities.parseOptionalObjectBoolean(c.getProperty("USE_CCS_PROMPT_URL"), true);
							createPromptException(searchPath, useCcsPromptUrl, strURL);
						}else if(s.getStatus() == AsynchDetailReportStatusEnum.responseReady){
							// go get output...
							try {
								AsynchReply gtReply = getNorbevia8RS().getOutput(request, null, null);
								return prepareReportOutput(c, searchPath, gtReply,strURL);
							} catch (RemoteException e) {
								throw new CCSGeneralException("RUN_CRN_RPT_ERROR",new String[] { searchPath }, e, 500); //$NON-NLS-1$
							}	
						}
					}					
					if(details[i] instanceof AsynchDetailReportOutput) {
						AsynchDetailReportOutput reportOutput = ((AsynchDetailReportOutput) details[i]);			    			
						BaseClass[] outputOjects = reportOutput.getOutputObjects();
						if(outputOjects.length>0){
							reportStoreID = ((AsynchDetailReportOutput)details[i]).getOutputObjects()[0].getStoreID().getValue().get_value();
						}
	                }
					// metadata is delivered as a detail rather than as the report output object
					if(details[i] instanceof AsynchDetailReportObject){
						String repSpec = extractReportSpec(searchPath, asynchReply, strURL);
						
						Conversation.serializeAsyncRequest(c, asynchReply.getPrimaryRequest(), PRIMARY_KEY);
						c.setHeader(getRSBus());
						
						c.setProperty("reportspec", repSpec); //$NON-NLS-1$
						c.setProperty("status", "complete"); //$NON-NLS-1$ //$NON-NLS-2$
						return c;
					}
				}			
				// add the secondary requests
				c.setProperty("SECONDARY_COMMANDS", populateSecondaryCommands(asynchReply));
				
				ManagedAttachment finalAttachment = null;
				if(Utilities.parseOptionalObjectBoolean(c.getProperty("getAttachmentDirectly"), false)){ // do not store the attachment in CM for these commands... //$NON-NLS-1$
					c.removeProperty("getAttachmentDirectly"); //$NON-NLS-1$

		    		Object[] attachments = ((Stub)getNorbevia8RS()).getAttachments();
					AttachmentPart norbeviaResponse = extractAttachment(attachments, searchPath);
					
					try {
						finalAttachment = new ManagedAttachment(norbeviaResponse, true);
					} catch (CCSGeneralException e) {
						throw new CCSGeneralException("GOVERNOR_ERROR",new String[] { searchPath }, 400); //$NON-NLS-1$
					}
				}else{
					finalAttachment = getResultFromCM("storeID(\"" + reportStoreID + "\")"); //$NON-NLS-1$ //$NON-NLS-2$					
					c.setProperty(REPORTSTOREID, reportStoreID);
				}            
				c.setAttachement(finalAttachment);
				c.setHeader(getRSBus());
				c.m_Req = asynchReply.getPrimaryRequest();
			}
			return c;
		}finally{
			CCSLogger.getInstance().stopTimer(timer);
		}
	}

	/**
	 * Optimizes a DAR query report specification to only return the data for a specific report object.
	 * @param strReportSpecification
	 * @param strIDArray
	 * @return the optimized specification, or the original one if it could not be optimized
	 */
	public String optimizeReportSpec(String strReportSpecification, String[] strIDArray) {

		StringBuilder strb = new StringBuilder();
		strb.append("<reportActions>");
		strb.append("<reportAction name=\"ExtractReportPart\">");
		strb.append("<id>").append(strIDArray[0]).append("</id>");
		strb.append("</reportAction>");
		strb.append("</reportActions>");

		try {
			// the report action controller is loaded dynamically to avoid a compile time dependency
			Class racClass = Class.forName("com.norbevia.rap.controller.ReportActionController");//$NON-NLS-1$
			Object racObj = racClass.newInstance();
			return (String) racClass.getMethod("applyActions", String.class, String.class).invoke(racObj, strReportSpecification, strb.toString());//$NON-NLS-1$
		}
		catch (Exception e) {
			return(strReportSpecification);
		}
	}

	public ConversationCache conversationCache()
	{
		return cmsCache();
	}
	
	private CMSCache cmsCache()
	{
		String passport = getPassportId();

		TDS tds = null;
		// test runs use a stub TDS
		if (null == System.getProperty("ccstestrun")){ //$NON-NLS-1$
			tds = TDSFactory.getTDS("PS"); //$NON-NLS-1$
		}else{
			tds = getTestTDS();
		}
		return(new CMSCache(passport,this,tds));
	}

	public PromptValue[] getPrompts(String promptSessionPath)
			throws CCSGeneralException, CCSAuthenticationException {
		
		Object timer = CCSLogger.getInstance().startTimer(0, "execute", "Norbevia8Connector:getPrompts", null); //$NON-NLS-1$ //$NON-NLS-2$
		try{
			if(promptSessionPath != null && ! promptSessionPath.equals("")){ //$NON-NLS-1$
				
				try {
					org.dom4j.Document doc = getPromptAnswers(promptSessionPath);
					if(doc == null){
						return null;
					}				
					
					Element eprompts = doc.getRootElement();
					List items = eprompts.elements( "item" ); //$NON-NLS-1$
					PromptValue[] promptval = new PromptValue[eprompts.elements("item").size()]; //$NON-NLS-1$
					for(int i=0; i < items.size(); i++){
						
						Element item = (Element)items.get(i);
						ParameterValue pv = new ParameterValue();
		
						// for each prompt we need to create a parameter value
						pv.setName( item.elementText( "name" ) ); //$NON-NLS-1$
						Element e = item.element("value"); //$NON-NLS-1$
		
						List promptitems = e.elements("item"); //$NON-NLS-1$
     		
						ParmValueItem[] pvi = new ParmValueItem[promptitems.size()];				
						for(int j=0; j < promptitems.size(); ++j){
							Element epromptvalue = (Element)promptitems.get(j);						
		
							String type = epromptvalue.attributeValue("type"); //$NON-NLS-1$
			
							if(type.indexOf("simpleParmValueItem") > -1 ){ //$NON-NLS-1$
								SimpleParmValueItem spvi = new SimpleParmValueItem();
								
								String inclusive = epromptvalue.elementText("inclusive"); //$NON-NLS-1$
								if(inclusive.equals("1") || inclusive.equals("true")){ //$NON-NLS-1$ //$NON-NLS-2$
									spvi.setInclusive(true);
								}else {
									spvi.setInclusive(false);
								}
							
								String use = epromptvalue.elementText("use"); //$NON-NLS-1$
								spvi.setUse(use);
								String display = epromptvalue.elementText("display"); //$NON-NLS-1$
								spvi.setDisplay(display);
	
								pvi[j] = spvi;
							}else if(type.indexOf("unboundedStartRangeParmValueItem") > -1 ){ //$NON-NLS-1$
								UnboundedStartRangeParmValueItem spvi = new UnboundedStartRangeParmValueItem();				
								String inclusive = epromptvalue.elementText("inclusive"); //$NON-NLS-1$
								if(inclusive.equals("1") || inclusive.equals("true")){ //$NON-NLS-1$ //$NON-NLS-2$
									spvi.setInclusive(true);
								}else {
									spvi.setInclusive(false);
								}
								
								Element eend = epromptvalue.element("end"); //$NON-NLS-1$
								if(eend != null){
									SimpleParmValueItem svip = new SimpleParmValueItem();
									svip.setInclusive(true);
								
									String display = eend.elementText("display"); //$NON-NLS-1$						
									svip.setDisplay(display);
								
									String use = eend.elementText("use"); //$NON-NLS-1$
									svip.setUse(use);
									spvi.setEnd(svip);
								}
								
								pvi[j] = spvi;							
							}else if(type.indexOf("unboundedEndRangeParmValueItem") > -1 ){ //$NON-NLS-1$
								UnboundedEndRangeParmValueItem spvi = new UnboundedEndRangeParmValueItem();				
								String inclusive = epromptvalue.elementText("inclusive"); //$NON-NLS-1$
								if(inclusive.equals("1") || inclusive.equals("true")){ //$NON-NLS-1$ //$NON-NLS-2$
									spvi.setInclusive(true);
								}else {
									spvi.setInclusive(false);
								}
								
								Element estart = epromptvalue.element("start"); //$NON-NLS-1$
								if(estart != null){
									SimpleParmValueItem svip = new SimpleParmValueItem();
									svip.setInclusive(true);
								
									String display = estart.elementText("display"); //$NON-NLS-1$						
									svip.setDisplay(display);
								
									String use = estart.elementText("use"); //$NON-NLS-1$
									svip.setUse(use);
									spvi.setStart(svip);
								}
								
								pvi[j] = spvi;
							}else if(type.indexOf("boundRangeParmValueItem") > -1 ){ //$NON-NLS-1$
								BoundRangeParmValueItem spvi = new BoundRangeParmValueItem();				
								String inclusive = epromptvalue.elementText("inclusive"); //$NON-NLS-1$
								if(inclusive.equals("1") || inclusive.equals("true")){ //$NON-NLS-1$ //$NON-NLS-2$
									spvi.setInclusive(true);
								}else {
									spvi.setInclusive(false);
								}
								
								Element estart = epromptvalue.element("start"); //$NON-NLS-1$
								if(estart != null){
									SimpleParmValueItem svip = new SimpleParmValueItem();
									svip.setInclusive(true);
								
									String display = estart.elementText("display"); //$NON-NLS-1$						
									svip.setDisplay(display);
								
									String use = estart.elementText("use"); //$NON-NLS-1$
									svip.setUse(use);
									spvi.setStart(svip);
								}
								
								Element eend = epromptvalue.element("end"); //$NON-NLS-1$
								if(eend != null){
									SimpleParmValueItem svip = new SimpleParmValueItem();
									svip.setInclusive(true);
								
									String display = eend.elementText("display"); //$NON-NLS-1$						
									svip.setDisplay(display);
								
									String use = eend.elementText("use"); //$NON-NLS-1$
									svip.setUse(use);
									spvi.setEnd(svip);							
								}
								
								pvi[j] = spvi;							
							}
											
						}
						pv.setValue(pvi);
						promptval[i] = new PromptValue(pv);
					}
					return promptval;
	
				} catch (Exception e) {	
					CCSLogger.getInstance().logRuntimeErrorMessage(e.getMessage(), "", null, null, null); //$NON-NLS-1$
				}			
			}
			return null;			
		}finally{
			CCSLogger.getInstance().stopTimer(timer);
		}
	}
	
	protected org.dom4j.Document getPromptAnswers(String promptSessionPath) throws CCSGeneralException, CCSAuthenticationException {
		PropEnum[] props = { PropEnum.state };
		
		BaseClass[] object = this.queryCM("storeID(\"" + promptSessionPath + "\")", props); //$NON-NLS-1$ //$NON-NLS-2$
		
		if(object == null || object.length < 1) {			
			throw new CCSGeneralException("GET_PROMPTSESSION",404); //$NON-NLS-1$
		}

		AnyTypeProp state = ((RunTimeState) object[0]).getState();
		if(state == null){
			throw new CCSGeneralException("GET_PROMPTSESSION",404); //$NON-NLS-1$
		}
		String stateValue = state.getValue();
		
		org.dom4j.Document doc = null;
		try {
			doc = Utilities.parseText(stateValue);
		} catch (DocumentException e) {
			CCSGeneralException err = new CCSGeneralException("GETPROMPT_ERROR",e, 500);
			CCSLogger.getInstance().logRuntimeErrorMessage(err.getServerLocaleMessage(), null, null, null,err.getSourceTrace());
		}
		
		return doc;
	}
	
	/**
	 * Lookup the Routing server group for this searchPath and set it into the busses.
	 * @param searchPath 
	 * @return String with the routing server group, null if nothing came back from the cmbus
	 * @throws CCSGeneralException
	 * @throws CCSAuthenticationException
	 */
	public String getRoutingServerGroupName(String searchPath) throws CCSGeneralException, CCSAuthenticationException {
		String routingHint = getRoutingHint(searchPath);
		
		if(null != routingHint){
			RoutingInfo routing = new RoutingInfo();
			routing.setRoutingServerGroup(routingHint);
			getRSBus().setRouting(routing);
			getCMBus().setRouting(routing);
			getPPBus().setRouting(routing);
		}
		
		return routingHint;
	}
	
	public HashSet<String> getCapabilities() throws CCSGeneralException, CCSAuthenticationException {
		PropEnum[] props = { PropEnum.userCapabilities };
		
		HashSet<String> capabilities = new HashSet<String>();
		BaseClass[] object = queryCM("~~", props); //$NON-NLS-1$
		
		if(object == null || object.length < 1) {			
			throw new CCSGeneralException("GET_PROMPTSESSION",404); //$NON-NLS-1$
		}
	
		UserCapabilityEnum[] caps = ((Session)object[0]).getUserCapabilities().getValue();
		
		for(UserCapabilityEnum cap : caps) {
			capabilities.add(cap.getValue());
		}

		return capabilities;
	}

	private TDS getTestTDS() {
		TDS tds = null;
		// need this so we can test with stub data!
		try {
			tds = (TDS) Class.forName("com.ibm.cognos.ccs.internal.component.cache.TDSStub") //$NON-NLS-1$
					.getDeclaredConstructor(boolean.class).newInstance(false);			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return tds;
	}

	public static class CheckReportTypeResult extends Utilities.Quadruplet<Class<? extends BaseClass>, String, String, String>
	{
		public CheckReportTypeResult(Class<? extends BaseClass> found, String ppGateway, String serverGroup, String searchpath)
		{
			super(found, ppGateway, serverGroup, searchpath);
		}

		public Class<? extends BaseClass> getBaseClass() { return child1; }
		public String getPPGateway() { return child2; }
		public String getRoutingSG() { return child3; }
		public String getSearchPath() { return child4; }
	}

}
