package com.norbevia.ccs.service.command;

import com.norbevia.ccs.content.ContentProvider;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.filter.Filter;
import com.norbevia.ccs.formats.CCSFormatter;
import com.norbevia.ccs.formats.FormatLoader;
import com.norbevia.ccs.formats.annotatedhtml.AnnotatedHTMLHandler;
import com.norbevia.ccs.formats.dataset.DatasetHandler;
import com.norbevia.ccs.service.CCSDataResult;
import com.norbevia.ccs.service.Norbevia8Connector;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.service.SoapParms;
import com.norbevia.ccs.transports.XMLTransport;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import java.util.ArrayList;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * 
 * Manages SOAP and REST primary report & report page request sequence.
 */
public class PageNavigationCommand extends ASecondaryCommand {

    /**
     * Performs asynchronous request processing on the result data.
     * 
     * @param conversation
     *            - the Norbevia BI conversation object to be used for multi-part
     *            requests
     * @param context
     *            - the URL message context
     * @throws CCSGeneralException
     * @throws CCSAuthenticationException
     * @throws CCSPromptException
     */
    protected void doAsyncRESTOutput(Conversation conversation,
            MessageContext context) throws CCSGeneralException,
            CCSAuthenticationException, CCSPromptException {
        
        // update conversation data
        ContentProvider provider = m_provider;
        // Data output is retrieved for the conversation before any formatter or data result is
        // built from the same provider.
        provider.retrieveDataOutput(conversation);
        
        // A new loader is created here, unlike createResponse, which uses the session's loader.
        // The same instance is asked for the content type further down.
        FormatLoader formatLoader = new FormatLoader();
        String formatType = (String) conversation.getProperty("format");
        // A null formatter is allowed. Then the formatter setup, width, height and content type
        // steps below are all skipped.
        CCSFormatter formatter = formatLoader.getFormatter(formatType,
                provider);

        // If formatter was loaded through the formatter factory, set the fields.
        if (formatter != null) {
            // Set the content root for formats that require the /webcontent
            // service.
            formatter.setWebcontentRoot(m_session.getWebcontentRoot());
            formatter.setGatewayURI(m_session.getAbsoluteGatewayURL());
            formatter.setConversation(conversation);
        }

        // Get the row count if it is set.
        Integer rows = (Integer) conversation.getProperty("rowLimit");

        // When annotations is TRUE, the annotated HTML handler replaces the loaded formatter. The
        // webcontent root, gateway URI and conversation set above stay on the discarded object;
        // only width and height set below reach the handler.
        Object annotationedHTML = conversation.getProperty("annotations");
        if (Boolean.TRUE.equals(annotationedHTML)) {
            formatter = new AnnotatedHTMLHandler(
                    provider, conversation);
        }

        // Prepare the data result
        CCSDataResult dataResult = new CCSDataResult(m_session.getTransport(),
                provider, null, rows == null ? 0 : rows.intValue(), formatter, getAppenderList(conversation));
        dataResult
                .setSecondaryCommands((ArrayList) conversation
                        .getProperty("SECONDARY_COMMANDS"));           
        // Check in the conversation downgrade for XHTML Interactive rendering
        Constants.Compatibility downgrade = (Constants.Compatibility) conversation
                .getProperty("downgrade");
        // The downgrade is set only when the conversation carries one, so otherwise the result
        // keeps its own setting.
        if (downgrade != null) {
            dataResult.setDowngrade(downgrade);
        }

        // Check if the formatter is of type DatasetHandler and if so add it to
        // the CCSDataResult so that it can be added to the cache for navigation
        // directives.
        if (formatter instanceof DatasetHandler) {
            Norbevia8Connector connector = m_session.getConnect();
            dataResult.setConversation(connector, conversation);
        }

        // If the formatter was specified and loaded set the default image width
        // and height for 2d graphics.
        if (formatter != null) {
            // Get the image value for width if it exists
            Integer width = (Integer) conversation
                    .getProperty("width");
            // Get the image value for height, if it exists
            Integer height = (Integer) conversation
                    .getProperty("height");
            // Width and height are passed through as read and may be null when the request
            // supplied none.
            formatter.setWidth(width);
            formatter.setHeight(height);
            // Set the content type on the transport from the formatter content
            // type map associated with the loader.

            XMLTransport t = (XMLTransport) m_session.getTransport();
            // The content type is looked up by the requested format name rather than from the
            // formatter object. With annotations on, it still reflects the format property.
            t.setContentType(formatLoader.getContentType(formatType));
        }

        // The responder receives the result only after all formatter and result setup is finished.
        m_session.getResponder().setData(dataResult);
    }

