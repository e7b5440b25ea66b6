/*
 * Routes collaboration requests to one lazily created backend connector chosen from ConfigMgr
 * settings. Each public static method fetches that shared instance and forwards the cookies, the
 * BIBusEnvelope and IDs to one abstract operation, turning dom4j feed Documents into XML strings
 * where text is returned. getTopicsAndComments chains calls: it fetches a report's topic feed,
 * then each topic's comments feed, and appends copies of the comment entries to the topic feed's
 * root, so one document carries both. Once created, the backend stays fixed, so a later
 * configuration change does not switch it.
 */
package com.norbevia.ccs.collaboration;

import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.pogo.pdk.BIBusEnvelope;

import java.util.List;

import org.apache.commons.httpclient.Cookie;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * This is the class that will wrap the collaboration service. It will be a 
 * singleton that will invoke the API of the selected backend service. There 
 * is an instance method and a static method for each API function. The static
 * methods are thin hooks that call instance methods on the singleton.
 *
 */
public abstract class CollabConnector
{
	/**
	 * Set only by getCollabSingleton while null and never cleared here, so every static call
	 * shares one backend.
	 */
	private static CollabConnector collabSingleton = null;
	
	/**
	 * Synchronized so that concurrent first calls cannot create two connectors; the configuration
	 * is read only while the field is still null.
	 */
	private static synchronized CollabConnector getCollabSingleton()
	{
		if (collabSingleton == null)
		{
			// pick the backend named in the configuration; anything else falls back to HTS
			if ("lotusConnectionActivities".equals(ConfigMgr.getInstance().getCollaborationService()))
			{
				collabSingleton = new LotusActConnector(ConfigMgr.getInstance().getCollaborationServiceURI());
			}
			else
			{
				collabSingleton = new HTSConnector();
			}
		}
		return collabSingleton;
	}
	
	// the instance methods
	protected abstract String addTopic(Cookie[] cookies, BIBusEnvelope bibuse, String userID, Document topic, String reportID)
        	throws CCSGeneralException, CCSAuthenticationException;
	/**
	 * getTopicsAndComments expects the root of this Document to hold entry elements, each with an
	 * id child.
	 */
	protected abstract Document getTopicFeed(Cookie[] cookies, BIBusEnvelope bibuse, String reportID)
        	throws CCSGeneralException, CCSAuthenticationException;
	protected abstract Element getTopicElement(Cookie[] cookies, BIBusEnvelope bibuse, String topicID)
        	throws CCSGeneralException, CCSAuthenticationException;
	protected abstract String addComment(Cookie[] cookies, BIBusEnvelope bibuse, String topicID, Document comment)
        	throws CCSGeneralException, CCSAuthenticationException;
	/**
	 * The entry elements of this feed are what getTopicsAndComments copies into the topic feed.
	 */
	protected abstract Document getCommentsFeed(Cookie[] cookies, BIBusEnvelope bibuse, String topicID)
        	throws CCSGeneralException, CCSAuthenticationException;
	protected abstract String markTaskComplete(Cookie[] cookies, BIBusEnvelope bibuse, String commentID)
        	throws CCSGeneralException, CCSAuthenticationException;
	protected abstract String markTaskIncomplete(Cookie[] cookies, BIBusEnvelope bibuse, String commentID)
        	throws CCSGeneralException, CCSAuthenticationException;

	// the static methods that call the instance methods on the backend singleton
    public static String getTopicsAndComments(Cookie[] cookies, BIBusEnvelope bibuse, String reportID)
    		throws CCSGeneralException, CCSAuthenticationException
	{
    	Document topicFeed = getCollabSingleton().getTopicFeed(cookies, bibuse, reportID);
    	// Only direct children named entry are taken; a feed with none skips the loop and is
    	// returned unchanged.
    	List<Element> topics = topicFeed.getRootElement().elements("entry");
    	// Each topic entry needs an id of at least nine characters, otherwise the substring throws
    	// and nothing is returned.
    	for (Element topic : topics)
    	{
    		// the entry id carries a 9-character prefix before the topic id
    		String topicID = topic.elementText("id").substring(9);
    		// One comments request per topic, so a report with 3 topics costs 4 backend calls.
    		Document commentsFeed = getCollabSingleton().getCommentsFeed(cookies, bibuse, topicID);
    		List<Element> comments = commentsFeed.getRootElement().elements("entry");
    		for (Element comment : comments)
    		{
    			// createCopy gives a node with no parent, which dom4j requires before adding;
    			// copies go after the root's existing children, so comments follow all topic
    			// entries, grouped by topic.
    			topicFeed.getRootElement().add(comment.createCopy());
    		}
    	}
	    return topicFeed.asXML();
	}
    
    public static String getTopicsByReport(Cookie[] cookies, BIBusEnvelope bibuse, String reportID)
    		throws CCSGeneralException, CCSAuthenticationException
	{
	    // Returns the topic feed alone, without the comment lookups of getTopicsAndComments.
	    return getCollabSingleton().getTopicFeed(cookies, bibuse, reportID).asXML();
	}

	public static Element getTopic(Cookie[] cookies, BIBusEnvelope bibuse, String topicID)
			throws CCSGeneralException, CCSAuthenticationException 
	{
		// Returns the backend's Element as is rather than XML text.
		return getCollabSingleton().getTopicElement(cookies, bibuse, topicID);
	}

	public static String deleteTopic(Cookie[] cookies, BIBusEnvelope bibuse, String topicID) 
			throws CCSGeneralException 
	{
    	// No backend call is made; every call throws REQUEST_ERROR with code 400 and ignores its
    	// arguments.
    	throw new CCSGeneralException("REQUEST_ERROR", 400);
	}

	public static String createTopic(Cookie[] cookies, BIBusEnvelope bibuse, String userID, Document topic, String reportID)
			throws CCSGeneralException, CCSAuthenticationException 
	{
	    return getCollabSingleton().addTopic(cookies, bibuse, userID, topic, reportID);
	}

	public static String createComment(Cookie[] cookies, BIBusEnvelope bibuse, String topicID, Document comment) 
			throws CCSGeneralException, CCSAuthenticationException 
	{
	    return getCollabSingleton().addComment(cookies, bibuse, topicID, comment);
	}
	
	public static String getCommentsByTopic(Cookie[] cookies, BIBusEnvelope bibuse, String topicID) 
			throws CCSGeneralException, CCSAuthenticationException 
	{
	    return getCollabSingleton().getCommentsFeed(cookies, bibuse,topicID).asXML();
	}

	public static String completeTask(Cookie[] cookies, BIBusEnvelope bibuse, String commentID) 
			throws CCSGeneralException, CCSAuthenticationException 
	{
	    // Task calls take a comment ID rather than a topic ID, and return the backend's String
	    // unchanged.
	    return getCollabSingleton().markTaskComplete(cookies, bibuse, commentID);
	}

	public static String reopenTask(Cookie[] cookies, BIBusEnvelope bibuse, String commentID) 
			throws CCSGeneralException, CCSAuthenticationException 
	{
	    return getCollabSingleton().markTaskIncomplete(cookies, bibuse, commentID);
	}

}
