/*
 * Reports the output formats a provider supports. The SOAP path takes the source ID from the
 * request path, or from the request body when the path has none, and returns a
 * GetOutputFormatsResponse element listing each format. The REST path reads the response format
 * from the URL path and writes the same list as JSON or CSV, with XML for anything else. Both
 * paths fetch the list from the provider on each request and pass CCSExceptions to the session's
 * SOAP or REST error handler.
 */
package com.norbevia.ccs.service.command;

import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.SoapParms;
import com.norbevia.ccs.transports.XMLTransport;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class OutputFormatsCommand extends ACommand
{

    /**
     * The response format names are compared case-insensitively with the lowercased path segment.
     */
    private final String JSON_FMT = "json";

    private final String XML_FMT = "xml";

    private final String CSV_FMT = "csv";

    private final String JSON_CONTENT_TYPE = "application/json";

    private final String CSV_CONTENT_TYPE = "text/csv";

    private final String PATH_INFO = "path_info";

    private final String XSD_RESPONSE_NAME = "GetOutputFormatsResponse";

    private final String ROOT_ELEM_NAME = "supportedFormats";

    private final String XML_RESPONSE_ELEMENT = "outputFormatName";

    /**
     * Filled from the provider on each request; a null list yields an empty response in all three
     * formatters.
     */
    private String[] m_supportedFormatsArray;

    @Override
    public void performSoapAction(Element request, MessageContext msgCtx)
    {
        try
        {
            // Prefer the source ID from the path, fall back to the request
            String extractedID = m_session.extractSourceIDFromPath(msgCtx);
            if (null == extractedID)
            {
                extractedID = SoapParms.extractSourceID(request);
            }

            m_provider = m_session.getProviderFromID(extractedID);

            m_supportedFormatsArray = m_provider.getSupportedOutputFormats();

            Element response = getSupportedFormatsAsXML(m_supportedFormatsArray);
            m_session.setSOAPResponse(response);

        }
        catch (CCSException ccse)
        {
            m_session.handleSOAPCCSException(msgCtx, ccse);
        }
    }

    /**
     * Chooses the response representation from the path. An empty format means xml, and any value
     * other than json or csv, such as an outputFormats segment, also yields XML.
     */
    public void performRestAction(BIBusEnvelope envelope,
            MessageContext msgCtx, String sourceID)
    {
        try
        {
            String path = (String) msgCtx.getProperty(PATH_INFO);

            String format = getFromat(path);

            if (Utilities.isNullOrEmpty(format))
                format = XML_FMT;
            else
                format = format.toLowerCase();

            // The provider is looked up only after the path is parsed, so a malformed path fails
            // with 400 first.
            m_provider = m_session.getProviderFromID(sourceID);

            m_supportedFormatsArray = m_provider.getSupportedOutputFormats();

            if (JSON_FMT.equalsIgnoreCase(format))
                formatJSONResponse(m_supportedFormatsArray);
            else if (CSV_FMT.equalsIgnoreCase(format))
                formatCSVResponse(m_supportedFormatsArray);
            else
                formatXMLResponse(m_supportedFormatsArray);
        }
        catch (CCSException ccse)
        {
            m_session.handleRESTCCSException(ccse, msgCtx);
        }
        catch (IOException io)
        {
            // Only JSON serialization declares IOException here; it becomes a 500 error block.
            CCSGeneralException generalException = new CCSGeneralException("ERROR", io,
                    HttpURLConnection.HTTP_INTERNAL_ERROR);

            m_session.generateRESTErrorBlock(generalException, msgCtx);
        }
    }

    private void formatXMLResponse(String[] formatsArray)
    {
        // Unlike the CSV and JSON branches, this one sets no content type.
        Element response = getSupportedFormatsAsXML(formatsArray);
        m_session.setResponseAsString(response.asXML());
    }

    private Element getSupportedFormatsAsXML(String[] formatsArray)
    {
        Namespace nsResponse = m_session.getResponseNamespace();

        Element response = DocumentHelper.createElement(new QName(
                XSD_RESPONSE_NAME, nsResponse));
        Element supportedFormatsResponse = response.addElement(new QName(
                ROOT_ELEM_NAME, nsResponse));

        if (formatsArray != null && formatsArray.length > 0)
        {
            for (int i = 0; i < formatsArray.length; i++)
            {
                supportedFormatsResponse.addElement(new QName(
                        XML_RESPONSE_ELEMENT, nsResponse)).setText(
                        formatsArray[i]);
            }
        }

        return response;
    }

    private void formatCSVResponse(String[] formatsArray)
    {
        ((XMLTransport) m_session.getTransport())
                .setContentType(CSV_CONTENT_TYPE);
        // Arrays.toString gives for example "[PDF, CSV]", and the brackets are stripped to leave
        // "PDF, CSV". An empty array gives "[]", shorter than three characters, so the body is
        // empty.
        String response = Arrays.toString(formatsArray);
        if (formatsArray == null || response.length() < 3)
        {
            response = "";
        }
        else
        {
            response = response.substring(1, response.length() - 1);
        }
        m_session.setResponseAsString(response);
    }

    @SuppressWarnings("unchecked")
    private void formatJSONResponse(String[] formatsArray) throws IOException
    {
        // Produces {"supportedFormats":[...]}, with an empty array when the provider returns null.
        JSONArray jsonArray = new JSONArray();
        if (formatsArray != null)
            jsonArray.addAll(Arrays.asList(formatsArray));

        ((XMLTransport) m_session.getTransport())
                .setContentType(JSON_CONTENT_TYPE);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put(ROOT_ELEM_NAME, jsonArray);

        String formatsResponse = jsonObject.serialize();
        m_session.setResponseAsString(formatsResponse);
    }

    /**
     * Parses like getFormat in OutputFormatCommand but also accepts five parts.
     * /rds/outputformats/report/abc splits into five parts and returns xml;
     * /rds/outputformats/report/abc/json returns json from paths[5].
     */
    protected String getFromat(String pathInfo) throws CCSGeneralException
    {
        // Format is in the form

        // /rds/outputformats/report/path
        // or
        // /rds/outputformats/report/path/outputFormats
        // or
        // /rds/outputformats/report/storeID
        // or
        // /rds/outputformats/report/storeID/outputFormats

        String[] paths = pathInfo.split("/");

        String format = "";

        if (paths.length < 6)
        {
            if (paths.length == 5)
            {
                // the command in the format
                // /rds/outputformats/report/somepath
                // which implies default XML format

                format = "xml"; // default
                return format;
            }

            throw new CCSGeneralException(
                    "REQUEST_ERROR",
                    HttpURLConnection.HTTP_BAD_REQUEST);
        }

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
}
