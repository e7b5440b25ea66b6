/*
 * Reports that a request needs prompt values. It keeps the prompt names as message parameters,
 * along with a prompt id, a URL and an optional content provider, and getFault turns it into a
 * CCSPromptFault.
 */
package com.norbevia.ccs.exceptions;

import com.norbevia.ccs.content.ContentProvider;
import com.norbevia.ccs.service.CCLMessage;
import com.norbevia.ccs.service.ConfigMgr;

import java.util.Locale;

public class CCSPromptException extends CCSException
{
	public CCSPromptException(String message, String[] promptNames, String promptID, String url)
	{
		// Status 200 is not REQUEST_ERR, so CCSFault reports this exception as a Server fault.
		super(message, 200);
		sMessageParams = promptNames;
		m_url = url;
		m_promptID = promptID;
		
	}
	public void setProvider(ContentProvider Provider)
	{
		m_Provider = Provider;
	}
	
	public String getServerLocaleMessage() {
  		return CCLMessage.getResMessage(super.getMessage ( ), sMessageParams, ConfigMgr.getInstance().getServerLocale());
 	} 
 	
  public String getUserLocaleMessage( Locale userLocale ){
   return CCLMessage.getResMessage(super.getMessage ( ), sMessageParams, userLocale);
  } 
 	
	public ContentProvider m_Provider;	
    
  public CCSFault getFault() {
		return new CCSPromptFault(this);
		}
	public String getPromptID(){return m_promptID;}
	public String getURL(){return m_url;}

 
	protected String m_url;
	protected String m_promptID;
}
