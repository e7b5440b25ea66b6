/*
 * Answers prompt-description requests over REST or SOAP by gathering prompt values and an optional
 * search value from the request, asking the session's content provider to describe the prompts,
 * and copying the provider's first result stream into a GetPromptDescriptionResponse element. Both
 * entry points only collect inputs and then call describePrompts, which also keeps the connector's
 * conversation cache in step: a conversationID sent in the request selects a cached conversation,
 * and the conversation the provider returns is added, updated or removed under that ID. The ID is
 * echoed in the response so a later request can carry on the same prompting sequence. CCSException
 * failures go to the session's REST or SOAP error handler rather than to the caller.
 */
package com.norbevia.ccs.service.command;

import com.norbevia.ccs.cache.ConversationCache;
import com.norbevia.ccs.content.ContentProvider;
import com.norbevia.ccs.content.PromptValue;
import com.norbevia.ccs.content.SearchPromptValue;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.Norbevia8Connector;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.service.SoapParms;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import java.io.InputStream;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

/**
 * Manages getPromptDescription operation with either SOAP or REST.
 */
public class PromptDescriptionCommand extends ACommand {

    // XML tag strings for Prompt Description command.
    final private static String CONVERSATION_ID_TAG = "conversationID";

    /**
     * Performs initializations required at Prompt Description operation.
     * 
     * @see com.norbevia.ccs.service.command.ACommand#initialize()
     */
    protected void initialize() {
    }

    /**
     * Performs Prompt Description operation with REST.
     * 
     * @see com.norbevia.ccs.service.command.ACommand#performRestAction(com.norbevia.pogo.pdk.BIBusEnvelope,
     *      com.norbevia.pogo.pdk.MessageContext, java.lang.String)
     **/
    public void performRestAction(BIBusEnvelope bBusEnvelope,
            MessageContext context, String sourceID) {
        try {
            // The source ID selects the content provider, so without it the request fails with a
            // 400 before any form data is read.
            if (null == sourceID) {
                // No Source ID configured generate error.
                throw new CCSGeneralException(
                        "REQUEST_ERROR", 400);
            }

            // The xmlData form field carries the prompt values as XML; when no document comes
            // back, promptValuesRoot stays null and describePrompts sends the provider no prompt
            // values, search value or cached conversation.
            Document packet = extractXMLFormData(bBusEnvelope
                    .getFormValue("xmlData"));
            Element promptValues = null;

            boolean reprompt = false;
            String repromptStr = bBusEnvelope
                    .getFormValue("reprompt");
            // Only a case-insensitive "true" turns reprompt on; a missing or empty field, or text
            // such as "yes" or "1", leaves it false.
            if (!Utilities.isNullOrEmpty(repromptStr)) {
                if (repromptStr.equalsIgnoreCase("true"))
                    reprompt = true;
            }

            if (null != packet) {
                promptValues = packet.getRootElement();
            }

            Element promptDescription = DocumentHelper.createElement(new QName("GetPromptDescriptionResponse", m_session.getResponseNamespace()));
            describePrompts(sourceID, promptValues,
                    promptDescription, reprompt);
            m_session.setResponseAsString(promptDescription.asXML());
        } catch (CCSException ce) {
            m_session.handleRESTCCSException(ce, context);
        }
    }

    /**
     * Performs Prompt Description operation with SOAP.
     * 
     * @see com.norbevia.ccs.service.command.ACommand#performSoapAction(org.dom4j.Element,
     *      com.norbevia.pogo.pdk.MessageContext)
     **/
    public void performSoapAction(Element body, MessageContext context) {
        try {
            String sourceID = SoapParms.extractSourceID(body);
            Element promptDescription = DocumentHelper.createElement(new QName("GetPromptDescriptionResponse", m_session.getResponseNamespace()));
            // The whole SOAP body serves as the prompt values root, so conversationID,
            // promptValues and searchPValue are read as direct children of the body.
            describePrompts(sourceID, body, promptDescription, SoapParms
                    .getBooleanParm(body, "reprompt", false, true));
            m_session.setSOAPResponse(promptDescription);
        } catch (CCSException ce) {
            m_session.handleSOAPCCSException(context, ce);
        }
    }

