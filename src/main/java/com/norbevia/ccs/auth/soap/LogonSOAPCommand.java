package com.norbevia.ccs.auth.soap;

import com.norbevia.ccs.auth.IConnection;
import com.norbevia.ccs.auth.credential.Credential;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.pogo.pdk.BIBusEnvelope;

import java.util.Locale;

import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class LogonSOAPCommand extends ASOAPCommand
{
    private static final String RESULT = "result"; //$NON-NLS-1$
    private static final String ACCOUNT_INFO = "accountInfo"; //$NON-NLS-1$
    private static final String CREDENTIALS = "credentials"; //$NON-NLS-1$
    private static final String CREDENTIAL_PROMPT = "credentialPrompt"; //$NON-NLS-1$
    private static final String LOGON_RESPONSE = "logonResponse"; //$NON-NLS-1$
    private static final String LOGON_REQUEST = "logonRequest"; //$NON-NLS-1$

    /**
     * Class constructor for the authentication logon SOAP command.
     * @param namespace
	 */
    public LogonSOAPCommand(Namespace namespace)
    {
    	super(namespace);
    }

    /**
     * Class constructor for the authentication logon SOAP command.
     * @param namespace
     * @param connection the connection object that contains authentication info
     */
    public LogonSOAPCommand(Namespace namespace, IConnection connection)
    {
    	super(namespace, connection);
    }    
        
    public void doAction(BIBusEnvelope fromEnvelope, BIBusEnvelope toEnvelope, Locale locale)
    {
        // need to add everything into the toEnvelope response document
    	Element responseBody = generateResponseBody(toEnvelope);
        Element logonRequestElement = fromEnvelope.getBody().element(LOGON_REQUEST); 
        Element credentialsElement = logonRequestElement.element(CREDENTIALS);

        // Log on with the given credentials
        login(credentialsElement, locale, responseBody);
    }

    /**
     * Generate the response body corresponding to the response defined in the WSDL for the specific command.
     * We need this form in case we need to add something into the response but there is an error.
     * For example we still need to add an element even that failed, specified by the WSDL, but with
     * error state in the response code.
     * @param toEnvelope
     * @return Element - the response body to be later populated by the appropriate commands 
     *
     */	
  	protected Element generateResponseBody(BIBusEnvelope toEnvelope)
  	{
		Element logonElement = toEnvelope.getBody().addElement(new QName(LOGON_RESPONSE, namespace));
  		return logonElement;
  	}

    private void login(Element logonData, Locale locale, Element responseBody)
    {
        try
        {
            doLogin(logonData, responseBody);
        }
        catch (CCSGeneralException e)
        {
            generateResponseCode(ASOAPCommand.RESPONSE_ERROR, e
                    .getUserLocaleMessage(locale), responseBody);
            // Remove the Result element
            Element toDetach = responseBody.element(RESULT);
            if (toDetach != null)
            {
            	toDetach.detach();
            }
            // Add in an empty result element, per the WSDL
            responseBody.addElement(new QName(RESULT, namespace)).addElement(new QName("noResult", namespace));
        }
    }

    private void doLogin(Element logonData, Element responseBody) throws CCSGeneralException
    {
        if(null == logonData)
        {
            throw new CCSGeneralException("AUTH_INVALID_CREDENTIAL", 400);
        }
        //retrieve the logon parameters from the xml data
        Credential credential = new Credential(logonData);
       	connection.logon(credential);

        //add result root element
        Element resultElement = responseBody.addElement(new QName(RESULT, namespace));
        if (connection.isAuthenticationComplete())
        {
           	resultElement.add(connection.generateAccountInfo().toElement(ACCOUNT_INFO,namespace));
        }
        else
        {
        	resultElement.add(connection.generateCredentialPrompt().toElement(CREDENTIAL_PROMPT,namespace));
        }
        
        generateResponseCode(ASOAPCommand.RESPONSE_NO_ERROR, responseBody); 
    }
}