    /**
     * Performs asynchronous request processing.
     * 
     * @param bBusEnvelope
     *            the BI Bus Envelope containing the parameters for the
     *            operation
     * @param context
     *            the URL message context
     * @return Conversation object
     * @throws CCSGeneralException
     * @throws CCSAuthenticationException
     * @throws CCSPromptException
     */
    protected Conversation doRESTAsync(BIBusEnvelope bBusEnvelope,
            MessageContext context) throws CCSGeneralException,
            CCSAuthenticationException, CCSPromptException {
        // This relies on m_provider and m_conversation already being set, because navigation
        // starts from the stored conversation.
        Conversation conversation = null;
        String path = (String) context
                .getProperty("path_info");
        // Only the path ending is matched, so any path ending in "/next" pages forward. Any ending
        // other than the four shown is rejected with 400.
        if (path.endsWith("/next"))
            conversation = m_provider.nextPage(m_conversation);
        else if (path.endsWith("/previous"))
            conversation = m_provider.previousPage(m_conversation);
        else if (path.endsWith("/first"))
            conversation = m_provider.firstPage(m_conversation);
        else if (path.endsWith("/last"))
            conversation = m_provider.lastPage(m_conversation);
        else
            throw new CCSGeneralException(
                    "REQUEST_ERROR", 400);
        return conversation;
    }

    /**
     * Processes synchronous REST requests. Notifies the client of method not
     * supported.
     * 
     * @param context
     *            the URL message context
     * @throws CCSGeneralException
     * @throws CCSAuthenticationException
     * @throws CCSPromptException
     */
    protected void doRestSync(MessageContext context)
            throws CCSGeneralException, CCSAuthenticationException,
            CCSPromptException {
        // Page navigation is never served synchronously over REST; every such request is answered
        // with 400.
        throw new CCSGeneralException(
                "OP_NOT_SUPPORTED_ERROR", 400);
    }

    /**
     * Extracts the environment options from the REST request. Not currently
     * supported.
     * 
     * @param bBusEnvelope
     *            the BI Bus Envelope containing the parameters for the
     *            operation
     * @throws CCSGeneralException
     */
    protected void extractRESTOptions(BIBusEnvelope bBusEnvelope)
            throws CCSGeneralException {

    }

    /**
     * Performs a page navigation command as a SOAP action.
     * 
     * @see com.norbevia.ccs.service.command.ACommand#performSoapAction(org.dom4j.Element,
     *      com.norbevia.pogo.pdk.MessageContext)
     **/
    public void performSoapAction(Element soapElement, MessageContext context) {
        // The response root is built before processing so that processRequest can add the session
        // and output elements into it.
        try {
            // Create the root element of the response
            Element outputResponse = DocumentHelper.createElement(new QName(
                    "GetOutputResponse", m_session.getResponseNamespace()));

            CCSDataResult result = processRequest(soapElement, outputResponse);

            // The result is null when the conversation is not complete, and the response then
            // holds only the session element.
            m_session.setSOAPResponse(outputResponse, result);

        } catch (CCSException ce) {
            // Only CCSException is turned into a SOAP fault here; other exceptions propagate to
            // the caller.
            m_session.handleSOAPCCSException(context, ce);
        }
    }

    /**
     * Processes the request data.
     * 
     * @param request
     *            the SOAP message that has the request rooted at the top
     * @param target
     *            the element that represents the response root
     * @return the <code>CCSDataResult<code> that will go out to the transport
     * @throws CCSGeneralException
     * @throws CCSAuthenticationException
     * @throws CCSPromptException
     */
    protected CCSDataResult processRequest(Element request, Element target)
            throws CCSGeneralException, CCSAuthenticationException,
            CCSPromptException {

        // Set the Source ID to the given request
        m_sourceID = SoapParms.extractSourceID(request);

        // Recover the Conversation associated with the session id.
        m_conversation = m_session.recoverConversation(m_sourceID);

        // If no conversation is found for the ID, generate an error.
        if (m_conversation == null) {
            // The requested ID is inserted into the error text and the error carries status 404.
            String[] inserts = { m_sourceID };
            throw new CCSGeneralException(
                    "INVALID_CONVERSATION", inserts, 404);
        }

        // Set the provider. This has to be done first to capture the current
        // request properties for the session.
        m_provider = m_session.getProviderFromConversation(m_conversation);

        // Move the conversation to the page named by the SOAP request.
        if (request.getName().equals("NextRequest")) {
            // The request element name picks the direction. A name other than these four leaves
            // the conversation on its current page, and a response is still built for it.
            m_conversation = m_provider.nextPage(m_conversation);
        } else if (request.getName().equals("PreviousRequest")) {
            m_conversation = m_provider.previousPage(m_conversation);
        } else if (request.getName().equals("LastRequest")) {
            m_conversation = m_provider.lastPage(m_conversation);
        } else if (request.getName().equals("FirstRequest")) {
            m_conversation = m_provider.firstPage(m_conversation);
        }
        // The command type must be updated to save the conversation based
        // on the correct command.
        m_conversation.setProperty(
                "command", getClass()
                        .getName());
        // Generate the page output response and data result and return to
        // the performSoapAction for processing.
        return createResponse(target, m_conversation, m_sourceID);

    }

