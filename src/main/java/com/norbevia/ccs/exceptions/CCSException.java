package com.norbevia.ccs.exceptions;

import com.norbevia.ccs.service.CCLMessage;
import com.norbevia.ccs.service.ConfigMgr;

import java.util.Locale;

/**
 * Base for service errors; m_ErrType is an HTTP-style status, and CCSFault treats only REQUEST_ERR
 * as a client fault.
 */
public abstract class CCSException extends Exception
{
	public CCSException(int ErrType){
		super();
		m_ErrType = ErrType;
		}
	public CCSException(String message, int ErrType){
		super(message);
		m_ErrType = ErrType;
		}
	public CCSException(Throwable cause,int ErrType){
		super(cause);
		m_ErrType = ErrType;
	  	}
	public CCSException(String message, Throwable cause,int ErrType){
		super(message, cause);
		m_ErrType = ErrType;
		}
  
	/**
	* Gets the message for this exception's message id in the server locale
	* @return message
	*/
 	public String getServerLocaleMessage()
 		{		
  		// The exception message is used as the resource id, filled with sMessageParams.
  		return CCLMessage.getResMessage(super.getMessage ( ), sMessageParams, ConfigMgr.getInstance().getServerLocale());
		}
 	public String getUserLocaleMessage( Locale userLocale){
 		return CCLMessage.getResMessage(super.getMessage ( ), sMessageParams, userLocale);
		}

	protected Exception sourceException =null;
	public static final int NO_OBJECT = 404;  
	public static final int REQUEST_ERR = 400;
	// use a 403 code for session based errors
	public static final int REQUEST_ERR_FORBIDDEN = 403;
	
	public static final int SERVER_ERR = 500;
	protected String [] sMessageParams = null;
	/**
	 * This initializer runs before each constructor body, so the status passed in always replaces
	 * REQUEST_ERR.
	 */
	protected int m_ErrType = REQUEST_ERR;
	
	public int getErrorType()
		{
			return m_ErrType;
		}
	
	/**
	* construct the Fault portion of a SOAP response based on this exception
	*/
	public abstract CCSFault getFault();

}
