package com.norbevia.ccs.auth.rest;

import com.norbevia.ccs.auth.IConnection;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import java.util.Locale;

import org.dom4j.Namespace;

/**
 * Log a user out of Norbevia session.
 */
public class LogoffRestCommand extends RestCommand
{
    /**
     * Class constructor
     * @param namespace
     */
    public LogoffRestCommand(Namespace namespace)
    {
    	super(namespace);
    }

    /**
     * Class constructor with an existing connection.
     * @param namespace
     * @param connection
     */
    public LogoffRestCommand(Namespace namespace, IConnection connection)
    {
    	super(namespace, connection);
    }

    /**
     * Logoff
     * @param fromEnvelope
     * @param fmsgContext 
     */
    public String doAction (BIBusEnvelope fromEnvelope, Locale locale, MessageContext fmsgContext)
    {
    	try
    	{
    		connection.logoff();
    		return NOERROR;
    	}
    	catch (CCSGeneralException e)
        {
        	return generateErrorMessage(e.getUserLocaleMessage(locale));
        }
    }
}
