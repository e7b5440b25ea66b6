package com.norbevia.ccs.service.command;

import com.norbevia.ccs.content.PromptValue;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.filter.ContextFilter;
import com.norbevia.ccs.filter.Filter;
import com.norbevia.ccs.formats.CCSFormatter;
import com.norbevia.ccs.formats.FormatLoader;
import com.norbevia.ccs.formats.dashboardimage.DashboardImageHandler;
import com.norbevia.ccs.formats.image.ImageHandler;
import com.norbevia.ccs.service.CCSDataResult;
import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.service.ManagedAttachment;
import com.norbevia.ccs.service.SoapParms;
import com.norbevia.ccs.transports.XMLTransport;
import com.norbevia.ccs.utility.RandomGUID;
import com.norbevia.ccs.utility.RandomNumber;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import java.util.ArrayList;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * ReportOutputCommand provides the implementation for the
 * 'get report data output' command.  This command reads
 * the request data & options, sets up the conversation with the
 * provider to request the report execution, and once the report
 * data is available, pushes it from the provider into the
 * CCSDataResult for return to the client.
 */
public class ReportOutputCommand extends AAsyncCommand 
{
  // constants

  private static final String PARAM_INLINE_STYLES = "inlineStyles";
  private static final String PARAM_CSS_SUFFIX = "cssSuffix";
  private static final String PARAM_VAL_HTMLFRAGMENT = "HTMLFragment";
  private static final String PARAM_VAL_HTML = "HTML";
  private static final String PARAM_VAL_CSV = "CSV";

  private static final String SIMPLE_FMT = "Simple";
  
  // temp request data elements
  protected String m_versionType;
  protected String m_versionName;
  protected String m_versionPath;
  protected String m_burstKey;
  protected String m_burstID;
  CCSFormatter m_formatter;
  protected PromptValue m_promptValues[];
  protected boolean m_isPaged;
  /**
   * Defaults to true; request parsing only ever sets it to false.
   */
  protected boolean m_showPrompts = true;
  protected Filter m_Filters[];
  protected int m_rowLimit;
  protected boolean m_saveOutput;
  protected int m_width;
  protected int m_height;
  String m_fmt;
  protected boolean m_annotations;
  protected boolean m_drillThroughUrls;
  protected boolean m_drillUrls;
  protected boolean m_includeLayout = false;
  protected boolean m_excludePage = false;
  protected boolean m_includePageBreaks = false;
  
  private boolean m_embedImages = false;
  private boolean m_useRelativeURL = false;
  private boolean m_useGatewayURI = false;
  /**
   * Stored in the conversation only when non-empty.
   */
  private String m_viewerStateData = "";
  private boolean m_inlineCssStyles = true;
  private String m_cssSuffix = "";
  /**
   * Starts the report for a REST request and stores the request options
   * in the conversation for the later output request.
   * 
   * @return Conversation - Conversation container for the data.
   * @exception CCSGeneralException
   * @exception CCSAuthenticationException
   * @exception CCSPromptException
   */
  @Override
  protected Conversation doRESTAsync(
    BIBusEnvelope busEnv,
    MessageContext msgContext)
  throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
  {
	// Rules for the level: a path without "/rds/output" and a format other than exactly "Simple"
	// (case-sensitive) gives C10_3 for V3, C8_4_1 when no layout is asked for, else C10_1. Simple
	// output gives C8_4_OEM, and V3 is rejected with a 400.
	String pathInfo = (String)msgContext.getProperty("path_info");
	Constants.Compatibility compatibility = Constants.Compatibility.C10_1;
	if ( (pathInfo.indexOf("/rds/output") == -1) && (!SIMPLE_FMT.equals(m_fmt)) ) {	//Not using the new Simple Output 
	 	if ( getSession().getRequestVersion() == Constants.RequestVersion.V3) {
	 		compatibility = Constants.Compatibility.C10_3;
	 	} else if (!m_includeLayout) {
	 		compatibility = Constants.Compatibility.C8_4_1;
	 	}
	} else {				//Using the new Simple Output via RDS or /content/data
		if ( getSession().getRequestVersion() == Constants.RequestVersion.V3) {
	 		throw new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", 400);
		} else {
	 		compatibility = Constants.Compatibility.C8_4_OEM;
		}
	}
	// Set on the provider before startReport, so the provider already holds the level when
	// beginRetrieveData runs. This path sets it even for C10_3.
	m_provider.setDowngrade(compatibility);
		
    // do common code used by output and preview operations
    Conversation conv = startReport();
    conv.setProperty("pathInfo",pathInfo);
    // input related properties for the formatter, filters, and
    //extract and place the filter selection info for later return to the formatter
    String selectionString = busEnv.getFormValue("selection");
    // Both the parsed filters and the raw selection string are kept; doAsyncRESTOutput rebuilds
    // the filters from "filter" or, when present, "xpath".
    conv.setProperty("filters",m_Filters);
    conv.setProperty("filter",selectionString);
    
    conv.setProperty("format",m_fmt);

	if (PARAM_VAL_HTMLFRAGMENT.equalsIgnoreCase(m_fmt)){
		conv.setProperty("inlineStyles", m_inlineCssStyles);
	} else if ( PARAM_VAL_CSV.equalsIgnoreCase(m_fmt) ){
		conv.setProperty("PROVIDER_OUTPUT_FORMAT",PARAM_VAL_CSV);	
	}
	if (PARAM_VAL_HTMLFRAGMENT.equalsIgnoreCase(m_fmt) || PARAM_VAL_HTML.equalsIgnoreCase(m_fmt)){
		conv.setProperty("cssSuffix",m_cssSuffix);
	}
    conv.setProperty("annotations", new Boolean(m_annotations));
    conv.setProperty("drillurls", new Boolean(m_drillUrls));
    conv.setProperty("drillthroughurls",new Boolean(m_drillThroughUrls));
    // Must always be set; the output step unboxes it with intValue.
    conv.setProperty("rowLimit",new Integer(m_rowLimit));

    // store xpath for later use; when present it takes precedence over the selection string.
    conv.setProperty("xpath", busEnv.getFormValue("xpath"));

    // Must always be set: doAsyncRESTOutput and createResponse call equals on it without a null
    // check.
    conv.setProperty("saveOutput",new Boolean(m_saveOutput));

    // this is the size of the image, in the case of image output
    conv.setProperty("width", new Integer(m_width));
    conv.setProperty("height", new Integer(m_height));
    conv.setProperty("excludePage", m_excludePage);
    conv.setProperty("includePageBreaks",new Boolean(m_includePageBreaks));

	if (Utilities.isNullOrEmpty(m_viewerStateData) == false) {
	  	conv.setProperty("viewerStateData", m_viewerStateData);
	}

	//Check whether embed or format images as files
	conv.embedImagesUpdate(m_embedImages, getSession(), msgContext);
	
	// Left unset for C10_3; doAsyncRESTOutput applies a downgrade to the result only when this
	// property is present.
	if (compatibility != Constants.Compatibility.C10_3)
	{
		conv.setProperty("downgrade",compatibility);
	}
	//Get relativeURL option
	conv.setProperty("GENERATE_RELATIVE_URL", m_useRelativeURL); 
	conv.setProperty("useGatewayURI", m_useGatewayURI); 
	
	conv.setProperty("cssSuffix",m_cssSuffix);

    return conv;

  }

