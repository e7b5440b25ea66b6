package com.norbevia.ccs.service.command;

import com.norbevia.ccs.content.PromptValue;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.SoapParms;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Manages getPromptAnswers operation with either SOAP or REST.
 */
public class PromptAnswerCommand extends ACommand {

    // XML tag strings for Prompt Answers command.
    private static final String PROMPT_ANSWERS = "promptAnswers";

    /**
     * Performs initializations required at Prompt Answer operation.
     * 
     * @see com.norbevia.ccs.service.command.ACommand#initialize()
     */
    protected void initialize() {
    }

    /**
     * Performs Prompt Answer operation with REST.
     * 
     * @see com.norbevia.ccs.service.command.ACommand#performRestAction(com.norbevia.pogo.pdk.BIBusEnvelope,
     *      com.norbevia.pogo.pdk.MessageContext, java.lang.String)
     **/
    public void performRestAction(BIBusEnvelope bBusEnvelope,
            MessageContext context, String sourceID) {
        // The REST form takes the source ID from the request path, while SOAP reads it from the
        // promptID parameter.
        try {
            Element promptAnswer = DocumentHelper.createElement(new QName(PROMPT_ANSWERS, m_session.getResponseNamespace()));
            getPromptAnswers(promptAnswer, sourceID, m_session.getResponseNamespace());
            // The REST response is the serialized promptAnswers element, which is empty when the
            // session has no prompts.
            m_session.setResponseAsString(promptAnswer.asXML());
        } catch (CCSException ce) {
            m_session.handleRESTCCSException(ce, context);
        }
    }

    /**
     * Performs Prompt Answer operation with SOAP.
     * 
     * @see com.norbevia.ccs.service.command.ACommand#performSoapAction(org.dom4j.Element,
     *      com.norbevia.pogo.pdk.MessageContext)
     **/
    public void performSoapAction(Element body, MessageContext context) {
        try {
            Element promptAnswer = DocumentHelper.createElement(new QName("GetPromptAnswersResponse",
                    m_session.getResponseNamespace()));
            // promptID is read as a string parameter and used as the source ID for the prompt
            // lookup.
            getPromptAnswers(promptAnswer, SoapParms.getStringParm(body, "promptID", false), m_session.getResponseNamespace());
            m_session.setSOAPResponse(promptAnswer);
        } catch (CCSException ce) {
            m_session.handleSOAPCCSException(context, ce);
        }
    }

    /**
     * Interrogates the server for the prompt values and adds them to the
     * promptAnswer element.
     * 
     * @param promptAnswer
     *            the promptAnswer element that the response will be added to.
     * @param namespace
     *            the namespace to be used when prompt values are serialized for
     *            output.
     * @param sourceID
     *            the source id for the response
     * @throws CCSGeneralException
     * @throws CCSAuthenticationException
     * 
     */
    public void getPromptAnswers(Element promptAnswer, String sourceID, Namespace namespace)
            throws CCSGeneralException, CCSAuthenticationException {

        // A null result means no prompts are available, and the element is returned without
        // children.
        PromptValue[] promptValues = m_session.getPrompts(sourceID);
        if (promptValues == null)
            return;

        // Each value is serialized in the response namespace and added in array order.
        for (int i = 0; i < promptValues.length; i++)
            promptAnswer.add(promptValues[i].toXML(namespace, true));
    }

}
