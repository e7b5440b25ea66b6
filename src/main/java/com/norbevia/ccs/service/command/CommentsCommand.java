package com.norbevia.ccs.service.command;

import com.norbevia.ccs.collaboration.CollabConnector;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import org.dom4j.Document;

/**
 * REST command for retrieving and creating comments for a given topic.
 *
 * The AAtomPubCommand provides implementation of various HTTP requests.
 */
public class CommentsCommand extends AAtomPubCommand
{
	@Override
	protected String createResource(BIBusEnvelope allParams, MessageContext ctx, String id, Document atomXML)

		throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
	{
		// The id argument is not used; the topic comes from the request path.
		return CollabConnector.createComment(m_session.getCookies(), allParams, getId(ctx), atomXML);
	}

	@Override
	protected String readResource(BIBusEnvelope allParams, MessageContext ctx, String id)
			throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
	{
		return CollabConnector.getCommentsByTopic(m_session.getCookies(), allParams, getId(ctx));
	}

	@Override
	protected String updateResource(BIBusEnvelope allParams, MessageContext ctx, String id, Document atomXML)
			throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
	{
		return "";
	}

	@Override
	protected String deleteResource(BIBusEnvelope allParams, MessageContext ctx, String id)
			throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
	{
		return "";
	}

	
	/**
	 * Fetches the RESTful topic ID as specified in the URI
	 * 
	 * @param ctx the MessageContext for the request
	 * @return the topic identifier or null if none exists
	 */
	private String getId(MessageContext ctx)
	{
		// path_info must be present; a null value throws NullPointerException on split.
		String path = (String) ctx.getProperty("path_info");
		// expects ~/rest/comments/{id} or ~/rest/comments/topic/{id}
		String[] parts = path.split("/");
		// "/rest/comments/42" splits into "", "rest", "comments", "42", giving "42". A trailing
		// slash adds no element, because split drops trailing empty strings.
		// "/rest/comments/topic" also has 4 parts and returns "topic".
		if (parts.length == 4) // including ""
		{
			return parts[3];
		}
		else if (parts.length == 5 && parts[3].equalsIgnoreCase("topic"))
		{
			return parts[4];
		}
		
		// Any other shape returns null, and that null is passed on to CollabConnector.
		return null;
	}
	
}
