/*
 * Serves requests for a report's output in a named format such as CSV, PDF, XML or a spreadsheet
 * type, over SOAP and REST. A SOAP call does not run the report: it reads the request into the
 * member fields, rejects dashboard providers and formats the user's capabilities do not allow, and
 * answers with a gateway URL that carries the same options plus any prompt answers. A REST call
 * fills the same fields from the form values and the envelope's capabilities, and takes the format
 * from the path. It then either retrieves the data at once in doRestSync, or starts the report
 * through startReport and finishes later in doAsyncRESTOutput, using properties stored on the
 * Conversation. The fields hold one request's state and are shared by all these methods, so they
 * must be filled before any check or provider call reads them.
 */
package com.norbevia.ccs.service.command;

import com.norbevia.ccs.content.DashboardContentProvider;
import com.norbevia.ccs.content.PromptValue;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.filter.Filter;
import com.norbevia.ccs.formats.CCSFormatter;
import com.norbevia.ccs.service.CCSDataResult;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.service.SoapParms;
import com.norbevia.ccs.transports.XMLTransport;
import com.norbevia.ccs.utility.OutputFormatEnums;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class OutputFormatCommand extends AAsyncCommand
{
    /**
     * Member variables used internally
     */

    protected String m_versionType;

    /**
     * Version name passed to the provider; REST reads it from the versionID form value and the URL
     * writes it back as versionID.
     */
    protected String m_versionName;

    /**
     * Version search path; SOAP reads it from version/searchPath, REST from the versionPath form
     * value.
     */
    protected String m_versionPath;

    protected String m_burstKey;

    protected String m_burstID;

    /**
     * Prompt answers; SOAP echoes them back as serialized promptAnswers XML, REST parses them from
     * xmlData plus simplified form parameters.
     */
    protected PromptValue[] m_promptValues;

    protected boolean m_isPaged;

    /**
     * Starts true and is only switched off by a SOAP prompt value of "false" in any case or "0";
     * nothing here sets it back to true.
     */
    protected boolean m_showPrompts = true;

    /**
     * Zero when not given; the async path stores it on the Conversation as an Integer.
     */
    protected int m_rowLimit;

    /**
     * When true, both REST paths call saveDataContent after retrieval, and the generated URL gets
     * saveOutput=true.
     */
    protected boolean m_saveOutput;

    /**
     * Set from the path in REST and from outputFormatName in SOAP; doAsyncRESTOutput replaces it
     * with the Conversation's PROVIDER_OUTPUT_FORMAT.
     */
    private String m_outputFormat;

    /**
     * In REST only a non-empty form value replaces this field.
     */
    private String m_viewerStateData;

    /**
     * REST accepts at most one filter from the selection value, and the URL writes only a single
     * filter.
     */
    private Filter[] m_filters;

    /**
     * Capability names looked up by canRetriveFormat; they must be stored before a restricted
     * format is checked.
     */
    private HashSet<String> m_capabilities;

    /**
     * Second half of an async REST request: fetches the output for a Conversation that doRESTAsync
     * prepared, saves it when asked, and hands a CCSDataResult to the responder. It relies on
     * doRESTAsync having stored saveOutput as a Boolean and on startReport having stored
     * PROVIDER_OUTPUT_FORMAT.
     */
    protected void doAsyncRESTOutput(Conversation conversation,
            MessageContext msgCtx) throws CCSGeneralException,
            CCSAuthenticationException, CCSPromptException
    {
        m_provider.retrieveDataOutput(conversation);

        // The property is read with equals and no null check, so the Conversation must carry it.
        if ((conversation.getProperty("saveOutput")
                .equals(Boolean.TRUE)))
        {
            m_provider.saveDataContent(conversation);
        }

        // Read from the Conversation so the content type matches the format the report was started
        // with.
        m_outputFormat = (String) conversation
                .getProperty("PROVIDER_OUTPUT_FORMAT");

        String contentType = m_provider.getReportOutputContentType(m_outputFormat);
        
        ((XMLTransport) m_session.getTransport()).setContentType(contentType);

        CCSDataResult result = new CCSDataResult(m_session.getTransport(),
                m_provider);

        result.setConversation(m_session.getConnect(), conversation);
        m_session.getResponder().setData(result);
    }

    /**
     * First half of an async REST request: checks the format and provider, starts the report, and
     * stores on the Conversation what doAsyncRESTOutput needs later. A format the user may not
     * produce gives 403; a dashboard provider, a bad path or a null Conversation give 400.
     */
    protected Conversation doRESTAsync(BIBusEnvelope envelope,
            MessageContext msgCtx) throws CCSGeneralException,
            CCSAuthenticationException, CCSPromptException
    {
        String path = (String) msgCtx.getProperty("path_info");

        m_outputFormat = getFormat(path);

        // Checked before the report starts, so a forbidden format costs no provider work; for
        // example CSV without the CSV capability gives 403.
        if (!canRetriveFormat(m_outputFormat))
            throw new CCSGeneralException(
                    "REQUEST_ERROR",
                    HttpURLConnection.HTTP_FORBIDDEN);

        if (m_provider instanceof DashboardContentProvider)
        {
            throw new CCSGeneralException(
                    "REQUEST_ERROR",
                    HttpURLConnection.HTTP_BAD_REQUEST);
        }

        // This method is called by the async thread
        // invoke the synchronous API on the provider
        // and return the Conversation. An exception
        // will be flagged for exceptions
        Conversation promptConversation = startReport(m_outputFormat);

        if (promptConversation == null)
        {
            throw new CCSGeneralException(
                    "REQUEST_ERROR",
                    HttpURLConnection.HTTP_BAD_REQUEST);
        }

        // Store additional properties used when
        // returning the async response
        promptConversation.setProperty("pathInfo", path);
        promptConversation.setProperty("rowLimit", new Integer(m_rowLimit));
        promptConversation.setProperty("xpath",
                envelope.getFormValue("xpath"));
        // Needed here because doAsyncRESTOutput calls equals on this property.
        promptConversation.setProperty("saveOutput", new Boolean(
                m_saveOutput));
        promptConversation.setProperty("filters", m_filters);

        return promptConversation;
    }

    /**
     * Synchronous REST path: builds a Conversation carrying the filters, format and any viewer
     * state, retrieves the data in one provider call, saves it when asked, sets the response data
     * and then releases the Conversation.
     */
    protected void doRestSync(MessageContext msgCtx)
            throws CCSGeneralException, CCSAuthenticationException,
            CCSPromptException
    {
        String path = (String) msgCtx.getProperty("path_info");
        m_outputFormat = getFormat(path);

        Conversation conversation = new Conversation(
                m_provider.getBiBusHeader());
        conversation.setProperty("filters", m_filters);
        conversation.setProperty("PROVIDER_OUTPUT_FORMAT",
                m_outputFormat);

        // save viewerstate data information if it is provided
        if (Utilities.isNullOrEmpty(m_viewerStateData) == false)
        {
            conversation.setProperty("viewerStateData",
                    m_viewerStateData);
        }

        // The format check follows the Conversation setup but still comes before any provider
        // retrieval.
        if (canRetriveFormat(m_outputFormat) == false)
        {
            throw new CCSGeneralException(
                    "REQUEST_ERROR",
                    HttpURLConnection.HTTP_FORBIDDEN);
        }

        Conversation promptConversation = m_provider.retrieveDataContent(
                m_versionType, m_versionPath, m_versionName, m_burstKey,
                m_burstID, m_promptValues, m_isPaged, m_showPrompts,
                conversation, false, false, m_saveOutput);

        if (promptConversation == null)
        {
            throw new CCSGeneralException(
                    "REQUEST_ERROR",
                    HttpURLConnection.HTTP_BAD_REQUEST);
        }

        promptConversation.setProperty("saveOutput", new Boolean(
                m_saveOutput));

        // Same result as testing m_saveOutput, which was just stored.
        if (promptConversation.getProperty("saveOutput").equals(
                Boolean.TRUE))
        {
            m_provider.saveDataContent(promptConversation);
        }

        promptConversation.setProperty("filters", m_filters);
        promptConversation.setProperty("pathInfo", path);

        String contentType = m_provider
                .getReportOutputContentType(m_outputFormat);        
        ((XMLTransport) m_session.getTransport()).setContentType(contentType);

        CCSDataResult result = new CCSDataResult(m_session.getTransport(),
                m_provider);

        result.setConversation(m_session.getConnect(), promptConversation);
        m_session.getResponder().setData(result);

        // Released last, after the responder holds the result built from this Conversation.
        m_provider.releaseConversation(promptConversation);
    }

    /**
     * Maps a format name to the capability it needs and checks m_capabilities for it. CSV, PDF and
     * XML each have their own capability; SpreadsheetML, XLWA, xlsx data and XLS all need the XLS
     * capability; any other name is allowed without a lookup.
     */
    private boolean canRetriveFormat(String outputFormat)
    {
        if ((OutputFormatEnums.formatCSV.equalsName(outputFormat)))
            return (m_capabilities.contains(OutputFormatEnums.capabilityCanGenerateCSVOutput
                    .toString()));
        else if ((OutputFormatEnums.formatPDF.equalsName(outputFormat)))
            return (m_capabilities
                    .contains(OutputFormatEnums.capabilityCanGeneratePDFOutput
                            .toString()));
        else if ((OutputFormatEnums.formatSpreadsheetML.equalsName(outputFormat)
                || OutputFormatEnums.formatXLWA.equalsName(outputFormat)
                || OutputFormatEnums.formatXlsxData.equalsName(outputFormat) 
                || OutputFormatEnums.formatXLS.equalsName(outputFormat)   ))
            return (m_capabilities                    
                    .contains(OutputFormatEnums.capabilityCanGenerateXLSOutput
                            .toString()));
        else if ((OutputFormatEnums.formatXML.equalsName(outputFormat)))
            return (m_capabilities
                    .contains(OutputFormatEnums.capabilityCanGenerateXMLOutput
                            .toString()));
        else
            return true;
    }

    /**
     * REST counterpart of extractSOAPParms; capabilities come from the envelope here, while SOAP
     * takes them from the provider.
     */
    protected void extractRESTOptions(BIBusEnvelope envelope)
            throws CCSGeneralException
    {
        storeCapabilities(envelope);
        extractCommonOptions(envelope);
    }

    private void storeCapabilities(BIBusEnvelope envelope)
    {
        m_capabilities = Utilities.getCapabilityValues(envelope);
    }

    /**
     * Builds the result for a Conversation, taking the format from its PROVIDER_OUTPUT_FORMAT
     * property. Unlike the other paths it sets the content type only when the transport is an
     * XMLTransport, and it returns the result instead of passing it to the responder.
     */
    protected CCSDataResult createResponse(Element eResponse,
            Conversation promptConversation, String encodedLocale)
            throws CCSGeneralException, CCSPromptException,
            CCSAuthenticationException
    {
        String outputFormat = (String)promptConversation.getProperty("PROVIDER_OUTPUT_FORMAT");
        
        String contentType = m_provider
                .getReportOutputContentType(outputFormat);
        if (m_session.getTransport() instanceof XMLTransport)
            ((XMLTransport) m_session.getTransport()).setContentType(contentType);

        CCSDataResult result = new CCSDataResult(m_session.getTransport(),
                m_provider);
        
        result.setConversation(m_session.getConnect(), promptConversation);
        return result;
    }

    /**
     * Answers a SOAP request with a URL rather than report data. Every CCSException, including the
     * 400 and 403 rejections thrown here, goes to handleSOAPCCSException instead of propagating.
     */
    public void performSoapAction(Element request, MessageContext msgCtx)
    {

        try
        {
            extractSOAPParms(request);

            // Parameters come first because m_sourceID selects the provider.
            m_provider = m_session.getProviderFromID(m_sourceID);

            if (m_provider instanceof DashboardContentProvider)
            {
                throw new CCSGeneralException(
                        "REQUEST_ERROR",
                        HttpURLConnection.HTTP_BAD_REQUEST);
            }

            m_capabilities = m_provider.getUserCapabilities();

            // An empty capability set still allows any format canRetriveFormat does not map.
            if (canRetriveFormat(m_outputFormat) == false)
            {
                throw new CCSGeneralException(
                        "REQUEST_ERROR",
                        HttpURLConnection.HTTP_FORBIDDEN);
            }

            Element eResponse = outputFormatURL();
            m_session.setSOAPResponse(eResponse);

        }
        catch (CCSException ccse)
        {
            m_session.handleSOAPCCSException(msgCtx, ccse);
        }
    }

    /**
     * Builds GetOutputFormatResponse with the URL and, when there are prompt answers, an xmlData
     * element. Its text is the serialized promptAnswers XML, so the answers travel as escaped
     * text, not as child elements.
     */
    private Element outputFormatURL() throws CCSGeneralException,
            CCSAuthenticationException
    {
        Namespace nsResponse = m_session.getResponseNamespace();

        Element eResponse = DocumentHelper.createElement(new QName(
                "GetOutputFormatResponse", nsResponse));
        Element outputFormatURLElement = eResponse.addElement(new QName(
                "outputFormatURL", nsResponse));
        outputFormatURLElement.setText(generateOuptutFormatURL());

        if (null != m_promptValues && m_promptValues.length > 0)
        {
            Element eXmlData = DocumentHelper
                    .createElement(new QName("promptAnswers", nsResponse));
            for (int i = 0; i < m_promptValues.length; ++i)
            {
                eXmlData.add(m_promptValues[i].toXML(nsResponse, false));
            }
            eResponse.addElement(new QName("xmlData", nsResponse)).setText(
                    eXmlData.asXML());
        }

        return eResponse;
    }

    /**
     * Builds, for example, gateway + "/rds/outputformat/report/" + storeID +
     * "/CSV?version=A&saveOutput=true". Only non-empty options are added. Only viewerStateData,
     * the version path, the burst values and the selection are encoded.
     */
    protected String generateOuptutFormatURL()
            throws CCSAuthenticationException, CCSGeneralException
    {
        StringBuffer sb = new StringBuffer();
        sb.append(m_session.getAbsoluteGatewayURL());
        sb.append("/rds/outputformat/report/");
        sb.append(m_provider.getStoreID());
        sb.append("/");
        sb.append(m_outputFormat);

        // Each option is appended with a trailing &, and the last one is dropped when the query is
        // joined.
        StringBuffer optionalParameters = new StringBuffer();

        if (Utilities.isNullOrEmpty(m_versionType) == false)
        {
            optionalParameters.append("version=");
            optionalParameters.append(m_versionType);
            optionalParameters.append("&");
        }

        if (Utilities.isNullOrEmpty(m_versionName) == false)
        {
            optionalParameters.append("versionID=");
            optionalParameters.append(m_versionName);
            optionalParameters.append("&");
        }

        if (Utilities.isNullOrEmpty(m_versionPath) == false)
        {
            optionalParameters.append("versionPath=");
            optionalParameters.append(URLEncoder.encode(m_versionPath, StandardCharsets.UTF_8));
            optionalParameters.append("&");
        }

        if (m_saveOutput)
        {
            optionalParameters.append("saveOutput=true&");
        }

        if (Utilities.isNullOrEmpty(m_burstID) == false)
        {
            optionalParameters.append("burstID=");
            optionalParameters.append(URLEncoder.encode(m_burstID, StandardCharsets.UTF_8));
            optionalParameters.append("&");
        }

        if (Utilities.isNullOrEmpty(m_burstKey) == false)
        {
            optionalParameters.append("burstKey=");
            optionalParameters.append(URLEncoder.encode(m_burstKey, StandardCharsets.UTF_8));
            optionalParameters.append("&");
        }

        if (Utilities.isNullOrEmpty(m_viewerStateData) == false)
        {
            optionalParameters.append("viewerStateData=");
            optionalParameters.append(Utilities.IRIEncode(m_viewerStateData,
                    true));
            optionalParameters.append("&");
        }

        // Zero filters or several add no selection.
        if (m_filters != null && m_filters.length == 1)
        {
            optionalParameters.append("selection=");
            optionalParameters.append(CCSFormatter.encodeName(m_filters[0]
                    .getFilterValue()));
            optionalParameters.append("&");
        }

        // if the user specified any additional properties
        // append them to the original URL

        if (optionalParameters.length() > 0)
        {
            sb.append("?");
            // If only a burstID of "b 1" is set, the buffer holds "burstID=b+1&" and the URL ends
            // in "/CSV?burstID=b+1"; with no options no ? is added.
            sb.append(optionalParameters.substring(0,
                    optionalParameters.length() - 1));
        }

        return sb.toString();
    }

    /**
     * Fills every field the SOAP path uses. Version values are read from inside a version element
     * and burst values from inside burstInfo, and rowLimit is bounded to 0 through
     * Integer.MAX_VALUE.
     */
    protected void extractSOAPParms(Element eRequest)
            throws CCSGeneralException
    {

        m_sourceID = SoapParms.extractSourceID(eRequest);

        m_filters = SoapParms.getFilterParm(eRequest, "filters", true);

        m_promptValues = SoapParms.getPromptParms(eRequest, "promptValues",
                true);

        m_versionType = SoapParms.getContainedStringParm(eRequest, "version",
                "versionType", null, true);

        m_versionName = SoapParms.getContainedStringParm(eRequest, "version",
                "versionName", null, true);

        m_versionPath = SoapParms.getContainedStringParm(eRequest, "version",
                "searchPath", null, true);

        m_burstKey = SoapParms.getContainedStringParm(eRequest, "burstInfo",
                "burstKey", null, true);

        m_burstID = SoapParms.getContainedStringParm(eRequest, "burstInfo",
                "burstId", null, true);

        m_rowLimit = SoapParms.getIntParm(eRequest, "rowLimit", 0,
                Integer.MAX_VALUE, true);

        m_saveOutput = SoapParms.getBooleanParm(eRequest, "saveOutput", false,
                true);

        m_outputFormat = SoapParms.getStringParm(eRequest, "outputFormatName",
                false);

        m_viewerStateData = SoapParms.getStringParm(eRequest,
                "viewerStateData", true);

        // Integer.MIN_VALUE flags that the optional rowLimit parameter
        // was not specified; fall back to 0
        if (Integer.MIN_VALUE == m_rowLimit)
        {
            m_rowLimit = 0;
        }

        // Any value other than "false" or "0", or no value, leaves m_showPrompts as it was.
        String prompt = SoapParms.getStringParm(eRequest, "prompt", null, true);

        if (prompt != null
                && (prompt.equalsIgnoreCase("false") || prompt.equals("0")))
        {
            m_showPrompts = false;
        }
    }

    /**
     * Starts the report through beginRetrieveData with the current fields and a fresh Conversation
     * that carries the format and any viewer state. A null result is returned as is, and
     * doRESTAsync turns it into a 400.
     */
    protected Conversation startReport(String outputFormat)
            throws CCSGeneralException, CCSAuthenticationException,
            CCSPromptException
    {
        Conversation conversation = new Conversation(
                m_provider.getBiBusHeader());
        conversation.setProperty("PROVIDER_OUTPUT_FORMAT",
                outputFormat);

        // save viewerstate data information if it is provided
        if (Utilities.isNullOrEmpty(m_viewerStateData) == false)
        {
            conversation.setProperty("viewerStateData",
                    m_viewerStateData);
        }
        // Invoke the api

        Conversation promptConversation = m_provider.beginRetrieveData(
                m_versionType, m_versionPath, m_versionName, m_burstKey,
                m_burstID, m_promptValues, m_isPaged, m_showPrompts,
                conversation, m_saveOutput);

        if (promptConversation != null)
        {
            promptConversation.setProperty("operation",
                    "output");
        }

        return promptConversation;
    }

    /**
     * Parses the REST form values into the fields. Version and burst values are copied as given
     * and are null when absent; saveOutput is reset to false on each call and parsed only when
     * present.
     */
    protected void extractCommonOptions(BIBusEnvelope envelope)
            throws CCSGeneralException
    {

        // version
        m_versionType = envelope.getFormValue("version");

        // versionID
        m_versionName = envelope.getFormValue("versionID");

        // versionPath
        m_versionPath = envelope.getFormValue("versionPath");

        // saveOutput
        m_saveOutput = false;

        if (envelope.getFormValue("saveOutput") != null)
        {
            m_saveOutput = Utilities.parseXMLBoolean(envelope
                    .getFormValue("saveOutput"));
        }

        // burstID
        m_burstID = envelope.getFormValue("burstID");

        // burstKey
        m_burstKey = envelope.getFormValue("burstKey");

        // xmlData
        Element eXmlData = null;
        String xmlData = envelope.getFormValue("xmlData");

        // A given xmlData is parsed as the prompt-answer document; otherwise an empty
        // promptAnswers root gives the simplified parameters somewhere to go.
        if (null != xmlData)
        {
            Document document = extractXMLFormData(xmlData);
            eXmlData = document.getRootElement();
        }
        else
        {
            eXmlData = DocumentHelper.createElement("promptAnswers");
        }

        // Runs before prompt parsing, so the prompt values include answers given as simplified
        // form parameters.
        Utilities.processSimplifiedRESTParameters(envelope, eXmlData);

        m_promptValues = SoapParms.getPromptParms(eXmlData, "promptValues",
                true);

        // rowLimit
        String rowLimit = envelope.getFormValue("rowLimit");

        // An absent rowLimit leaves the field unchanged.
        if (null != rowLimit)
        {
            // A non-numeric rowLimit is rejected with 400.
            try
            {
                m_rowLimit = Integer.parseInt(rowLimit);
            }
            catch (NumberFormatException e)
            {
                throw new CCSGeneralException(
                        "REQUEST_ERROR",
                        HttpURLConnection.HTTP_BAD_REQUEST);
            }
        }

        // viewerStateData

        String viewerStateData = envelope.getFormValue("viewerStateData");

        if (Utilities.isNullOrEmpty(viewerStateData) == false)
        {
            m_viewerStateData = viewerStateData;
        }

        // selection

        String selection = envelope.getFormValue("selection");
        if (!(Utilities.isNullOrEmpty(selection)))
        {
            m_filters = extractFilters(selection);

            // On success m_filters therefore holds at most one filter.
            if (m_filters != null && m_filters.length > 1)
            {
                // We should report only one filter
                throw new CCSGeneralException(
                        "REQUEST_ERROR",
                        HttpURLConnection.HTTP_BAD_REQUEST);
            }
        }

    }

    /**
     * Splits the path on / and picks the format segment by the type in the fourth part. For
     * /rds/outputformat/report/abc/CSV the parts are "", rds, outputformat, report, abc and CSV:
     * six parts, type report, format paths[5] = CSV. For searchPath or path the format is the last
     * part, so the path may be of any depth. Fewer than six parts, or any other type, gives 400.
     */
    protected String getFormat(String pathInfo) throws CCSGeneralException
    {
        // Format is in the form
        // /rds/outputformat/report/storeID/CSV (or other types)

        // Format is in the form
        // /rds/outputformat/report/path/CSV
        // or
        // /rds/outputformat/report/conversationID/CSV

        String[] paths = pathInfo.split("/");

        String format = "";

        if (paths.length < 6)
            throw new CCSGeneralException(
                    "REQUEST_ERROR",
                    HttpURLConnection.HTTP_BAD_REQUEST);

        String type = paths[3];

        if (type.equals("storeID") || type.equals("report")
                || type.equals("conversationID"))
            format = paths[5];
        else if (type.equals("searchPath") || type.equals("path"))
            format = paths[paths.length - 1];
        else
            throw new CCSGeneralException(
                    "REQUEST_ERROR",
                    HttpURLConnection.HTTP_BAD_REQUEST);

        return format;
    }

    /**
     * Parses the REST options, looks up the provider for sourceID and asks it for the saved
     * output's store ID, using the fixed format HTML and the parsed burst values.
     */
    @Override
    public String getSavedOutputStoreID(BIBusEnvelope envelope,
            MessageContext msgContext, String sourceID)
            throws CCSGeneralException, CCSAuthenticationException
    {

        extractRESTOptions(envelope);

        m_provider = m_session.getProviderFromID(sourceID);
        return m_provider.getSavedOutputStoreID("HTML", m_burstID, m_burstKey);
    }
}
