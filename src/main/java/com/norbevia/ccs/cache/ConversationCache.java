/*
 * Declares a store for Conversation objects: adding one returns a String, and get, update and
 * delete take a conversation ID string; only add and get declare the authentication and general
 * exceptions.
 */
package com.norbevia.ccs.cache;

import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.Conversation;

public interface ConversationCache {

	public String addConversation( Conversation conversation ) throws CCSGeneralException, CCSAuthenticationException ;

	public Conversation getConversation( String conversationID ) throws CCSGeneralException, CCSAuthenticationException ;

	public void updateConversation( String conversationID, Conversation conversation ) ;

	public void deleteConversation( String conversationID ) ;

}