    /**
     * Generates the response element and provides a reference. The response
     * should be filled with the session information as well as optionally if
     * the conversation is currently available output data.
     * 
     * @param target
     *            the element that represents the root of the response
     * @param conversation
     *            the <code>Conversation</code> that the response should
     *            represent
     * @param ccsSessionID
     *            the ID of the session the response belongs to
     * @return the <code>CCSDataResult<code> that will go out to the transport
     * @throws CCSGeneralException
     * @throws CCSPromptException
     * @throws CCSAuthenticationException
     */
    protected CCSDataResult createResponse(Element target,
            Conversation conversation, String ccsSessionID)
            throws CCSGeneralException, CCSPromptException,
            CCSAuthenticationException {

        // Output is produced only for a "complete" status. Any other status, including none,
        // yields just the session element and a null result.
        String status = (String) conversation
                .getProperty("status");

        // Generate the session.
        target.add(generateSession(conversation, ccsSessionID));

        // Comparing from the literal keeps a missing status from failing here.
        if ("complete".equals(status)) {

            Constants.Compatibility downgrade = (Constants.Compatibility) conversation
                    .getProperty("downgrade");

            // Create an output set
            Element output = target.addElement(new QName("output", m_session
                    .getResponseNamespace()));

            // Add the LDX output tag
            Element ldxOutputElement = null;

            // or optional content output tag
            String format = (String) conversation
                    .getProperty("format");
            // A format takes priority over the downgrade. ContentOutput is used only for a
            // C8_4_OEM downgrade without a format, and LDXOutput is used in every other case.
            if (format != null) {
                ldxOutputElement = output.addElement(new QName("FormatOutput",
                        m_session.getResponseNamespace()));
            } else if ((null != downgrade)
                    && (Constants.Compatibility.C8_4_OEM == downgrade)) {
                ldxOutputElement = output.addElement(new QName("ContentOutput",
                        m_session.getResponseNamespace()));
            } else {
                ldxOutputElement = output.addElement(new QName("LDXOutput",
                        m_session.getResponseNamespace()));
            }

            // This path uses the session's shared loader rather than creating a new one.
            FormatLoader formatLoader = m_session.getFormatLoader();
            CCSFormatter formatter = formatLoader.getFormatter(format,
                    m_provider);

            // Get the filters
            Filter[] filters = (Filter[]) conversation
                    .getProperty("filters");

            // If the formatter was specified and loaded set the default image
            // width and height for 2d graphics.
            if (formatter != null) {
                // Get the image value for width if it exists
                Integer width = (Integer) conversation
                        .getProperty("width");
                // Get the image value for height, if it exists
                Integer height = (Integer) conversation
                        .getProperty("height");
                // Width and height may be null when not supplied.
                formatter.setWidth(width);
                formatter.setHeight(height);
                // Set the content root for formats that require the
                // /webcontent service.
                formatter.setWebcontentRoot(m_session.getWebcontentRoot());
                // Set the gateway uri that can be appended to the webroot
                // to access the gateway
                formatter.setGatewayURI(m_session
                        .getAbsoluteGatewayURL());
                formatter.setConversation(conversation);
            }

            // Data is retrieved after the formatter is configured and before the optional save.
            // That way saveDataContent works on the output of this request.
            m_provider.retrieveDataOutput(conversation);
            // The CSSFormat data and layoutData can be saved to disk as
            // well.

            // Get the save content flag.
            Object saveOutput = conversation
                    .getProperty("saveOutput");
            // Content is saved only when saveOutput is Boolean.TRUE; any other value skips the
            // save.
            if (Boolean.TRUE.equals(saveOutput)) {
                m_provider.saveDataContent(conversation);
            }

            // Return the data set in a DataResult
            int rowlimit = 0;
            // A missing rowLimit is passed to the data result as 0.
            Integer limit = (Integer) (conversation
                    .getProperty("rowLimit"));
            if (null != limit) {
                rowlimit = limit;
            }

            // Content marker for a loaded formatter or for the layoutDataXML format; a request for
            // layoutDataXML with no loaded formatter still gets the content marker. The data
            // marker is used otherwise.
            if ((null != formatter)
                    || ((null != format) && format
                            .equalsIgnoreCase("layoutDataXML"))) {
                // Use content for formatters
                ldxOutputElement
                        .addElement("ccscdatamarker");
            } else {
                // Use data as default for ldx processing
                ldxOutputElement.addElement("ccsdatamarker");
            }

            // The filters array is handed over as read and may be null when none were set.
            CCSDataResult dataResult = new CCSDataResult(m_session
                    .getTransport(), m_provider, filters, rowlimit,
                    formatter, getAppenderList(conversation));
            // Set the downgrade on the CCSDataResult
            if (null != downgrade) {
                dataResult.setDowngrade(downgrade);
            }

            // Check if the formatter is of type DatasetHandler and if so
            // add it to
            // the CCSDataResult so that it can be added to the cache for
            // navigation directives.
            if (formatter instanceof DatasetHandler) {
                Norbevia8Connector connector = m_session.getConnect();
                dataResult.setConversation(connector, conversation);
            }

            // Add any secondary abstraction commands to the data result
            dataResult
                    .setSecondaryCommands((ArrayList) conversation
                            .getProperty("SECONDARY_COMMANDS"));
            return dataResult;
        }
        // A null result tells the caller that there is no output for this conversation yet.
        return null;
    }
}
