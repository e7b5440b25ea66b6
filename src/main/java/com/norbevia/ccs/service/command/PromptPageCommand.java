package com.norbevia.ccs.service.command;

import com.norbevia.ccs.content.ContentProvider;
import com.norbevia.ccs.content.PromptValue;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.CommandSession;
import com.norbevia.ccs.service.SoapParms;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Manages getPromptPage operation with either SOAP or REST.
 */
public class PromptPageCommand extends ACommand {

    // XML tag strings for Prompt Page command.
    final private static String PROMPT_ID_TAG = "promptID";

    final private static String URL_TAG = "url";

    /**
     * These flags are instance state. Each request path sets them before collectPrompts reads them
     * to build the gateway URL.
     */
    private boolean m_useRelativeURL = false;

    private boolean m_useGatewayURI = false;

    /**
     * Performs initializations required at Prompt Page operation.
     * 
     * @see com.norbevia.ccs.service.command.ACommand#initialize()
     */
    protected void initialize() {
    }

    /**
     * Performs Prompt Page operation with REST.
     * 
     * @see com.norbevia.ccs.service.command.ACommand#performRestAction(com.norbevia.pogo.pdk.BIBusEnvelope,
     *      com.norbevia.pogo.pdk.MessageContext, java.lang.String)
     **/
    public void performRestAction(BIBusEnvelope bBusEnvelope,
            MessageContext context, String sourceID) {
        try {

            String gatewayURI = bBusEnvelope
                    .getFormValue("useGatewayURI");
            // "y", "yes" (any case) and "1" are mapped to "true". Other values go through
            // Boolean.parseBoolean, so "TRUE" is true and "no" or "0" are false. An absent value
            // leaves the flag unchanged.
            if (!Utilities.isNullOrEmpty(gatewayURI)) {
                if ((gatewayURI.equalsIgnoreCase("y"))
                        || (gatewayURI.equalsIgnoreCase("yes"))
                        || (gatewayURI.equals("1"))) {
                    gatewayURI = "true";
                }
                m_useGatewayURI = Boolean.parseBoolean(gatewayURI);
            }

            String relativeURL = bBusEnvelope
                    .getFormValue("useRelativeURL");
            // The same mapping applies here: "y", "yes" or "1" become true, and anything else
            // follows Boolean.parseBoolean.
            if (!Utilities.isNullOrEmpty(relativeURL)) {
                if ((relativeURL.equalsIgnoreCase("y"))
                        || (relativeURL.equalsIgnoreCase("yes"))
                        || (relativeURL.equals("1"))) {
                    relativeURL = "true";
                }

                m_useRelativeURL = Boolean.parseBoolean(relativeURL);

            }

            Element promptPageResponse = DocumentHelper.createElement(new QName(
                    "GetPromptPageResponse",
                    m_session.getResponseNamespace()));
            // The provider must be resolved before collectPrompts, which reads m_provider.
            m_provider = m_session.getProviderFromID(sourceID);

			// Simplified REST parameters are gathered under a temporary element. The prompt values
			// are then parsed from it in the same way as from a SOAP body.
			Element promptValues = DocumentHelper.createElement("promptAnswers");

			Utilities.processSimplifiedRESTParameters(bBusEnvelope, promptValues);
			PromptValue[] promptAnswers = SoapParms.getPromptParms(promptValues,
				"promptValues", true);
            collectPrompts(promptPageResponse, m_session, promptAnswers);

            m_session.setResponseAsString(promptPageResponse.asXML());

        } catch (CCSException ce) {
            m_session.handleRESTCCSException(ce, context);
        }
    }

    /**
     * Performs Prompt Page operation with SOAP.
     * 
     * @see com.norbevia.ccs.service.command.ACommand#performSoapAction(org.dom4j.Element,
     *      com.norbevia.pogo.pdk.MessageContext)
     **/
    public void performSoapAction(Element body, MessageContext context) {
        try {
            m_useGatewayURI = SoapParms.getBooleanParm(body,
                    "useGatewayURI", false, true);

            m_useRelativeURL = SoapParms.getBooleanParm(body,
                    "useRelativeURL", false, true);

            // A source ID in the request path takes precedence over one in the SOAP body.
            String sourceID = m_session.extractSourceIDFromPath(context);
            if (null == sourceID) {
                sourceID = SoapParms.extractSourceID(body);
            }

            m_provider = m_session.getProviderFromID(sourceID);

            Element promptPageResponse = DocumentHelper.createElement(new QName(
                    "GetPromptPageResponse",
                    m_session.getResponseNamespace()));
            PromptValue[] promptAnswers = SoapParms.getPromptParms(body,
                    "promptValues", true);

            collectPrompts(promptPageResponse, m_session, promptAnswers);
            m_session.setSOAPResponse(promptPageResponse);
        } catch (CCSException ce) {
            m_session.handleSOAPCCSException(context, ce);
        }
    }

    /**
     * Interrogates the server for the prompt ID and gateway url provided the
     * prompt values and adds to the promptPage element.
     * 
     * @param promptPage
     *            the promptPage element that the response will be added to.
     * @param session
     *            the CommandSession the for the request
     * @param promptValues
     *            an array of prompt values
     * @throws CCSGeneralException
     * @throws CCSAuthenticationException
     */
    protected void collectPrompts(Element promptPage, CommandSession session,
            PromptValue[] promptValues) throws CCSGeneralException,
            CCSAuthenticationException {

        // build the gateway URI
        String gwURL = session.getGatewayURL(m_useRelativeURL, m_useGatewayURI);

        // get the prompt structure
        ContentProvider.PromptStruct ps = m_provider
                .getPromptPage(gwURL, promptValues);

        // Both the prompt ID and the URL elements are created in the response namespace.
        Namespace ns = session.getResponseNamespace();

        // add the data to the appropriate element
        promptPage.addElement(new QName(PROMPT_ID_TAG, ns)).setText(ps.getID());

        promptPage.addElement(new QName(URL_TAG, ns)).setText(ps.getURL());

    }
}
