package com.norbevia.ccs.content;

import com.norbevia.ccs.service.Conversation;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;

/**
 * A PromptPage object wraps the prompt page returned by the server
 * with the proper "conversation", or session information necessary to 
 * complete the reprompt loop for the prompted request. 
 *
 */
public class PromptPage
{
	private String 				m_PromptPage;
	private Conversation 	m_Conversation;
	private ParameterValue[] 	m_Answers;
	
	/**
	 * Answers are not set here, so getAnswers returns null until setAnswers is called.
	 */
	public PromptPage(String promptPage, Conversation conversation)
	{
		m_PromptPage = promptPage;
		m_Conversation = conversation;
	}
	
	public String getPromptXML()
	{
		return m_PromptPage;
	}
	
	public Conversation getConversation()
	{
		return m_Conversation;
	}

	public void setAnswers(ParameterValue[] Answers)
	{
		this.m_Answers = Answers;
	}
	
	public PromptValue[] getAnswers()
	{  
	    if (m_Answers != null) {
	      // Answers are stored as ParameterValue[] and converted to PromptValue[] on each read.
	      return PromptValue.toPrompValueArray(m_Answers);
	    } else {
	       return null;
	    }
	}
}
