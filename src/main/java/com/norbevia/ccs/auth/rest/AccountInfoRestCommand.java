/*
 * Answers a REST request with the current session's account details as an accountInfo XML element,
 * or with an error element.
 */
package com.norbevia.ccs.auth.rest;

import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.CCLMessage;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import java.util.Locale;

import org.dom4j.Namespace;

/**
 * Returns the account info for the current Norbevia session
 */
public class AccountInfoRestCommand extends RestCommand
{	
	/**
	 * Class constructor
	 * @param namespace
	 */
    public AccountInfoRestCommand(Namespace namespace)
    {
        super(namespace);
    }

    /**
     * @param fromEnvelope
     * @param fmsgContext 
     */
    public String doAction (BIBusEnvelope fromEnvelope, Locale locale, MessageContext fmsgContext)
    {
    	try
    	{
    		// The account is queried before generateAccountInfo builds its result, and a
    		// CCSGeneralException from either call lands in the catch.
    		connection.queryUserAccount();
    		return connection.generateAccountInfo().toElement("accountInfo", namespace).asXML();
    	}
    	catch(CCSGeneralException e)
    	{
    		// Failures get the fixed AUTH_ERROR text in the request's locale, not the exception's
    		// own message.
    		return generateErrorMessage(CCLMessage.getResMessage("AUTH_ERROR", locale));
    	}
    }
}