  /**
   * Extracts the common REST options and whether paging is required.
   */
  @Override
  protected void extractRESTOptions(BIBusEnvelope busEnv)
  throws CCSGeneralException
  {
    extractCommonOptions(busEnv);
    // check to see if paging is required.
    String paging = busEnv.getFormValue("paged");
    // Only "true" in any case or "1" turn paging on; other values leave the flag as it was.
    if( paging != null && ( paging.equalsIgnoreCase("true") || paging.equals("1")) )
    {
      m_isPaged = true;
    }
  }

  protected void extractCommonOptions(BIBusEnvelope busEnv)
  throws CCSGeneralException
  {
    // first pull out the report details.
    m_versionType = busEnv.getFormValue("version");
    m_versionName = busEnv.getFormValue("versionID");
    m_versionPath = busEnv.getFormValue("versionPath");

    // persists all the data for the entire run
    m_saveOutput=false;
    if(busEnv.getFormValue("saveOutput") != null)
    {
      m_saveOutput=Utilities.parseXMLBoolean( busEnv.getFormValue("saveOutput"));
    }

    // get the local image report size
    String width = busEnv.getFormValue("width");
    String height = busEnv.getFormValue("height");
    // A non-numeric width or height throws NumberFormatException from parseInt.
    if(width != null)
    {
      m_width=Integer.parseInt(width);
    }
    if(height != null)
    {
      m_height=Integer.parseInt(height);
    }

    // what format are we to use?
    m_fmt = busEnv.getFormValue("fmt");
    // Inline styles are read only for HTMLFragment and default to true when missing.
    if (PARAM_VAL_HTMLFRAGMENT.equalsIgnoreCase(m_fmt))
	{
		String inlineStyles = busEnv.getFormValue(PARAM_INLINE_STYLES);
		m_inlineCssStyles = Utilities.parseOptionalXMLBoolean(inlineStyles, true);
	}

	// The CSS suffix applies only to HTML and HTMLFragment output.
	if (PARAM_VAL_HTMLFRAGMENT.equalsIgnoreCase(m_fmt) || PARAM_VAL_HTML.equalsIgnoreCase(m_fmt))
	{
		setSuffix(busEnv);
	}

    // check to see that the annotations will be included
    m_annotations = false;
    if(busEnv.getFormValue("annot") != null)
    {
      m_annotations=Utilities.parseXMLBoolean( busEnv.getFormValue("annot"));
    }

    // check to see that the url should be enabled in the report.
    m_drillUrls = false;
    if(busEnv.getFormValue("drillurls") != null)
    {
      m_drillUrls=Utilities.parseXMLBoolean( busEnv.getFormValue("drillurls"));
    }

    // check to see that the drillthrough url should be enabled.
    m_drillThroughUrls = false;
    if(busEnv.getFormValue("drillthroughurls") != null)
    {
      m_drillThroughUrls=Utilities.parseXMLBoolean( busEnv.getFormValue("drillthroughurls"));
    }
    // extract burst data, if applicable
    m_burstID = busEnv.getFormValue("burstID");
    m_burstKey = busEnv.getFormValue("burstKey");

    // gather any prompt parms, if present
    Element promptElement = null;
    String xmlData = busEnv.getFormValue("xmlData");
    // Without xmlData an empty promptAnswers root is made, so the simplified parameters below
    // always have an element to fill.
    if( null != xmlData ){
      promptElement = extractXMLFormData(xmlData).getRootElement();
    }else
    {
      promptElement = DocumentHelper.createElement("promptAnswers");
    }

    // the following method will only look for friendly parms if xml parms not present
    Utilities.processSimplifiedRESTParameters( busEnv, promptElement );
    // promptElement is the root element of the xml prompt answers
    m_promptValues = SoapParms.getPromptParms(promptElement,"promptValues",
                                              true); // actually permit a null

    // check for any filters
    String filterString = busEnv.getFormValue("selection");
    String xpath = busEnv.getFormValue("xpath");


    // An xpath replaces any selection string.
    if (xpath != null)
      filterString = buildXPathFilter(xpath);

    // With neither a selection nor an xpath, the filters are left unchanged.
    if (filterString != null)
    {
      m_Filters = extractFilters(filterString);
    }

    // check on the row limits used for crosstabs and lists
    String rowLimit = busEnv.getFormValue("rowLimit");
    if(rowLimit != null)
    {
      // A non-numeric row limit is rejected with 400.
      try
      {
        m_rowLimit=Integer.parseInt(rowLimit);
      }
      catch (NumberFormatException e)
      {
        throw new CCSGeneralException("REQUEST_ERROR", 400);
      }
    }
    

    String showPrompts = busEnv.getFormValue("prompt");
    // Only "false" in any case or "0" hide prompts; nothing in this class sets the flag back to
    // true.
    if (showPrompts != null && ( showPrompts.equalsIgnoreCase("false") || showPrompts.equals("0") ) )
    {
      m_showPrompts = false;
    }
    // Is relative URL enabled?
    String reqUrlVal = busEnv.getFormValue("useRelativeURL");
    // "y", "yes" and "1" count as true; anything else goes through Boolean.parseBoolean, so "on"
    // gives false. Empty or missing keeps the default.
    if (!Utilities.isNullOrEmpty(reqUrlVal)) {
    	if ( reqUrlVal.equalsIgnoreCase("y") ||
         	 reqUrlVal.equalsIgnoreCase("yes") || 
             reqUrlVal.equals("1") ) {
             reqUrlVal = "true";
         }
         m_useRelativeURL = Boolean.parseBoolean(reqUrlVal);
    }
    
    // Is gateway URI(s) enabled?
    String gatewayVal = busEnv.getFormValue("useGatewayURI");
    // Same rules as useRelativeURL.
    if (!Utilities.isNullOrEmpty(gatewayVal)) {
    	if ( gatewayVal.equalsIgnoreCase("y") ||
    		 gatewayVal.equalsIgnoreCase("yes") ||
    		 gatewayVal.equals("1") ) {
    		gatewayVal = "true";
    	}
    	m_useGatewayURI = Boolean.parseBoolean(gatewayVal);
    }
    
    // Is there any viewer state data provided?
    String viewerStateVal = busEnv.getFormValue("viewerStateData");
    if (Utilities.isNullOrEmpty(viewerStateVal) == false) {
    	m_viewerStateData = viewerStateVal;
    }

    m_excludePage=Utilities.parseOptionalXMLBoolean(busEnv.getFormValue("excludePage"), false);
    String includePageBrk = busEnv.getFormValue("includePageBreaks");
    // Only "true" in any case or "1" turn page breaks on; other values leave the flag as it was.
    if (includePageBrk != null) {
  	  if (includePageBrk.equalsIgnoreCase("true") || includePageBrk.equals("1")) {
  		  m_includePageBreaks = true;
  	  }
    }
    
    String includeLayout = busEnv.getFormValue("includeLayout");
    // Empty or missing keeps the current value; without layout a non-V3 request is downgraded to
    // C8_4_1.
    if ( (!Utilities.isNullOrEmpty(includeLayout)) ) {
    	m_includeLayout = Utilities.parseXMLBoolean(includeLayout);
    }

    // embed images?
    String embedImages = busEnv.getFormValue("embedImages");
    if ( (!Utilities.isNullOrEmpty(embedImages)) ) {
    	m_embedImages = Utilities.parseXMLBoolean(embedImages);
    }
    
  }


