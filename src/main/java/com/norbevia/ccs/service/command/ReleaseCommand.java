package com.norbevia.ccs.service.command;

import com.norbevia.ccs.content.ContentProvider;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.service.CCSDataResult;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * Manages releaseConversation operation with either SOAP or REST.
 */
public class ReleaseCommand extends ASecondaryCommand {

    /**
     * No initializations required at ReleaseCommand operation.
     * 
     * @see com.norbevia.ccs.service.command.ACommand#initialize()
     */
    protected void initialize() {
        // No initialization required for this command
    }

    /**
     * Releases specified conversation.
     **/
    public void performRestAction(BIBusEnvelope bBusEnvelope,
            MessageContext context, String regionSessionID) {
        // Release is available only through REST; the SOAP form does nothing.
        try {
            // Get the Conversation for the given ID.
            Conversation conversation = m_session
                    .recoverConversation(regionSessionID);
            // Check that the conversation has been found. If not
            // throw an exception, otherwise release the conversation.
            if (conversation != null) {
                ContentProvider provider = m_session
                        .getProviderFromConversation(conversation);
                // The provider that owns the conversation releases it, and a noerror element
                // confirms success.
                provider.releaseConversation(conversation);
                Element noerror = DocumentHelper.createElement(new QName("noerror", m_session.getResponseNamespace()));
                m_session.setResponseAsString(noerror.asXML());
            } else {
                // An unknown ID is reported as INVALID_CONVERSATION with status 404 through the
                // REST error handler.
                String[] inserts = { regionSessionID };
                throw new CCSGeneralException(
                        "INVALID_CONVERSATION", inserts, 404);
            }
        } catch (CCSException ce) {
            m_session.handleRESTCCSException(ce, context);
        }
    }

    /**
     * Performs release operation with SOAP.
     * 
     * @see com.norbevia.ccs.service.command.ACommand#performSoapAction(org.dom4j.Element,
     *      com.norbevia.pogo.pdk.MessageContext)
     **/
    public void performSoapAction(Element body, MessageContext context) {
        // Do nothing here.
    }

    /**
     * Does nothing.
     * 
     * @see com.norbevia.ccs.service.command.ASecondaryCommand#doAsyncRESTOutput(com.norbevia.ccs.service.Conversation,
     *      com.norbevia.pogo.pdk.MessageContext)
     */
    protected void doAsyncRESTOutput(Conversation conversation,
            MessageContext context) {
        //Do nothing here
    }

    /**
     * Does nothing.
     * 
     * @see com.norbevia.ccs.service.command.ASecondaryCommand#doRESTAsync(com.norbevia.pogo.pdk.BIBusEnvelope,
     *      com.norbevia.pogo.pdk.MessageContext)
     */
    protected Conversation doRESTAsync(BIBusEnvelope bBusEnvelope,
            MessageContext context) throws CCSGeneralException,
            CCSAuthenticationException, CCSPromptException {
        // No conversation is needed in this case.
        return null;
    }

    /**
     * Does nothing.
     * 
     * @see com.norbevia.ccs.service.command.ASecondaryCommand#doRestSync(com.norbevia.pogo.pdk.MessageContext)
     */
    protected void doRestSync(MessageContext context)
            throws CCSGeneralException, CCSAuthenticationException,
            CCSPromptException {
        // Nothing to do here
    }

    /**
     * Does nothing
     * 
     * @see com.norbevia.ccs.service.command.ASecondaryCommand#extractRESTOptions(com.norbevia.pogo.pdk.BIBusEnvelope)
     */
    protected void extractRESTOptions(BIBusEnvelope bBusEnvelope)
            throws CCSGeneralException {
        // Nothing to do here.

    }

    /**
     * Does nothing
     * 
     * @see com.norbevia.ccs.service.command.ASecondaryCommand#createResponse(org.dom4j.Element,
     *      com.norbevia.ccs.service.Conversation, java.lang.String)
     */
    protected CCSDataResult createResponse(Element target,
            Conversation conversation, String regionSessionID)
            throws CCSGeneralException, CCSPromptException,
            CCSAuthenticationException {
        // Nothing to do here.
        return null;
    }
}
