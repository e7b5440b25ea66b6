/*
 * General-purpose exception whose no-argument form uses status 500. It carries an optional
 * resource message key, message parameters and a wrapped source exception, and getFault turns it
 * into a CCSGeneralFault.
 */
package com.norbevia.ccs.exceptions;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CCSGeneralException extends CCSException
{

	public CCSGeneralException(){
			super(SERVER_ERR);
			}

	public CCSGeneralException(String message, int ErrType){
		   super(message, ErrType);
		   m_ErrType = ErrType;
		   }
	
	public CCSGeneralException(String message, String [] sParams, int ErrType)
		{
		super(message, ErrType);
		// These parameters travel with the message key to CCLMessage.getResMessage when the
		// localized text is built.
		sMessageParams = sParams;
		m_ErrType = ErrType;
		}
	
	public CCSGeneralException(String message, Exception sourceException, int ErrType )
		{
		   super(message, ErrType);
		   // The source is kept apart from the Throwable cause, so getCause stays null and only
		   // getSourceTrace reports the source's stack.
		   this.sourceException = sourceException;
			m_ErrType = ErrType;
		}

	public CCSGeneralException(String message, String [] sParams, Exception e, int ErrType )
		{
		   super(message, ErrType);
		   sourceException = e;
		   sMessageParams = sParams;
			m_ErrType = ErrType;
			}
	
	//Returns the stack trace of the source exception, or of this exception if there is none
	public String getSourceTrace(){
		StringWriter sw = new StringWriter();

		if (sourceException == null){
			this.printStackTrace(new PrintWriter(sw));
			}
		else{
			sourceException.printStackTrace(new PrintWriter(sw));
			}
		return sw.toString();
	}    
	public CCSFault getFault() {
		return new CCSGeneralFault(this);
	}
}
