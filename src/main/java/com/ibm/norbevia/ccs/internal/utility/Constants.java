package com.ibm.norbevia.ccs.internal.utility;

import org.dom4j.Namespace;

/**
 * Fields of an interface are implicitly public, static and final. The String values are
 * compile-time constants inlined into the classes that use them, so changing one means recompiling
 * those classes.
 */
public interface Constants {
    /**
     * The NON-NLS markers tell Eclipse these literals are fixed identifiers, not text to
     * externalize for translation.
     */
    String SECONDARY_COMMANDS = "SECONDARY_COMMANDS"; //$NON-NLS-1$
    
    /**
     * Declaration order fixes ordinal() and compareTo(), so add new versions at the end.
     */
    public enum RequestVersion { V1, V2, V3 }
    
    String RELEASE = "RELEASE"; //$NON-NLS-1$
    String FINISH = "FINISH"; //$NON-NLS-1$
    String BACK = "BACK"; //$NON-NLS-1$
    String FORWARD = "FORWARD"; //$NON-NLS-1$
    String PREVIOUS = "PREVIOUS"; //$NON-NLS-1$
    String NEXT = "NEXT"; //$NON-NLS-1$
    String LAST = "LAST"; //$NON-NLS-1$
    String FIRST = "FIRST"; //$NON-NLS-1$
    String NS_LDX1 = "http://developer.norbevia.com/schemas/rds/contentmodel/1"; //$NON-NLS-1$
    String NS_LDX2 = "http://www.ibm.com/xmlns/prod/norbevia/layoutData/200904"; //$NON-NLS-1$
    String NS_LDX3 = "http://www.ibm.com/xmlns/prod/norbevia/layoutData/201310"; //$NON-NLS-1$
    String NS_RDS_V1 = "http://developer.norbevia.com/schemas/rds/types/1"; //$NON-NLS-1$
    String NS_RDS_V2 = "http://developer.norbevia.com/schemas/rds/types/2"; //$NON-NLS-1$
    String NS_RDS_V3 = "http://www.ibm.com/xmlns/prod/norbevia/rds/types/201310"; //$NON-NLS-1$
    
    /**
     * LDX2 and LDX3 bind the same "ldx" prefix to different URIs, so within one element scope the
     * prefix can map to only one of them.
     */
    Namespace LDX2 = new Namespace("ldx", Constants.NS_LDX2); //$NON-NLS-1$
    Namespace LDX3 = new Namespace("ldx", Constants.NS_LDX3); //$NON-NLS-1$
    String EMPTY_STRING = ""; //$NON-NLS-1$
    
    String NO_DATA_TYPE	= "NO_DATA"; //$NON-NLS-1$
    String LIMITED_DATA_TYPE = "LIMITED_DATA"; //$NON-NLS-1$
    String NAMED_VERSION_TYPE = "VERSION_NAME"; //$NON-NLS-1$
    String LATEST_TYPE = "LATEST"; //$NON-NLS-1$
    String LOND_TYPE = "LOND"; //$NON-NLS-1$
    
    String VERSION_TYPE_KEY	= "versionType"; //$NON-NLS-1$
    
    String ANSWERS_DOC_KEY = "ANSWERS_DOC"; //$NON-NLS-1$
    
    // constants for the REST API
    String REQUEST_REST_ACCEPT_VERSION_3 = "application/vnd.ibmcognos.rds-v3+xml"; //$NON-NLS-1$
    String REQUEST_REST_VERSION_NAME = "v"; //$NON-NLS-1$
    String REQUEST_REST_VERSION_V3 = "3"; //$NON-NLS-1$
    
    // constants for the SOAP API
    String REQUEST_SOAP_ACTION_V2 = "http://developer.norbevia.com/schemas/rds/2"; //$NON-NLS-1$
    String REQUEST_SOAP_ACTION_V3 = "http://www.ibm.com/xmlns/prod/norbevia/rds/201310"; //$NON-NLS-1$
    
    String VERSIONED_KEY = "versioned"; //$NON-NLS-1$
    String PROMPT_VALUES_KEY = "promptValues"; //$NON-NLS-1$
    String POWERPLAY_PDF_REQUEST_KEY = "pp_request"; //$NON-NLS-1$
    String VERSION_PATH_KEY = "versionPath"; //$NON-NLS-1$
    String VERSION_NAME_KEY = "versionName"; //$NON-NLS-1$
    String BURST_KEY_KEY = "burstKey"; //$NON-NLS-1$
    String BURST_ID_KEY = "burstID"; //$NON-NLS-1$
    String SEARCH_PATH_KEY = "searchPath"; //$NON-NLS-1$
    String INITIALIZE_KEY = "initialize"; //$NON-NLS-1$
    
    String PAGED_KEY = "PAGED_KEY"; //$NON-NLS-1$
    String DATA_MODE_KEY = "DATA_MODE_KEY"; //$NON-NLS-1$
    
    String PROMPT_KEY = "PROMPT_KEY"; //$NON-NLS-1$
    
    String STATUS_KEY = "status"; //$NON-NLS-1$
    String COMPLETE_STATUS = "complete"; //$NON-NLS-1$
    String WORKING_STATUS = "working"; //$NON-NLS-1$

    String ATTACHMENTS_KEY = "ATTACHMENTS_KEY"; //$NON-NLS-1$
    
	String USE_CCS_PROMPT_URL_KEY = "USE_CCS_PROMPT_URL"; //$NON-NLS-1$
	
	String GENERATE_RELATIVE_URL_KEY = "GENERATE_RELATIVE_URL"; //$NON-NLS-1$
    
	String USE_GATEWAY_URI_KEY = "useGatewayURI"; //$NON-NLS-1$
	
    String EMBED_IMAGES_KEY = "embedImages"; //$NON-NLS-1$
	
	String VIEWER_STATE_DATA_KEY = "viewerStateData"; //$NON-NLS-1$
	
	String INLINE_CSS_STYLES_KEY = "inlineStyles"; //$NON-NLS-1$

	String CSS_STYLE_SUFFIX = "cssSuffix"; //$NON-NLS-1$
	
	String GET_ATTACHMENT_DIRECTLY = "getAttachmentDirectly"; //$NON-NLS-1$
	
	/*
	 *  The compatibility level
	 */
	public enum Compatibility {
		/**
		 * Constants run from oldest to newest release. Reordering them changes the ordinal() and
		 * compareTo() results.
		 */
		C8_4_OEM, // 8.4.x OEM
		C8_4_1, // 8.4.x
		C10_1, // 10.1
		C10_3 // 10.3
	}
	
	/**
	 * The same ordering rule applies here as for RequestVersion.
	 */
	public enum NamespaceVersion{ 
		V1, V2, V3
	}
}
