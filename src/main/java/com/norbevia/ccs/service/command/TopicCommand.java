/*
 * Serves a single topic through the AtomPub command base, using the session cookies and the id
 * from the request path. A read fetches the topic from CollabConnector and returns it serialized
 * with asXML, and a delete asks the connector to remove it. Update and create return null.
 */
package com.norbevia.ccs.service.command;

import com.norbevia.ccs.collaboration.CollabConnector;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import org.dom4j.Document;

public class TopicCommand extends AAtomPubCommand {

	@Override
	protected String readResource(BIBusEnvelope envelope, MessageContext context,
			String viewID) throws CCSGeneralException,
			CCSAuthenticationException, CCSPromptException {
        // Get the topic
        return CollabConnector.getTopic(m_session.getCookies(), envelope, getId(context)).asXML();
	}

    @Override
    protected String updateResource(BIBusEnvelope envelope, MessageContext context, String viewID, Document xml) throws CCSGeneralException,
            CCSAuthenticationException, CCSPromptException {
		return null;
	}

    @Override
    protected String deleteResource(BIBusEnvelope envelope, MessageContext context,
                                    String viewID) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {

		return CollabConnector.deleteTopic(m_session.getCookies(), envelope, getId(context));
	}

    @Override
    protected String createResource(final BIBusEnvelope envelope, final MessageContext context, final String viewID, final Document xml)
            throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
        // do nothing - create in topics handles creating a topic in a location
        return null;
    }

    /**
     * Same path rule as the task command: the fourth segment of a four-part path, or the fifth
     * when the fourth is "id" in any letter case, so "/rest/topic/ID/x9" gives "x9"; other shapes
     * give null, which read and delete pass on to the connector.
     */
    private String getId(MessageContext context) {
        String path = (String) context.getProperty("path_info");
        String[] pathParts = path.split("/");

        if (pathParts.length == 4)
            return pathParts[3];
        else if (pathParts.length == 5 && pathParts[3].equalsIgnoreCase("id"))
            return pathParts[4];
        else
            return null;
    }
}