    /**
     * Sets the prompt description response in the provided prompt description
     * element.
     * 
     * @param sessionID
     *            the ID that represents the SOAP or REST session.
     * @param promptValuesRoot
     *            the element that represents the root of the prompt values.
     * @param promptDescription
     *            the prompt description element that the prompt description
     *            response is added to.
     * @param reprompt
     *            whether this is a re-prompt request or not
     * @throws CCSAuthenticationException
     * @throws CCSGeneralException
     *             If there is a problem getting the prompt description from the
     *             server.
     */
    public void describePrompts(String sessionID, Element promptValuesRoot,
            Element promptDescription, boolean reprompt)
            throws CCSGeneralException, CCSAuthenticationException {
        try {
            String sessionCache = null;
            PromptValue[] promptValues = null;
            SearchPromptValue searchPValue = null;
            Norbevia8Connector connector = m_session.getConnect();
            ContentProvider provider = m_session.getProviderFromID(sessionID);
            // With no root, promptValues and searchPValue stay null rather than empty, and
            // sessionCache stays null so no cache lookup follows.
            if (promptValuesRoot != null) {
                Element root = promptValuesRoot
                        .element(CONVERSATION_ID_TAG);
                if (root != null)
                    sessionCache = root.getText();
                List promptValueNodes = promptValuesRoot
                        .elements("promptValues");
                // Each promptValues child becomes one PromptValue parsed as namespace version V1;
                // a root with no such children gives an empty array of length 0, not null.
                promptValues = new PromptValue[promptValueNodes.size()];
                for (int i = 0; i < promptValueNodes.size(); i++) {
                    promptValues[i] = PromptValue.parsePromptValue(
                            (Element) promptValueNodes.get(i),
                            Constants.NamespaceVersion.V1);
                }
                // Search Prompt Value
                Element searchPvalueNode = promptValuesRoot
                        .element("searchPValue");
                if (searchPvalueNode != null) {
                    searchPValue = new SearchPromptValue();
                    searchPValue.parseXML(searchPvalueNode);
                }
            }
            ConversationCache conversationCache = connector.conversationCache();
            Conversation conversation = null;
            // Only an ID sent by the caller selects a cached conversation; a first request hands
            // the provider a null conversation.
            if (null != sessionCache) {
                conversation = conversationCache
                        .getConversation(sessionCache);
            }
            Conversation descriptionConversation = provider
                    .retrievePromptDescription(promptValues, searchPValue,
                            conversation, reprompt);
            // A new description conversation gets a fresh ID from addConversation, an existing ID
            // is overwritten with the new state, and when the provider returns null the old entry
            // is deleted. For example, a request carrying an ID whose provider call returns null
            // deletes that entry and clears sessionCache, so no conversationID element is written
            // back.
            if (descriptionConversation != null) {
                if (sessionCache == null) {
                    sessionCache = conversationCache
                            .addConversation(descriptionConversation);
                } else {
                    conversationCache.updateConversation(sessionCache,
                            descriptionConversation);
                }
            } else if (sessionCache != null) {
                // Remove the conversation.
                conversationCache.deleteConversation(sessionCache);
                sessionCache = null;
            }
            // Only the first stream is parsed. Its root is detached first because dom4j refuses to
            // add an element that still belongs to another document. With no streams the response
            // stays empty and no conversationID is written, even when one was cached.
            InputStream[] results = provider.getInputStreams();
            if ((null != results) && (results.length > 0)) {
                SAXReader reader = new SAXReader();
                Document document = reader
                        .read(new InputSource(results[0]));
                Element promptDescrip = document.getRootElement();
                promptDescrip.detach();
                promptDescription.add(promptDescrip);
                if (null != sessionCache) {
                    promptDescription.addElement(new QName(CONVERSATION_ID_TAG, m_session.getResponseNamespace())).setText(
                            sessionCache);
                }
            }
        } catch (DocumentException e) {
            // A stream that fails to parse surfaces as a CCSGeneralException built with no
            // arguments, which both entry points hand to the session's error handler.
            throw new CCSGeneralException();
        }
    }

}