  /**
   * doRestSync is called when a simple restful api request returns the entire output
   * in one response.
   */

  @Override
  protected void doRestSync(MessageContext msgContext)
  throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
  {

    // No startReport here; the conversation is built straight from the bus header and the report
    // runs in retrieveDataContent.
    Conversation conv = new Conversation(m_provider.getBiBusHeader());
		
	conv.setProperty("filters",m_Filters);

    conv.setProperty("includePageBreaks",new Boolean(m_includePageBreaks));
    if (Utilities.isNullOrEmpty(m_viewerStateData) == false) {
        conv.setProperty("viewerStateData", m_viewerStateData);
    }
	if (PARAM_VAL_HTMLFRAGMENT.equalsIgnoreCase(m_fmt)){
		conv.setProperty("inlineStyles", m_inlineCssStyles);
	} else if ( PARAM_VAL_CSV.equalsIgnoreCase(m_fmt) ){
		conv.setProperty("PROVIDER_OUTPUT_FORMAT",PARAM_VAL_CSV);	
	}
	if (PARAM_VAL_HTMLFRAGMENT.equalsIgnoreCase(m_fmt) || PARAM_VAL_HTML.equalsIgnoreCase(m_fmt)){
		conv.setProperty("cssSuffix",m_cssSuffix);
	}

    conv.setProperty("rowLimit",new Integer(m_rowLimit));
    // The provider returns the conversation to use from here on, so every property set after this
    // line lands on the returned object; the properties set above are handed in with it.
    conv = m_provider.retrieveDataContent(m_versionType,
                                          m_versionPath,
                                          m_versionName,
                                          m_burstKey,
                                          m_burstID,
                                          m_promptValues,
                                          m_isPaged,
                                          m_showPrompts,
                                          conv,
			                              m_useRelativeURL,
			                              m_useGatewayURI,
                                          m_saveOutput);
    try {
    conv.setProperty("saveOutput",new Boolean(m_saveOutput));

    conv.setProperty("width", new Integer(m_width));
    conv.setProperty("height", new Integer(m_height));

    // saveOutput is stored just above, so the equals check cannot meet a null.
    if(conv.getProperty("saveOutput").equals(Boolean.TRUE) )
    {
      m_provider.saveDataContent(conv);
    }

    // input related properties for the formatter, filters, and

    //Save path info from Url
    String pathInfo = (String)msgContext.getProperty("path_info");
	// In this synchronous path the level is worked out only after the report has been retrieved
	// and, if asked, saved, and it is never passed to the provider; it is only applied to the
	// result below.
	Constants.Compatibility compatibility = Constants.Compatibility.C10_1;
	if ( (pathInfo.indexOf("/rds/output") == -1) && (!SIMPLE_FMT.equals(m_fmt)) ) {	//Not using the new Simple Output 
	 	if ( getSession().getRequestVersion() == Constants.RequestVersion.V3) {
	 		compatibility = Constants.Compatibility.C10_3;
	 	} else if (!m_includeLayout) {
	 		compatibility = Constants.Compatibility.C8_4_1;
	 	}
	} else {				//Using the new Simple Output via RDS or /content/data
		if ( getSession().getRequestVersion() == Constants.RequestVersion.V3) {
	 		throw new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", 400);
		} else {
	 		compatibility = Constants.Compatibility.C8_4_OEM;
		}
	}
	
	conv.setProperty("pathInfo",pathInfo);
    
    conv.setProperty("annotations", new Boolean(m_annotations));
    conv.setProperty("drillurls", new Boolean(m_drillUrls));
    conv.setProperty("drillthroughurls",new Boolean(m_drillThroughUrls));
	
	//Check whether embed or format images as files
	conv.embedImagesUpdate(m_embedImages, getSession(), msgContext);
	
  //Check useRelativeURL options
	conv.setProperty("GENERATE_RELATIVE_URL", m_useRelativeURL); 
	conv.setProperty("useGatewayURI", m_useGatewayURI); 
	
    FormatLoader formatLoader = new FormatLoader();
    CCSFormatter formatter =
            formatLoader.getFormatter(m_fmt,m_provider);

    if( null != formatter  )
    {
		if (PARAM_VAL_HTMLFRAGMENT.equalsIgnoreCase(m_fmt) || PARAM_VAL_HTML.equalsIgnoreCase(m_fmt)){
			formatter.setCssSuffix(m_cssSuffix);
		}

        formatter.setWebcontentRoot(m_session.getWebcontentRoot());
        formatter.setGatewayURI(m_session.getGatewayURL(m_useRelativeURL, m_useGatewayURI));
        formatter.setConversation(conv);
        CCSFormatter preProc = formatter.getPreProcessor();
        if (preProc != null)
        {
            preProc.setConversation(conv); // preprocessor shares conversation with formatter
        }
        if(formatter instanceof ImageHandler || formatter instanceof DashboardImageHandler )
        {
            // Image formatters need the session cookies in the conversation to fetch the image.
            conv.setProperty("cookies", getSession().getCookies());  //necessary for request for image
        }
		//Add update for content Language
		formatter.setRequestVersion(getSession().getRequestVersion());
		formatter.setProductLocale(getSession().getUserJavaLocale());
		//Set AccessibilityFeatures enabled flag
		formatter.setIsAccessibilityFeaturesEnabled(getSession().getIsAccessibilityFeaturesEnabled());
    }


    if (m_Filters != null && m_Filters.length > 0 && m_Filters[0] instanceof ContextFilter)
      ((ContextFilter)m_Filters[0]).setConverstion(conv, m_session.getConnect());
    CCSDataResult res =
          new CCSDataResult(m_session.getTransport(),
                            m_provider,
                            m_Filters,                           // pre computed filter properties
                            m_rowLimit,                          // pre computed row limit
                            formatter,
                            getAppenderList(conv));

	// CSV sets a plain-text content type, but when a formatter exists the content type set below
	// replaces it.
	if ( PARAM_VAL_CSV.equalsIgnoreCase(m_fmt) ){
		handleCSV(res);
		((XMLTransport)m_session.getTransport()).setContentType("text/plain; charset=utf-8");
	}

	if (compatibility != Constants.Compatibility.C10_3)
	{
		res.setDowngrade(compatibility);
	}
	
    // apply properties to the result object so that the filters may be sent back to the formatter
    setUpgradeForSavedOutput(res, conv);
    res.setConversation(m_session.getConnect(),conv);
    // Width and height come back from the conversation as Integer objects and may be passed on as
    // stored.
    if( formatter != null )
    {
      String contentType = formatLoader.getContentType(m_fmt);
      Integer width = (Integer)conv.getProperty("width");
      Integer height = (Integer)conv.getProperty("height");
      formatter.setWidth(width);
      formatter.setHeight(height);
      ((XMLTransport)m_session.getTransport()).setContentType(contentType);
    }
    m_session.getResponder().setData(res);
    } finally {
    // Released after the result has been handed to the responder, or when producing it fails.
    m_provider.releaseConversation(conv);
    }
    
  }

