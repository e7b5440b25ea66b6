package com.norbevia.ccs.service;

import java.util.HashMap;
import java.util.Iterator;

/**
    keep track of state of conversations.

*/

public class SessionManager
{
    private static SessionManager singleton = null;

    HashMap runningConversations = null;

    public static final int NO_CONVERSATION=-1;
    public static final int RUNNING=0;

    public static final int CANCELLING=1;

    /**
     * mutex guards runningConversations. getInstance locks on the class instead.
     */
    Object mutex = new Object();

    private SessionManager()
    {
	runningConversations = new HashMap();
    }

    public synchronized static SessionManager getInstance()
    {
	if(null == singleton)
	    {
		singleton = new SessionManager();
	    }

	return singleton;

    }

    /**
     * Unknown or removed IDs report NO_CONVERSATION.
     */
    public int getConversationState(String conversationID)
    {
	Integer result = null;
	synchronized(mutex)
	    {
		result = (Integer)runningConversations.get(conversationID);
	    }
	if(null == result)
	    {
		return NO_CONVERSATION;
	    }
	return result.intValue();
    }


    /**
     * Null IDs are ignored, and adding an existing ID resets it to RUNNING.
     */
    public void addConversation(String conversationID)
    {

	if(null == conversationID )
	    {
		return ;
	    }

	synchronized(mutex)
	    {
		runningConversations.put(conversationID, new Integer(RUNNING));
	    }

    }

    public boolean cancelConversation(String conversationID)
    {

	synchronized(mutex)
	    {
		// Only a known conversation is marked CANCELLING. An unknown ID adds nothing and returns
		// false.
		if( null != runningConversations.get(conversationID) )
		    {
			runningConversations.put(conversationID, new Integer(CANCELLING));
			return true;
		    }
		else
		    {
			return false;
		    }
	    }

    }

    public void cancelAll()
    {
	synchronized(mutex)
	    {

		Iterator it = runningConversations.keySet().iterator();

		while( it.hasNext())
		    {

			// Replacing the value of an existing key is not a structural change, so the keySet
			// iterator stays valid.
			runningConversations.put(it.next(), new Integer(CANCELLING));
		    }
	    }
    }

    public void removeConversation(String conversationID)
    {
	if(null == conversationID )
	    {
		return ;
	    }

	synchronized(mutex)
	    {
		runningConversations.remove(conversationID);
	    }

    }
}
