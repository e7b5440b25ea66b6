/*
 * Iterates items from a ContextList built once from a drill string rather than fetched from a
 * provider; hasNext never refetches, so iteration ends at the first missing id.
 */
package com.norbevia.ccs.context;

import com.norbevia.ccs.drill.ContextList;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;

public class StringContextIterator extends ContextIterator {

	
		public StringContextIterator(String drill){			
			super();			
			currentList = new ContextList(drill);
		}
		
		@Override
		public boolean hasNext() throws CCSGeneralException,
				CCSAuthenticationException, CCSPromptException {
		
			if (currentList.getContextItem(String.valueOf(index)) == null)
				return false;
			
			return true;
		}
}