  /**
   * Marks the result for an upgrade to 10.3 when the provider noted versioned output
   * in the conversation and a V3 request was made.
   * @param res  -- The result that is initialized with the response type
   * @param conv -- The conversation where we should check if the provider has noted the saved output. 
   */
  private void setUpgradeForSavedOutput(CCSDataResult res,
      Conversation conv) {
    // Compared with the String "true"; a Boolean stored under "versioned" would not match and no
    // upgrade would be set.
    String savedOutput = (String)conv.getProperty("versioned");
    if( "true".equals(savedOutput) && getSession().getRequestVersion() == Constants.RequestVersion.V3) {
      res.setUpgrade(Constants.Compatibility.C10_3);     
    }
  }

  /**
   * startReport is used to do operations related to both the output
   * and preview services.  It creates the conversation suitable for
   * proceeding with the report processing activities.
   * @return Conversation - A conversation instance ready to receive/produce data from/to the tier.
   */
  protected Conversation startReport() throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
  {

    // Passing null lets the provider create the conversation; "operation" is then tagged as
    // output.
    Conversation conv = m_provider.beginRetrieveData(m_versionType,
                                          m_versionPath,
                                          m_versionName,
                                          m_burstKey,
                                          m_burstID,
                                          m_promptValues,
                                          m_isPaged,
                                          m_showPrompts,
                                          null,
                                          m_saveOutput);

    conv.setProperty("operation","output");
    return conv;
  }

