/*
 * Declares a store for prompt answers: newPrompt and addPromptAnswers each return a String, and
 * promptAnswers takes a prompt ID string and returns a PromptValue array.
 */
package com.norbevia.ccs.cache;

import com.norbevia.ccs.content.PromptValue;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;

public interface PromptAnswersCache {

	public String newPrompt() throws CCSGeneralException, CCSAuthenticationException ;

	public String addPromptAnswers( PromptValue[] answers ) throws CCSGeneralException, CCSAuthenticationException ;

	public PromptValue[] promptAnswers( String promptID ) throws CCSGeneralException, CCSAuthenticationException ;
}
