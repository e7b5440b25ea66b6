package com.norbevia.ccs.auth.rest;

import com.norbevia.ccs.auth.IConnection;
import com.norbevia.ccs.auth.credential.Credential;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.formats.CCSFormatter;
import com.norbevia.ccs.service.CCLMessage;
import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import javax.mail.internet.InternetHeaders;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Namespace;

/**
 * Log a user into Norbevia if needed and redirect the request on to Norbevia.
 */
public class PassThroughRestCommand extends RestCommand
{
	private static final String CREDENTIAL_TAG = "credentialPrompt";
	private static final String ACCOUNT_TAG = "accountInfo";
	
    /**
     * Class constructor
     * @param namespace
     */
    public PassThroughRestCommand(Namespace namespace)
    {
    	super(namespace);
    }

    /**
     * Class constructor with an existing connection.
     * @param namespace
     * @param connection
     */
    public PassThroughRestCommand(Namespace namespace, IConnection connection)
    {
    	super(namespace, connection);
    }

    /**
     * Logs on if needed and redirects the request.
     */
    public String doAction (BIBusEnvelope fromEnvelope, Locale locale, MessageContext fmsgContext)
    {
    	String result = null;
    	
        try
        {
        	connection.queryUserAccount();
        	result = passThrough(fromEnvelope, fmsgContext);
        }
        catch (DocumentException e)
        {
            result = generateErrorMessage(CCLMessage.getResMessage("AUTH_INVALID_CREDENTIAL", locale));
        }
        catch (CCSGeneralException e)
        {
        	result = generateErrorMessage(e.getUserLocaleMessage(locale));
        }
        
        return result;
   }

    /**
     * Get form data from http request message envelope
     * From a specific field - here xml data
     * then logon with it if not yet authenticated
     *
     * @param fromEnvelope    - incoming bi bus message envelope
     * @return - the account info when authenticated (with a HTTP 307 redirect), otherwise the credential prompt
     */
    private String passThrough(BIBusEnvelope fromEnvelope, MessageContext fmsgContext)
    	throws DocumentException, CCSGeneralException
    {
    	// check to make sure authentication is completed
        if (!connection.isAuthenticationComplete()){
	        // Form data ("xmlData" variable, xml representation) is auth service specific
	        Document xmlDocumentData = getXMLFormData(fromEnvelope);
	        //retrieve the logon parameters from the xml data
	        Credential credential = new Credential(xmlDocumentData.getRootElement());
	       	connection.logon(credential);
        }
        
        // now if authentication is completed send back a 307 to go on
        if (connection.isAuthenticationComplete())
        {        
        	// first lets get the gateway (if location is specified use that)
        	String toUrl;
        	String location = fromEnvelope.getFormValue("location"); //$NON-NLS-1$
        	if (location == null){
        		ConfigMgr configMgr = ConfigMgr.getInstance();
        		toUrl = configMgr.getNorbeviaGateway();
        	}
        	else {
        		toUrl = CCSFormatter.decodeName(location);
        		// only a place on this server or the gateway's: any other goes to the gateway
        		if (!isOwnLocation(toUrl, ConfigMgr.getInstance().getNorbeviaGateway()))
        			toUrl = ConfigMgr.getInstance().getNorbeviaGateway();
        	}
        	
        	// go to the passed URL
        	fmsgContext.setProperty("response.status_code", "307");
        	InternetHeaders headers = (InternetHeaders)fmsgContext.getProperty("response.headers");
        	headers.addHeader("Location", toUrl);
        	fmsgContext.setProperty("response.headers", headers);
        	
       		return connection.generateAccountInfo().toElement(ACCOUNT_TAG, namespace).asXML();
        }
        else
        {
        	return connection.generateCredentialPrompt().toElement(CREDENTIAL_TAG, namespace).asXML();
        }
    }

    /**
     * True when the location is relative to this server (no scheme or host) or has the gateway's
     * scheme and host.
     */
    private static boolean isOwnLocation(String location, String gateway)
    {
    	try
    	{
    		URI to = new URI(location);
    		if (to.getScheme() == null)
    			return to.getRawAuthority() == null;
    		URI own = new URI(gateway);
    		return to.getScheme().equalsIgnoreCase(own.getScheme()) && to.getRawAuthority() != null
    			&& to.getRawAuthority().equalsIgnoreCase(own.getRawAuthority());
    	}
    	catch (URISyntaxException e)
    	{
    		return false;
    	}
    }
}