  /**
   * doAsyncRESTOutput is called to finish a report request
   * with the report output being sent back immediately
   */
  @Override
  protected void doAsyncRESTOutput(Conversation conv, MessageContext msgContext)
  throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
  {
	// The flags stored when the report started override this instance's fields, and are written
	// back so the property is present afterwards. toString then parseBoolean accepts a stored
	// Boolean or String.
	if (conv.getProperty("GENERATE_RELATIVE_URL") != null) {
		m_useRelativeURL = Boolean.parseBoolean(conv.getProperty("GENERATE_RELATIVE_URL").toString());
	}
	conv.setProperty("GENERATE_RELATIVE_URL", m_useRelativeURL); 
	
	if (conv.getProperty("useGatewayURI") != null) {
		m_useGatewayURI = Boolean.parseBoolean(conv.getProperty("useGatewayURI").toString());
	}
	conv.setProperty("useGatewayURI", m_useGatewayURI); 
	
    m_provider.retrieveDataOutput(conv);

    // Relies on doRESTAsync having stored saveOutput; a missing property throws here.
    if(conv.getProperty("saveOutput").equals(Boolean.TRUE) )
    {
      m_provider.saveDataContent(conv);
    }

    // input related properties for the formatter, filters, and

    FormatLoader formatLoader = new FormatLoader();
    String formatType = (String)conv.getProperty("format");
    CCSFormatter formatter = formatLoader.getFormatter(formatType, m_provider);

    if( null != formatter )
    {
	  if (PARAM_VAL_HTMLFRAGMENT.equalsIgnoreCase(formatType) || PARAM_VAL_HTML.equalsIgnoreCase(formatType)){
	    formatter.setCssSuffix((String)conv.getProperty("cssSuffix"));
		}
      formatter.setWebcontentRoot(m_session.getWebcontentRoot());
      // have the report formatter use the same conversation as the report
      // generator--so that the logging will
      // be grouped together. Any other objects necessary to the execution
      // of the current task should be obtained from the conversation.
      formatter.setConversation(conv);
      CCSFormatter preProc = formatter.getPreProcessor();
      if (preProc != null)
      {
        preProc.setConversation(conv); // preprocesor shares conversation with formatter
      }
      if(formatter instanceof ImageHandler || formatter instanceof DashboardImageHandler )
      {
        conv.setProperty("cookies", getSession().getCookies());  //necessary for request for image
      }
      //Add update for content Language
      formatter.setRequestVersion(getSession().getRequestVersion());
      formatter.setProductLocale(getSession().getUserJavaLocale());
      //Set AccessibilityFeatures enabled flag
      formatter.setIsAccessibilityFeaturesEnabled(getSession().getIsAccessibilityFeaturesEnabled());
    }

    String filterString = (String)conv.getProperty("filter");
    String xpath = (String)conv.getProperty("xpath");

    // An xpath wins over the selection string, as when the request was first parsed.
    if (xpath != null)
      filterString = buildXPathFilter(xpath);

    // below we will reset the values, since the filter extraction is no longer done in the polling
    //requests.
    if (filterString != null)
    {
      // With neither value stored, the filters keep whatever this instance already holds.
      m_Filters = extractFilters(filterString);
    }
    if (m_Filters != null && m_Filters.length > 0 && m_Filters[0] instanceof ContextFilter)
      ((ContextFilter)m_Filters[0]).setConverstion(conv, m_session.getConnect());

    // Unboxed, so rowLimit must have been stored when the report started.
    Integer rowLimit = (Integer)conv.getProperty("rowLimit");
    CCSDataResult res =
          new CCSDataResult(m_session.getTransport(),
                            m_provider,
                            m_Filters,          
                            rowLimit.intValue(), 
                            formatter,
                            getAppenderList(conv));
	if ( PARAM_VAL_CSV.equalsIgnoreCase(formatType) ){
		handleCSV(res);			
		((XMLTransport)m_session.getTransport()).setContentType("text/plain; charset=utf-8");
	}

    // apply properties to the result object so that the filters may be sent back
    // to the formatter
    res.setSecondaryCommands((ArrayList)conv.getProperty("SECONDARY_COMMANDS"));
    
    Constants.Compatibility downgrade = (Constants.Compatibility) conv.getProperty("downgrade");
    if (downgrade != null) {
    	res.setDowngrade(downgrade);
    }
    setUpgradeForSavedOutput(res, conv);
    res.setConversation(m_session.getConnect(),conv);
    if(formatter != null)
    {
      Integer width = (Integer)conv.getProperty("width");
      Integer height = (Integer)conv.getProperty("height");
      formatter.setWidth(width);
      formatter.setHeight(height);
      // Set after the URL flags were restored from the conversation, so the gateway URI follows
      // the original request.
      formatter.setWebcontentRoot(m_session.getWebcontentRoot());
      formatter.setGatewayURI(m_session.getGatewayURL(m_useRelativeURL, m_useGatewayURI));
      ((XMLTransport)m_session.getTransport()).setContentType(formatLoader.getContentType((String)conv.getProperty("format")));
    }

    // send the buffer
    m_session.getResponder().setData(res);
  }

