/*
 * Produces report output through a dispatcher URL whose b_action selects either the
 * powerPlayService or the powerplayldx end point, and picks a route from the conversation's
 * PROVIDER_OUTPUT_FORMAT. With no format the LDX is fetched; CSV or XLS is one direct request; PDF
 * goes through a begin, poll and fetch sequence. That sequence keeps its state in the
 * Conversation: beginRetrieveData stores either version parameters or run parameters,
 * checkDataStatus starts the run once and then polls, and retrieveDataOutput fetches the result.
 * Each route that fetches output stores the stream in m_attachment, which getInputStreams and
 * getAttachment hand back; requests not marked pp_request go to the superclass.
 */
package com.norbevia.ccs.content;

import com.norbevia.caf.CAFLibrary;
import com.norbevia.caf.CAFLibraryException;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.service.CCSLogger;
import com.norbevia.ccs.service.Norbevia8Connector;
import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.service.ManagedAttachment;
import com.norbevia.ccs.utility.OutputFormatEnums;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.httpclient.Cookie;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;
import org.jaxen.SimpleNamespaceContext;

/**
 * Content Provider that uses the 8.x powerPlayService to produce output for
 * PowerPlay 8.x reports.
 */
public class PowerPlay8ContentProvider
    extends PowerPlayContentProvider
{
  /**
   * Result of the latest retrieval, written by retrieveDataContent on the LDX, CSV and XLS paths
   * and by retrieveDataOutput on the PDF path; getInputStreams returns it in preference to the
   * superclass streams.
   */
  ManagedAttachment m_attachment = null;
  /**
   * Query suffixes added to the powerPlayService URL: buildDataURL uses the raw XML one,
   * buildChartURL the formatted XML one, and getPowerplayOutputFormat the CSV and XLS ones.
   */
  protected static final String RAWXML_PP8_REQUEST = "&DC=Q&cnct=24&pp_xml=1&GND=1";
  protected static final String FMTXML_PP8_REQUEST = "&cnct=22&pp_xml=1";
  protected static final String FMTCSV_PP8_REQUEST = "&RA=1";
  protected static final String FMTXLS_PP8_REQUEST = "&RA=11&CNCT=24";
  /**
   * MIME types returned by getReportOutputContentType for the three output formats handled here.
   */
  protected static final String DOCTYPE_PDF = "application/pdf";
  protected static final String DOCTYPE_XLS = "application/vnd.ms-excel";
  protected static final String DOCTYPE_CSV = "text/csv";
  /**
   * Marker that beginRetrieveData stores under "initialize" for a run that has not started;
   * checkDataStatus tests for it to decide between starting the run and polling it.
   */
  private static String INIT_OUTPUT = "output";

  /**
   * Handles PowerPlay 8.x requests.
   * 
   * @param reportPath
   *          the full CM search path of the requested report
   * @param connector
   *          the connector used to communicate with the back end server
   * @param cookies
   *          an array of cookies that may contain useful authentication
   *          information
   */
  PowerPlay8ContentProvider(String reportPath, Norbevia8Connector connector,
      Cookie[] cookies)
  {
    // The gateway from ConfigMgr goes to the superclass, but the URLs built in this class start
    // from the dispatcher address in buildPPSURL.
    super(ConfigMgr.getInstance().getNorbeviaGateway(), reportPath, connector, cookies);
  }

  /**
   * Loads the PP8 static style groups once.
   */
  @Override
  protected void initStaticStyles()
  {
    // The null test sits inside the lock, so concurrent callers parse the styles file at most once
    // while StaticStyles stays set; after a parse failure it stays null and the next call tries
    // again.
    synchronized (mutex)
    {
      if (null == StaticStyles)
      {
        SAXReader reader = new SAXReader();
        try
        {
          Document defaultStylesDoc = reader.read(ConfigMgr.getInstance()
              .getFileStream("/xslt/ppes/pp8staticstyles.xml"));
          // The XPath uses the rdsCM prefix, so the namespace context must be attached before
          // selectNodes or the prefix cannot be resolved.
          SimpleNamespaceContext ctx = getNamespaceContext();
          XPath styleGrpExpr = defaultStylesDoc
              .createXPath("/rdsCM:document/rdsCM:styleGroup");
          styleGrpExpr.setNamespaceContext(ctx);
          StaticStyles = styleGrpExpr.selectNodes(defaultStylesDoc);
        }
        catch (DocumentException de)
        {
          // A parse error is logged, not thrown, so callers continue with StaticStyles still null.
          CCSLogger.getInstance().logRuntimeErrorMessage(
              de.getLocalizedMessage(), null, null, null,
              Arrays.toString(de.getStackTrace()));
        }
      }
    }
  }

  /**
   * Build chart URL for pp8
   * 
   */
  @Override
  protected String buildChartURL()
      throws UnsupportedEncodingException
  {
    String url = buildGatewayURL() + FMTXML_PP8_REQUEST;
    // The locale is added only when it is non-null and non-empty, and it is not encoded; for
    // example m_Locale "en" appends "&LO=en".
    if (m_Locale != null && !m_Locale.equals(""))
    {
      url += "&LO=" + m_Locale;
    }
    return url;
  }

  /**
   * Build data URL for pp8
   */
  @Override
  protected String buildDataURL()
      throws UnsupportedEncodingException
  {
    String url = buildGatewayURL() + RAWXML_PP8_REQUEST;
    if (m_Locale != null && !m_Locale.equals(""))
    {
      url += "&LO=" + m_Locale;
    }
    return url;
  }

  /**
   * Builds the base portion of the powerPlayService execution URL.
   * 
   * @return the base portion of the powerPlayService url
   * @throws UnsupportedEncodingException
   */
  @Override
  protected String buildGatewayURL()
      throws UnsupportedEncodingException
  {
    return buildPPSURL("powerPlayService");
  }

  /**
   * Builds the base portion of PP LDX fetch URL.
   * 
   * @return the base portion of the PP LDX url
   * @throws UnsupportedEncodingException
   */
  protected String buildLDXURL()
      throws UnsupportedEncodingException
  {
    return buildPPSURL("powerplayldx");
  }

  /**
   * Builds dispatcher?b_action=<action>, then &ppes_routingsg=<encoded group> only when a routing
   * server group is set, then &crnobj=<encoded report path>; for example, action powerPlayService
   * with no group gives dispatcher?b_action=powerPlayService&crnobj=<path>.
   */
  private String buildPPSURL(String action)
      throws UnsupportedEncodingException
  {
    String norbeviaDispatcher = ConfigMgr.getInstance().getNorbeviaDispatcher();
    StringBuffer url = new StringBuffer(norbeviaDispatcher);
    url.append("?b_action=");
    url.append(action);
    String routingServerGroup = this.getRoutingServerGroup();
    if (!Utilities.isNullOrEmpty(routingServerGroup))
    {
      url.append("&ppes_routingsg=");
      url.append(Utilities.IRIEncode(routingServerGroup, false));
    }
    url.append("&crnobj=");
    // The path is IRI-encoded first; if the XSS encoding step then throws, searchPath keeps the
    // IRI-encoded value and the URL is still built from it.
    String searchPath = Utilities.IRIEncode(m_ReportPath, false, false);
    try
    {
      searchPath = CAFLibrary.tpXSSEncode(searchPath);
    }
    catch (CAFLibraryException e)
    {
      CCSLogger.getInstance().logRuntimeErrorMessage(
          e.getLocalizedMessage(), null, null, null,
          Arrays.toString(e.getStackTrace()));
    }
    url.append(searchPath);
    return url.toString();
  }

  /**
   * @deprecated delegates to the full overload with all additional flags set
   *             to false
   */
  @Override
  @Deprecated
  public Conversation retrieveDataContent(String versionType,
      String versionPath, String versionName, String burstKey, String burstID,
      PromptValue[] values, boolean paged, boolean prompt,
      Conversation conversation)
      throws CCSGeneralException, CCSAuthenticationException,
      CCSPromptException
  {
    // Passes false for forceDataRefresh, forceMetaRefresh and skipVersionCheck.
    return this.retrieveDataContent(versionType, versionPath, versionName,
        burstKey, burstID, values, paged, prompt, conversation, false, false,
        false);
  }

  /**
   * This method overrides the PowerPlayContentProvider handling in the
   * following way:
   * <p>
   * Without an output format the report LDX is fetched.
   * </p>
   * <p>
   * A PDF request is run through the report request and status loop.
   * </p>
   * <p>
   * In the case of either CSV or XLS the powerPlayService end point is used
   * with the appropriate URL settings
   * </p>
   * 
   * @see com.norbevia.ccs.content.PowerPlayContentProvider#retrieveDataContent
   */
  @Override
  public Conversation retrieveDataContent(String versionType,
      String versionPath, String versionName, String burstKey, String burstID,
      PromptValue[] values, boolean paged, boolean prompt,
      Conversation conversation, boolean forceDataRefresh,
      boolean forceMetaRefresh, boolean skipVersionCheck)
      throws CCSGeneralException, CCSAuthenticationException,
      CCSPromptException
  {
    InputStream is = null;
    String outputFormat = null;
    // With a null conversation the format stays null, so the LDX branch runs and null is returned.
    if (conversation != null)
    {
      outputFormat = (String) conversation
          .getProperty("PROVIDER_OUTPUT_FORMAT");
    }
    if (Utilities.isNullOrEmpty(outputFormat))
    {
      // LOND and NO_DATA pass true to getPowerplayLDX and every other version type passes false;
      // getPowerplayLDX builds the same request either way.
      if ("LOND".equals(versionType)
          || "NO_DATA".equals(versionType))
      {
        is = getPowerplayLDX(true);
      }
      else
      {
        is = getPowerplayLDX(false);
      }
      // The LDX stream is handed out later through getInputStreams or getAttachment; the
      // conversation comes back unchanged.
      m_attachment = new ManagedAttachment(is);
      return conversation;
    }
    // The conversation is non-null here, because the format was read from it.
    if (OutputFormatEnums.formatPDF.equalsName(outputFormat))
    {
      // Setting pp_request makes beginRetrieveData, checkDataStatus and retrieveDataOutput take
      // their PowerPlay 8 branches instead of the superclass ones.
      conversation.setProperty("pp_request", true);
      conversation = beginRetrieveData(versionType, versionPath, versionName,
          burstKey, burstID, values, paged, prompt, conversation,
          skipVersionCheck);
      // Polls with no pause until status is "complete"; a versioned request is already marked
      // complete by beginRetrieveData, so in that case checkDataStatus is never called.
      while (!conversation.getProperty("status").equals("complete"))
      {
        conversation = checkDataStatus(conversation);
      }
      // Stores the fetched output in m_attachment, since retrieveDataOutput returns nothing.
      retrieveDataOutput(conversation);
    }
    else
    {
      // CSV and XLS Outputs
      is = getPowerplayOutputFormat(outputFormat);
      m_attachment = new ManagedAttachment(is);
      // Nothing more to do.
    }
    return conversation;
  }

  /**
   * @deprecated delegates to the full overload with skipVersionCheck set to
   *             false
   */
  @Override
  @Deprecated
  public Conversation beginRetrieveData(String versionType,
      String versionPath, String versionName, String burstKey, String burstID,
      PromptValue[] values, boolean paged, boolean prompt,
      Conversation conversation)
      throws CCSGeneralException, CCSAuthenticationException,
      CCSPromptException
  {
    return this.beginRetrieveData(versionType, versionPath, versionName,
        burstKey, burstID, values, paged, prompt, conversation, false);

  }

  /**
   * Detects whether a request is a PowerPlay request (PDF output) and
   * configures the supplied conversation object accordingly, or otherwise
   * defaults to the base behavior.
   * 
   */
  @Override
  public Conversation beginRetrieveData(String versionType,
      String versionPath, String versionName, String burstKey, String burstID,
      PromptValue[] values, boolean paged, boolean prompt,
      Conversation conversation, boolean skipVersionCheck)
      throws CCSGeneralException, CCSAuthenticationException,
      CCSPromptException
  {
    // With a null conversation pp_request stays false, so such calls always go to the superclass.
    boolean pp_request = false;

    if (conversation != null)
    {
      // A PDF request is marked as a pp_request even when
      // retrieveDataContent wasn't called.
      String outputFormat = (String) conversation
          .getProperty("PROVIDER_OUTPUT_FORMAT");
      if (OutputFormatEnums.formatPDF.equalsName(outputFormat))
      {
        conversation.setProperty("pp_request", true);
      }
      // A missing pp_request property reads as false.
      pp_request = Utilities.parseOptionalObjectBoolean(conversation
          .getProperty("pp_request"), false);
    }

    if (pp_request)
    {
      // For example, LIMITED_DATA with no burst values gives mode 101 and a new run; LOND gives
      // mode 102 and asks the connection whether a version exists; LATEST with skipVersionCheck
      // true keeps mode 100 and is not versioned unless a burst value is set.
      boolean versioned = false;
      // data mode: 100 full, 101 limited, 102 no data
      int dataModeKey = 100;
      if ("VERSION_NAME".equals(versionType)
          || !Utilities.isNullOrEmpty(burstID)
          || !Utilities.isNullOrEmpty(burstKey))
      {
        versioned = true;
      }
      if ("LIMITED_DATA".equals(versionType))
      {
        dataModeKey = 101;
      }
      else if ("NO_DATA".equals(versionType))
      {
        dataModeKey = 102;
      }
      else if ("LATEST".equals(versionType)
          && !skipVersionCheck)
      {
        // For LATEST the hasVersion answer replaces the flag set above, including one set by a
        // burst value.
        versioned = this.m_Connection.hasVersion(m_ReportPath);
      }
      else if ("LOND".equals(versionType))
      {
        dataModeKey = 102;
        versioned = this.m_Connection.hasVersion(m_ReportPath);
      }

      // Prompt values are converted here so that both branches below store the same ParameterValue
      // array.
      ParameterValue[] pValues = PromptValue.toPValueArray(values);

      if (conversation == null)
      {
        conversation = new Conversation(m_Connection.getPPBus());
      }
      // A versioned request saves what retrieveDataOutput needs to fetch the stored version and is
      // marked complete; any other request saves the run settings that the first checkDataStatus
      // call reads, and is marked working.
      if (versioned)
      {
        conversation.setProperty("burstID", burstID);
        conversation.setProperty("burstKey", burstKey);
        conversation.setProperty("promptValues", pValues);
        conversation.setProperty("versionName", versionName);
        conversation.setProperty("versionPath", versionPath);
        conversation.setProperty("versionType", versionType);
        conversation.setProperty("versioned", "true");
        conversation.setProperty("status", "complete");
      }
      else
      {
        conversation.setProperty("DATA_MODE_KEY",
            new Integer(dataModeKey));
        conversation.setProperty("initialize", INIT_OUTPUT);
        conversation.setProperty("PAGED_KEY", new Boolean(
            paged));
        conversation.setProperty("PROMPT_KEY", new Boolean(
            prompt));
        conversation.setProperty("promptValues", pValues);
        conversation.setProperty("status", "working");
      }
      // checkDataStatus reads this path when it starts the run.
      conversation.setProperty("searchPath", m_ReportPath);
    }
    else
    {
      return super.beginRetrieveData(versionType, versionPath, versionName,
          burstKey, burstID, values, paged, prompt, conversation,
          skipVersionCheck);
    }
    return conversation;
  }

  @Override
  public void retrieveDataOutput(Conversation conversation)
      throws CCSGeneralException, CCSPromptException,
      CCSAuthenticationException
  {
    // The conversation must be non-null, because its properties are read without a check.
    boolean pp_request = Utilities.parseOptionalObjectBoolean(conversation
        .getProperty("pp_request"), false);
    if (pp_request)
    {
      try
      {
        // Only the versioned branch of beginRetrieveData sets "versioned"; its presence, not its
        // value, selects the stored-version path.
        if (null != (String) conversation.getProperty("versioned"))
        {
          // Handle versions.
          String versionType = (String) conversation
              .getProperty("versionType");
          String versionPath = (String) conversation
              .getProperty("versionPath");
          String versionName = (String) conversation
              .getProperty("versionName");
          String burstKey = (String) conversation
              .getProperty("burstKey");
          String burstID = (String) conversation
              .getProperty("burstID");
          ParameterValue[] promptValues = (ParameterValue[]) conversation
              .getProperty("promptValues");
          // m_VersionBase is set from the same version fields before the version itself is
          // fetched.
          m_VersionBase = m_Connection.generateBaseVersion(m_ReportPath,
              versionType, versionName, versionPath, burstKey, burstID);
          this.m_attachment = m_Connection.getReportVersion(m_ReportPath,
              promptValues, 0, versionType, versionName, versionPath, burstKey,
              burstID, getSession(), conversation);
        }
        else
        {
          // An attachment already held by the conversation is used first and its ATTACHMENTS_KEY
          // property is removed; otherwise the run output is fetched from the gateway URL.
          this.m_attachment = conversation.getAttachment();
          if (this.m_attachment != null)
          {
            conversation
                .removeProperty("ATTACHMENTS_KEY");
          }
          else
          {
            String endPoint = getGatewayURL(conversation);
            this.m_attachment = m_Connection.getRunOutput(conversation,
                endPoint);
          }
        }
      }
      catch (CCSPromptException pe)
      {
        // The provider is attached before rethrowing, so whoever handles the prompt exception can
        // reach this provider.
        pe.setProvider(this);
        throw pe;
      }
    }
    else
    {
      super.retrieveDataOutput(conversation);
    }

  }

  @Override
  public Conversation checkDataStatus(Conversation conversation)
      throws CCSGeneralException, CCSPromptException,
      CCSAuthenticationException
  {
    boolean pp_request = Utilities.parseOptionalObjectBoolean(conversation
        .getProperty("pp_request"), false);
    if (pp_request)
    {
      String initialize = (String) conversation
          .getProperty("initialize");
      // Removing "initialize" before starting the run means the first call starts it and every
      // later call only polls it.
      if (INIT_OUTPUT.equals(initialize))
      {
        conversation.removeProperty("initialize");
        String searchPath = (String) conversation
            .getProperty("searchPath");
        Boolean paged = (Boolean) conversation
            .getProperty("PAGED_KEY");
        Boolean prompt = (Boolean) conversation
            .getProperty("PROMPT_KEY");
        Integer dataModeKey = (Integer) conversation
            .getProperty("DATA_MODE_KEY");
        ParameterValue[] promptValues = (ParameterValue[]) conversation
            .getProperty("promptValues");
        // The conversation returned by the connection becomes the caller's new conversation.
        return this.m_Connection.beginRunPP8Request(searchPath, promptValues,
            paged, dataModeKey, conversation, prompt, this.m_Compatability);
      }
      return this.m_Connection.checkPP8RunRequest(conversation);
    }
    return super.checkDataStatus(conversation);
  }

  @Override
  public void retrieveMetaContent(PromptValue[] values,
      boolean isPublishMode)
      throws CCSGeneralException, CCSAuthenticationException,
      CCSPromptException
  {
    // Always uses publish mode, so the superclass content retrieval runs and then downgradeMeta is
    // applied.
    retrievePPContent(true);
    downgradeMeta();
  }

  /**
   * Fetches the report LDX from the powerplayldx end point; the flag is not
   * used.
   */
  protected InputStream getPowerplayLDX(boolean useLDX)
      throws CCSGeneralException
  {
    InputStream is = null;
    try
    {
      // Any failure, whether building the URL, encoding or the HTTP request, is rethrown as
      // PPRESP_ERROR with the report path and status 500; the raw response stream is returned for
      // the caller to wrap.
      URL url = new URL(this.buildLDXURL());
      is = executeRequest(url, createClientConnection(url))
          .getResponseBodyAsStream();
    }
    catch (Exception e)
    {
      throw new CCSGeneralException("PPRESP_ERROR", new String[]
      { m_ReportPath }
          ,
          e, 500);
    }
    return is;
  }

  /**
   * Fetches CSV or XLS output from the powerPlayService end point.
   * 
   * @param outputFormat
   * @return the response stream, or null for PDF
   */
  protected InputStream getPowerplayOutputFormat(String outputFormat)
      throws CCSGeneralException
  {
    InputStream is = null;
    try
    {
      // PDF returns null, because PDF output is produced through the run loop instead.
      if (OutputFormatEnums.formatPDF.equalsName(outputFormat))
      {
        is = null;
      }
      else
      {
        String pp_Request = this.buildGatewayURL();
        // Only CSV and XLS add a suffix; any other format requests the bare gateway URL.
        if (OutputFormatEnums.formatCSV.equalsName(outputFormat))
        {
          pp_Request += FMTCSV_PP8_REQUEST;
        }
        else if (OutputFormatEnums.formatXLS.equalsName(outputFormat))
        {
          pp_Request += FMTXLS_PP8_REQUEST;
        }
        URL url = new URL(pp_Request);
        is = executeRequest(url, createClientConnection(url))
            .getResponseBodyAsStream();
      }
    }
    catch (Exception e)
    {
      throw new CCSGeneralException("PPRESP_ERROR", new String[]
      { m_ReportPath }
          ,
          e, 500);
    }
    return is;
  }

  @Override
  public InputStream[] getInputStreams()
      throws CCSGeneralException
  {
    // A stored attachment supplies the only stream; the superclass streams are used only when
    // nothing was retrieved here.
    if (m_attachment != null)
    {
      return new InputStream[]
      { m_attachment.getStream() };
    }

    return super.getInputStreams();
  }

  @Override
  protected void retrievePPContent(boolean isPublishMode)
      throws CCSGeneralException
  {
    // Outside publish mode the LDX request is sent and the returned stream is not kept; publish
    // mode uses the superclass retrieval.
    if (!isPublishMode)
    {
      getPowerplayLDX(false);
    }
    else
    {
      super.retrievePPContent(isPublishMode);
    }
  }

  @Override
  public HashSet<String> getUserCapabilities()
      throws CCSGeneralException, CCSAuthenticationException
  {
    // Capabilities come from the connection and are not cached here.
    return m_Connection.getCapabilities();
  }

  @Override
  public String[] getSupportedOutputFormats()
      throws CCSGeneralException, CCSAuthenticationException
  {
    HashSet<String> capabilities = getUserCapabilities();
    return getSupportedOutputFormats(capabilities);
  }

  @Override
  public String[] getSupportedOutputFormats(HashSet<String> capabilities)
  {
    // The result order is always CSV, PDF, XLS regardless of set order; for example, PDF and CSV
    // capabilities give [CSV, PDF], and an empty set gives an empty array.
    ArrayList<String> supportedFormats = new ArrayList<String>();
    if (capabilities
        .contains(OutputFormatEnums.capabilityCanGenerateCSVOutput.toString()))
    {
      supportedFormats.add(OutputFormatEnums.formatCSV.toString());
    }
    if (capabilities
        .contains(OutputFormatEnums.capabilityCanGeneratePDFOutput.toString()))
    {
      supportedFormats.add(OutputFormatEnums.formatPDF.toString());
    }
    if (capabilities
        .contains(OutputFormatEnums.capabilityCanGenerateXLSOutput.toString()))
    {
      supportedFormats.add(OutputFormatEnums.formatXLS.toString());
    }
    return supportedFormats.toArray(new String[supportedFormats.size()]);
  }

  @Override
  public String getReportOutputContentType(String outputFormat)
  {
    // An unrecognised format yields an empty string, not null.
    if (OutputFormatEnums.formatPDF.equalsName(outputFormat))
    {
      return DOCTYPE_PDF;
    }
    if (OutputFormatEnums.formatCSV.equalsName(outputFormat))
    {
      return DOCTYPE_CSV;
    }
    if (OutputFormatEnums.formatXLS.equalsName(outputFormat))
    {
      return DOCTYPE_XLS;
    }
    return "";
  }

  /**
   *@return m_attachment The ManagedAttachment, which can be used to get a
   * stream and tracks using the stream.
   */
  @Override
  public ManagedAttachment getAttachment()
  {
    // Null until one of the retrieval paths stores a result.
    return m_attachment;
  }
}
