package com.norbevia.ccs.auth.rest;

import com.norbevia.ccs.auth.IConnection;
import com.norbevia.ccs.auth.credential.Credential;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.CCLMessage;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import java.util.Locale;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Namespace;

public class LogonRestCommand extends RestCommand
{
	private static final String CREDENTIAL_TAG = "credentialPrompt";
	private static final String ACCOUNT_TAG = "accountInfo";
	
    /**
     * Class constructor
     * @param namespace
     */
    public LogonRestCommand(Namespace namespace)
    {
    	super(namespace);
    }

    /**
     * Class constructor with an existing connection.
     * @param namespace
     * @param connection
     */
    public LogonRestCommand(Namespace namespace, IConnection connection)
    {
    	super(namespace, connection);
    }

    /**
     * Logs on with the credentials from the request's form data.
     */
    public String doAction (BIBusEnvelope fromEnvelope, Locale locale, MessageContext fmsgContext)
    {
        try
        {
        	return login(fromEnvelope);
        }
        catch (DocumentException e)
        {
            return generateErrorMessage(CCLMessage.getResMessage("AUTH_INVALID_CREDENTIAL", locale));
        }
        catch (CCSGeneralException e)
        {
        	return generateErrorMessage(e.getUserLocaleMessage(locale));
        }
   }

    /**
     * Get form data from http request message envelope
     * From a specific field - here xml data
     * then logon with it
     *
     * @param fromEnvelope    - incoming bi bus message envelope
     * @return - the xml response (REST) for the logon command
     */
    private String login(BIBusEnvelope fromEnvelope)
    	throws DocumentException, CCSGeneralException
    {
        Document xmlDocumentData = getXMLFormData(fromEnvelope);

        //retrieve the logon parameters from the xml data
        Credential credential = new Credential(xmlDocumentData.getRootElement());
       	connection.logon(credential);
        if (connection.isAuthenticationComplete())
        {
       		return connection.generateAccountInfo().toElement(ACCOUNT_TAG, namespace).asXML();
        }
        else
        {
        	return connection.generateCredentialPrompt().toElement(CREDENTIAL_TAG, namespace).asXML();
        }
    }
}