  @Override
  public void performSoapAction(Element parent, MessageContext msgContext)
  {

    try
    {
      extractSOAPParms(parent);

      // The provider can only be looked up after extractSOAPParms has read the source ID.
      m_provider = m_session.getProviderFromID(m_sourceID);
      Element response =
          DocumentHelper.createElement(new QName("GetOutputResponse",
                                                       m_session.getResponseNamespace()));

      CCSDataResult res = processRequest(parent, response);
      m_session.setSOAPResponse(response, res);
    }
    catch (CCSException e)
    {
      // Any CCSException from parsing or processing goes to the session's SOAP error handler
      // instead of a response.
      m_session.handleSOAPCCSException(msgContext, e);
    }

  }

  protected void extractSOAPParms(Element req)
  throws CCSGeneralException
  {
    extractCommonParms(req);
    String isPaged = SoapParms.getStringParm(req, "paged", null, true);
    // Only "true" in any case or "1" turn paging on.
    if( isPaged != null && ( isPaged.equalsIgnoreCase("true") || isPaged.equals("1")) )
    {
      m_isPaged = true;
    }
    m_includeLayout= SoapParms.getBooleanParm(req, "includeLayout", false, true);
  }

  protected void extractCommonParms(Element req)
  throws CCSGeneralException
  {
    m_sourceID = SoapParms.extractSourceID(req);

    // check for any filters...
    m_Filters = SoapParms.getFilterParm(req,"filters", true);

    m_promptValues = SoapParms.getPromptParms(req,"promptValues", true);
    m_versionType = SoapParms.getContainedStringParm(req,"version","versionType",null, true);
    m_versionName = SoapParms.getContainedStringParm(req,"version","versionName",null, true);
    m_versionPath = SoapParms.getContainedStringParm(req,"version","searchPath",null, true);

    m_burstKey = SoapParms.getContainedStringParm(req,"burstInfo","burstKey",null,true);
    m_burstID = SoapParms.getContainedStringParm(req,"burstInfo","burstId",null,true);
    // Values are bounded to 0 through Integer.MAX_VALUE; a missing value comes back as
    // Integer.MIN_VALUE and is set to 0 below.
    m_rowLimit = SoapParms.getIntParm(req,"rowLimit",0,Integer.MAX_VALUE,true);
    m_width = SoapParms.getIntParm(req,"width",0,Integer.MAX_VALUE,true);
    m_height = SoapParms.getIntParm(req,"height",0,Integer.MAX_VALUE,true);
    m_fmt = SoapParms.getStringParm(req,"format", true);
    // Read whatever the format, defaulting to true; it is only stored in the conversation for
    // HTMLFragment.
    m_inlineCssStyles = SoapParms.getBooleanParm(req, "inlineStyles", true, true);

	if (PARAM_VAL_HTMLFRAGMENT.equalsIgnoreCase(m_fmt) || PARAM_VAL_HTML.equalsIgnoreCase(m_fmt)){
		setSuffix(req);
	}
	
    m_saveOutput=SoapParms.getBooleanParm(req,"saveOutput", false, true);

    //if the value is Integer.MIN_VALUE then the value is not present
    //and is treated as 0.
    if (Integer.MIN_VALUE == m_rowLimit)
        m_rowLimit = 0;
    if (Integer.MIN_VALUE == m_width)
        m_width = 0;
    if (Integer.MIN_VALUE == m_height)
        m_height = 0;
    String showPrompts = SoapParms.getStringParm(req,"prompt",null,true);
    if (showPrompts != null && ( showPrompts.equalsIgnoreCase("false") || showPrompts.equals("0") ) )
    {
      m_showPrompts = false;
    }
    m_excludePage=SoapParms.getBooleanParm(req,"excludePage", false, true);
    m_includePageBreaks = SoapParms.getBooleanParm(req,"includePageBreaks", false, true);
    m_useRelativeURL = SoapParms.getBooleanParm(req, "useRelativeURL", false, true);
    m_useGatewayURI = SoapParms.getBooleanParm(req, "useGatewayURI", false, true);
	m_viewerStateData = SoapParms.getStringParm(req,"viewerStateData",true);
    //check if need to embed images in report
    m_embedImages = SoapParms.getBooleanParm(req,"embedImages", false, true);
  }


