/*
 * Handles the topic collection. Before the AtomPub dispatch it resolves a content provider for the
 * view id and hands the provider's store id to the base class, so create and read work on that
 * store id rather than on the raw view id. Create adds a topic through CollabConnector under a
 * link base built from the request. Read lists topics either alone or with their comments. Update
 * and delete do nothing and return an empty string.
 */
package com.norbevia.ccs.service.command;

import com.norbevia.ccs.collaboration.CollabConnector;
import com.norbevia.ccs.content.ContentProvider;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import org.dom4j.Document;

public class TopicsCommand extends AAtomPubCommand {

	@Override
    public void performRestAction(BIBusEnvelope envelope, MessageContext context, String viewID) {
        try {
            // Any CCSException raised inside the try is answered through the session's REST error
            // handler instead of propagating.
            m_provider = ContentProvider.getProvider(viewID, m_session.getConnect(), m_session.getCookies(), m_session);
			super.performRestAction(envelope, context, m_provider.getStoreID());
		} catch (CCSException e) {
			m_session.handleRESTCCSException(e, context);
		}
	}

	@Override
	protected String createResource(BIBusEnvelope envelope, MessageContext context,
			String viewID, Document xml) throws CCSGeneralException,
			CCSAuthenticationException, CCSPromptException {
        // Example: SCRIPT_NAME "/cgi" and path_info "/rest/topics/r1" give "/cgi/rest/topic/", where
        // the topic command serves the new topic's id that the connector appends.
        String basePath = envelope.getEnvironmentValue("SCRIPT_NAME") + "/" + ((String) context.getProperty("path_info")).split("/")[1] + "/topic/";
        // viewID here is the store id that performRestAction substituted.
        return CollabConnector.createTopic(m_session.getCookies(), envelope, viewID, xml, basePath);
	}

	@Override
	protected String readResource(BIBusEnvelope envelope, MessageContext context,
			String viewID) throws CCSGeneralException, CCSAuthenticationException,
			CCSPromptException {
		String expand = envelope.getFormValue("expandAll");
        // Only an expandAll value of "true", in any letter case, selects topics with comments; an
        // absent or other value lists topics by report.
        if (expand != null && expand.toLowerCase().equals("true")) {
            return CollabConnector.getTopicsAndComments(m_session.getCookies(), envelope, viewID);
        } else {
            return CollabConnector.getTopicsByReport(m_session.getCookies(), envelope, viewID);
        }
	}

    @Override
    protected String updateResource(BIBusEnvelope envelope, MessageContext context, String viewID, Document xml) throws CCSGeneralException,
            CCSAuthenticationException, CCSPromptException {
        //do nothing
        return "";
    }

    @Override
    protected String deleteResource(BIBusEnvelope envelope, MessageContext context,
                                    String viewID) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
        //do nothing
        return "";
	}

}
