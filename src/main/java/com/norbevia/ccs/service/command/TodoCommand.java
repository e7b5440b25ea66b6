/*
 * Handles a task resource through the AtomPub command base, and only an update does any work. It
 * reads the status element from the request document and, for "complete" or "incomplete", has
 * CollabConnector complete or reopen the task named in the request path, passing the session
 * cookies and envelope. Create, read and delete return null.
 */
package com.norbevia.ccs.service.command;

import com.norbevia.ccs.collaboration.CollabConnector;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import org.dom4j.Document;

public class TodoCommand extends AAtomPubCommand {

    @Override
    protected String updateResource(BIBusEnvelope envelope, MessageContext context, String viewID, Document xml) throws CCSGeneralException,
            CCSAuthenticationException, CCSPromptException {

        // elementText yields null when the root has no status child; both constant-first equals
        // checks then fail and the document is echoed back.
        String status = xml.getRootElement().elementText("status");

        if ("complete".equals(status)) {
            return CollabConnector.completeTask(m_session.getCookies(), envelope, getId(context));
        } else if ("incomplete".equals(status)) {
            return CollabConnector.reopenTask(m_session.getCookies(), envelope, getId(context));
        } else {
            return xml.getRootElement().asXML();
        }
    }

    @Override
    protected String createResource(BIBusEnvelope envelope, MessageContext context, String viewID, Document xml) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
        return null;
    }

    @Override
    protected String readResource(BIBusEnvelope envelope, MessageContext context, String viewID) throws CCSGeneralException, CCSAuthenticationException,
            CCSPromptException {
        return null;
    }

    @Override
    protected String deleteResource(BIBusEnvelope envelope, MessageContext context, String viewID) throws CCSGeneralException,
            CCSAuthenticationException, CCSPromptException {
        return null;
    }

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
