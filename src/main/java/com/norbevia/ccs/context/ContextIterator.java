/*
 * Walks context items by the ids "1", "2", "3" and so on, asking the provider for a fresh list
 * whenever the current one lacks the next id. Callers must call hasNext before each next, since
 * next only reads the cached list and gets null when the id is absent.
 */
package com.norbevia.ccs.context;

import com.norbevia.ccs.content.ContentProvider;
import com.norbevia.ccs.drill.ContextItem;
import com.norbevia.ccs.drill.ContextList;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.service.Conversation;

public class ContextIterator {
		
	ContentProvider m_provider = null;
	ContextList currentList = null;
	Conversation m_conversation = null;
		
	/**
	 * Id of the item the next call to next returns; it starts at 1 and only next advances it.
	 */
	int index;
		
	public ContextIterator(){
		m_provider = null;
		currentList = null;
		m_conversation = null;
		index = 1;
	}
	
		
	public ContextIterator(ContentProvider provider, Conversation c) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException{
			
		m_conversation = c;
		index = 1;
		m_provider = provider;
		currentList = new ContextList();
			
	}
		
	public boolean hasNext() throws CCSGeneralException, CCSAuthenticationException, CCSPromptException{
		if (currentList.getContextItem(String.valueOf(index)) == null){
			currentList = m_provider.getContextList(m_conversation, new String[] {String.valueOf(index)});
		}
			
		if (currentList.getContextItem(String.valueOf(index)) == null)
			return false;
		else{
			return true;
		}
			
	}
		
		
	public ContextItem next(){
		return currentList.getContextItem(String.valueOf(index++));

	}
		
	/**
	 * Gives the id of the item last returned by next, e.g. after two calls index is 3 and this
	 * returns "2".
	 */
	public String getId(){
		return String.valueOf(index - 1);
	}
}