  protected CCSDataResult processRequest(Element req, Element response)
          throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
  {
	Constants.Compatibility compatibility = Constants.Compatibility.C10_1;
	// A GetReportContentRequest element plays the role that "/rds/output" plays for REST and
	// selects simple output.
	if ( !req.getName().equals("GetReportContentRequest") && (!SIMPLE_FMT.equals(m_fmt)) ) {	//Not using the new Simple Output 
	 	if ( getSession().getRequestVersion() == Constants.RequestVersion.V3) {
	 		compatibility = Constants.Compatibility.C10_3;
	 	} else if (!m_includeLayout) {
	 		compatibility = Constants.Compatibility.C8_4_1;
	 	}
	} else {				//Using the new Simple Output via SOAP
		if ( getSession().getRequestVersion() == Constants.RequestVersion.V3) {
	 		throw new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", 400);
		} else {
	 		compatibility = Constants.Compatibility.C8_4_OEM;
		}
	}
	
	// Unlike doRESTAsync, the provider is given a level only when it is not C10_3, again before
	// startReport.
	if (compatibility != Constants.Compatibility.C10_3)
	{
		m_provider.setDowngrade(compatibility);
	}
    Conversation conv = startReport();

	if (compatibility != Constants.Compatibility.C10_3)
	{
		conv.setProperty("downgrade",compatibility);
	}
    // input related properties for the formatter, filters, and
    //extract and place the filter selection info for later return to the formatter
    conv.setProperty("filters",m_Filters);

    conv.setProperty("format",m_fmt);

	if ( PARAM_VAL_HTMLFRAGMENT.equalsIgnoreCase(m_fmt)){
		conv.setProperty("inlineStyles", m_inlineCssStyles);
	} else if ( PARAM_VAL_CSV.equalsIgnoreCase(m_fmt) ){
		conv.setProperty("PROVIDER_OUTPUT_FORMAT",PARAM_VAL_CSV);	
	}
	if (PARAM_VAL_HTMLFRAGMENT.equalsIgnoreCase(m_fmt) || PARAM_VAL_HTML.equalsIgnoreCase(m_fmt)){
		conv.setProperty("cssSuffix",m_cssSuffix);
	}
    conv.setProperty("command",this.getClass().getName());
    conv.setProperty("saveOutput",new Boolean(m_saveOutput));
    conv.setProperty("width", new Integer(m_width));
    conv.setProperty("height", new Integer(m_height));
    conv.setProperty("rowLimit",new Integer(m_rowLimit));
    conv.setProperty("excludePage", m_excludePage);
    conv.setProperty("includePageBreaks",new Boolean(m_includePageBreaks));
    conv.setProperty("GENERATE_RELATIVE_URL", m_useRelativeURL); 
    conv.setProperty("useGatewayURI", m_useGatewayURI); 

	if (Utilities.isNullOrEmpty(m_viewerStateData) == false) {
		conv.setProperty("viewerStateData", m_viewerStateData);
	}

	//Check whether embed or format images as files
	conv.embedImagesUpdate(m_embedImages,  getSession(), null);

    CCSDataResult res = createResponse(response, conv,  null);
    ArrayList  cmds = (ArrayList)conv.getProperty("SECONDARY_COMMANDS");
    // Secondary commands are set only when the provider stored some.
    if ( cmds != null )
    	res.setSecondaryCommands(cmds);

    return res;
  }



  @Override
  protected CCSDataResult createResponse(Element outer, Conversation conv, String reportPath)

  throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
  {
    String stat = (String)conv.getProperty("status");
    // Both flags default to false when the conversation does not hold them.
    m_useRelativeURL = Utilities.parseOptionalObjectBoolean(conv.getProperty("GENERATE_RELATIVE_URL"), false);
    m_useGatewayURI = Utilities.parseOptionalObjectBoolean(conv.getProperty("useGatewayURI"), false);
    // The session element is always added first; only a "complete" status adds output.
    outer.add(generateSession(conv,reportPath));
    CCSDataResult res = null;

    // Any other status returns null with only the session element in the response.
    if ("complete".equals(stat))
    {
      Constants.Compatibility downgrade = (Constants.Compatibility)conv.getProperty("downgrade");

      // Element choice: a formatter or any named format gives FormatOutput; no format with a
      // C8_4_OEM downgrade gives ContentOutput; otherwise LDXOutput.
      Element output = outer.addElement(
        new QName("output", m_session.getResponseNamespace()));

	  // See if there is a formatter in here matching this format.
      Element formatstuff =  null;
	  String formatType = (String)conv.getProperty("format");
      m_formatter = m_session.getFormatLoader().getFormatter(formatType, m_provider);
      if(m_formatter != null)
      {
         if (PARAM_VAL_HTMLFRAGMENT.equalsIgnoreCase(formatType) || PARAM_VAL_HTML.equalsIgnoreCase(formatType)){
              m_formatter.setCssSuffix((String)conv.getProperty("cssSuffix"));
         }
         Integer width = (Integer)conv.getProperty("width");
         Integer height = (Integer)conv.getProperty("height");
         m_formatter.setWidth(width);
         m_formatter.setHeight(height);
         m_formatter.setWebcontentRoot(m_session.getWebcontentRoot());
         String url = m_session.getGatewayURL(m_useRelativeURL, m_useGatewayURI);
         m_formatter.setGatewayURI(url);
         // allow the preprocessor to adjust the conversation before the formatter tries anything.
		CCSFormatter preProc = m_formatter.getPreProcessor();
		if (preProc != null)
		{
			preProc.setConversation(conv);
		}
        if(m_formatter instanceof ImageHandler || m_formatter instanceof DashboardImageHandler)
        {
          // necessary for request for image
          conv.setProperty("cookies", getSession().getCookies());
        }

         formatstuff = output.addElement(
                          new QName("FormatOutput",
                          m_session.getResponseNamespace()));
        //Add update for content Language
		m_formatter.setRequestVersion(getSession().getRequestVersion());
		m_formatter.setProductLocale(getSession().getUserJavaLocale());
		//Set AccessibilityFeatures enabled flag
		m_formatter.setIsAccessibilityFeaturesEnabled(getSession().getIsAccessibilityFeaturesEnabled());
      }
      else if (formatType != null)  // if there is a 'format' that is enabled but no formatter
      { // so there should not be the ldx/ldxml element
          formatstuff = output.addElement(
                          new QName("FormatOutput",
                          m_session.getResponseNamespace()));

      }
      else if (downgrade != null && downgrade == Constants.Compatibility.C8_4_OEM){
        formatstuff = output.addElement(
                new QName("ContentOutput",m_session.getResponseNamespace()));
      }
      else
      {
          formatstuff = output.addElement(
                          new QName("LDXOutput",
                          m_session.getResponseNamespace()));
      }

      m_Filters = (com.norbevia.ccs.filter.Filter[])conv.getProperty("filters");
      if( null != m_Filters && m_Filters.length > 0 ){

        com.norbevia.ccs.filter.Filter fltr = m_Filters[0];
        // Only the first filter is checked; a context filter needs the conversation and connection
        // before retrieveDataOutput runs below.
        if (fltr.getFilterType().equals("CONTEXT_SPEC"))
        {
          ContextFilter cf = (ContextFilter)m_Filters[0];
          cf.setConverstion(conv, m_session.getConnect());
        }
      }
      // Runs after the formatter and filters are set up, so they see the data as it is produced.
      m_provider.retrieveDataOutput(conv);

      if(conv.getProperty("saveOutput").equals(Boolean.TRUE) )
      {
        m_provider.saveDataContent(conv);
      }

      Integer rowLimit = (Integer)conv.getProperty("rowLimit");

      // The marker name depends only on whether a format was named, not on whether a formatter was
      // found.
      if (null != formatType)
      {
          formatstuff.addElement("ccscdatamarker");

      }
      else
      {
        formatstuff.addElement("ccsdatamarker");
      }

      res = new CCSDataResult(m_session.getTransport(),
                                       m_provider,
                                       m_Filters,
                                       rowLimit.intValue(),
                                       m_formatter,
                                       getAppenderList(conv));

	  // Unlike the REST paths, no content type is set for CSV here.
	  if ( PARAM_VAL_CSV.equalsIgnoreCase(formatType) ){
		handleCSV(res);			
	  }
      if (downgrade != null) {
    	  res.setDowngrade(downgrade);
      }
      res.setSecondaryCommands((ArrayList)conv.getProperty("SECONDARY_COMMANDS"));

      // apply properties to the result object so that the filters may be sent back to the formatter
      setUpgradeForSavedOutput(res, conv);
      res.setConversation(m_session.getConnect(),conv);
    }

    return res;
  }

