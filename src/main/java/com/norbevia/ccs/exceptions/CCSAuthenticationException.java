/*
 * Signals an authentication failure with status 403 whatever constructor is used, and becomes a
 * CCSAuthenticationFault through getFault. Its messages come from the fixed resource key
 * AUTH_ERROR, in either the server locale or a given user locale, rather than from an exception
 * message. When it is built with a BIBusEnvelope, it can tell whether the CAM part of that
 * envelope reports a recoverable system fault.
 */
package com.norbevia.ccs.exceptions;

import com.norbevia.ccs.service.CCLMessage;
import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.developer.schemas.bibus._3.CAMException;
import com.norbevia.pogo.pdk.BIBusEnvelope;

import java.util.Locale;

import org.dom4j.Element;

public class CCSAuthenticationException extends CCSException
{
  //the status return code is intentionally set to 403.

  private static final String SYSTEM_RECOVERABLE_CAM_FAULT = "camAuthSystemRecoverable"; //$NON-NLS-1$

  
  
  private BIBusEnvelope m_BiBusEnvelope; 
	
  public String getServerLocaleMessage() {
	  return CCLMessage.getResMessage("AUTH_ERROR", ConfigMgr.getInstance().getServerLocale());
	  }
  public String getUserLocaleMessage(Locale locale) {
	  return CCLMessage.getResMessage("AUTH_ERROR", locale);
	  }


	public CCSAuthenticationException()	{
		super(403);
		}
	
	public CCSAuthenticationException( Element Exception){
		super(403);
	}
	
	public CCSAuthenticationException(CAMException Exception){
		super(403);
		}
	
	public CCSAuthenticationException(CAMException Exception, BIBusEnvelope biBusEnvelope){
		super(403);
		m_BiBusEnvelope = biBusEnvelope;
		}
	
	
	public CCSFault getFault() {
		return new CCSAuthenticationFault(this);
		}

	/**
	 * Returns true only when all of these hold: an envelope was given, it has a CAM element, that
	 * element has an exception child, and that child's errorCodeString text equals
	 * camAuthSystemRecoverable. Any missing piece gives false.
	 */
	public boolean isCAMSystemRecoverableFault()
	{
	    if (m_BiBusEnvelope != null)
	    {
	        Element camElem = m_BiBusEnvelope.getCAM();
	        
	        if (camElem != null)
	        {
	            Element exceptionElem = camElem.element("exception"); //$NON-NLS-1$
	            
	            if (exceptionElem != null && SYSTEM_RECOVERABLE_CAM_FAULT.equals(exceptionElem.elementText("errorCodeString")))  //$NON-NLS-1$
	            {
	                return true;
	            }	                    
	        }
	    }
	    return false;
	}
	
	    /**
	     * Null unless the constructor that takes an envelope was used.
	     */
	    public BIBusEnvelope getBIBusEnvelope()
	    {
	        return m_BiBusEnvelope;
	    }

	}
