package com.norbevia.ccs.auth.soap;

import com.norbevia.ccs.auth.IConnection;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.pogo.pdk.BIBusEnvelope;

import java.util.Locale;

import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class LogoffSOAPCommand extends ASOAPCommand
{
    private static final String LOGOFF_RESPONSE = "logoffResponse"; //$NON-NLS-1$

    /**
     * Constructor for the 'Logoff' SOAP command.
     * 
     * @param namespace -
     *            the SOAP namespace to be used when generating the response
     *            document.
     */
	public LogoffSOAPCommand(Namespace namespace)
	{
		super(namespace);
	}

    /**
     * Class constructor for the authentication logoff SOAP command.
     * @param namespace
     * @param connection the connection object that contains authentication info
     */
    public LogoffSOAPCommand(Namespace namespace, IConnection connection)
    {
    	super(namespace, connection);
    }

    /**
     * Perform the logoff of Norbevia.
     * 
     * @param toEnvelope -
     *            the response envelope the result is written into
     */
    public void doAction(BIBusEnvelope fromEnvelope, BIBusEnvelope toEnvelope, Locale locale)
    {
        Element responseBody = generateResponseBody(toEnvelope);     
        logoff(locale, responseBody);
    }

    private void logoff(Locale locale, Element responseBody)
    {
        try
        {
        	connection.logoff();
            generateResponseCode(ASOAPCommand.RESPONSE_NO_ERROR, responseBody);
        }
        catch (CCSGeneralException e)
        {
            generateResponseCode(ASOAPCommand.RESPONSE_ERROR, e
                    .getUserLocaleMessage(locale), responseBody);
        }
    }

    protected Element generateResponseBody(BIBusEnvelope toEnvelope)
    {
        Element logoffElement = toEnvelope.getBody().addElement(new QName(LOGOFF_RESPONSE, namespace));
        return logoffElement;
    }
}