  private void setSuffix(BIBusEnvelope busEnv) {
		 String suffix = busEnv.getFormValue(PARAM_CSS_SUFFIX);
	 	 setSuffix(suffix);
  }

  private void setSuffix(Element cmdElem) throws CCSGeneralException {
		 String suffix = SoapParms.getStringParm(cmdElem, PARAM_CSS_SUFFIX, null, true);
	 	 setSuffix(suffix);
  }
  
  /**
   * A generated suffix is made first when the configuration asks for unique names; a non-empty
   * caller suffix that passes isXPathStringSafe then replaces it. Otherwise the previous value
   * stays, "" by default.
   */
  private void setSuffix(String suffix) {	
	 if (ConfigMgr.getInstance().generateUniqueCssStyleNames()){
       	m_cssSuffix = generateSuffix();
     }
	 if (!Utilities.isNullOrEmpty(suffix) && Utilities.isXPathStringSafe(suffix)) //a safe caller-provided suffix takes precedence
		  m_cssSuffix = suffix;
  }
  
  private String generateSuffix(){
		StringBuilder tempSuffix = new StringBuilder("_");
		int type = 0;
		if (type == 0) {
			// The suffix is "_" plus the number; a negative number adds one more "_", so -42 gives
			// "__42" and 42 gives "_42".
			int random = RandomNumber.getInt();
			if (random < 0) {
				tempSuffix.append("_");
				random = random*(-1);
			}
			tempSuffix.append(Integer.toString(random));
			
		} else if (type == 1) {
			long random = RandomNumber.getLong();
			if (random < 0) {
				tempSuffix.append("_");
				random = random*(-1);
			}
			tempSuffix.append(Long.toString(random));
			
		} else if (type == 2) {
			RandomGUID guid = new RandomGUID();
			tempSuffix.append(Integer.toString(guid.toString().hashCode())); //Get hash code for GUID String
		
		} else { // if no alternative provided, treat as default GUID
			RandomGUID guid = new RandomGUID();
			tempSuffix.append(guid.toString());
		}

		return tempSuffix.toString();
  }
  
  /**
   * Example: xpath "a/b" gives
   * <filters><filter>XPATH<filterType>XPATH</filterType><filterValue>a/b</filterValue></filter></filters>;
   * dom4j escapes the text when writing XML.
   */
  private String buildXPathFilter(String xpath) {
		Element filters = DocumentHelper.createElement("filters");
		Element filter = filters.addElement("filter");
		filter.addText("XPATH");
		filter.addElement("filterType").addText("XPATH");
		filter.addElement("filterValue").addText(xpath);
		return filters.asXML();
  }

  /**
   * The charset is taken from the attachment's content type only when the provider has an
   * attachment; otherwise it is left as it was.
   */
  private void handleCSV(CCSDataResult dataResult) {
		dataResult.setIsCSV();	
		ManagedAttachment attach = m_provider.getAttachment();
		if (attach != null){
			dataResult.setCharset(attach.getCharsetFromContentType());
		}
  }
}
