package com.norbevia.ccs.auth.rest;

import com.norbevia.ccs.auth.ACommand;
import com.norbevia.ccs.auth.IConnection;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.CCLMessage;
import com.norbevia.ccs.service.CCSResponder;
import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.ccs.transports.XMLTransport;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import java.io.StringReader;
import java.util.Locale;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Namespace;

/**
 * Abstract class to be inherited by all REST (HTTP based) commands.
 */
public abstract class RestCommand extends ACommand
{
	// Top-level tag in result xml message when a command succeeds without error
	public static final String NOERROR = "<noerror/>";

	/**
	 * Constructor for RESTful commands that is not connected.
	 * @param namespace
	 */
	public RestCommand(Namespace namespace)
	{
		super(namespace);
	}
	
    /** Create a restful command that is connected to Norbevia
     * @param namespace
     * @param connection
     */
    public RestCommand(Namespace namespace, IConnection connection)
    {
		super(namespace, connection);
		connected = true;
    }
	
    /*
     * (non-Javadoc)
     * 
     * @see com.norbevia.ccs.auth.ACommand#processCommand(com.norbevia.pogo.pdk.BIBusEnvelope, com.norbevia.pogo.pdk.MessageContext)
     */
	public void processCommand(BIBusEnvelope fromEnvelope, MessageContext msgContext)
	{
        CCSResponder responder = new CCSResponder();
        msgContext.setProperty("pogo.responder", responder);
        if (((Boolean)msgContext.getProperty("balancedRequest")).booleanValue()) {
          responder.setBalanced(true);
        }

        Locale javaLocale;
        String esbLocale;
        String result;
        XMLTransport transport = new XMLTransport();

        esbLocale = fromEnvelope.getUserPreferenceValue("productLocale");
        javaLocale = ConfigMgr.getJavaLocale(esbLocale);        	
        
		BIBusEnvelope toEnvelope = transport.prepareResponse(fromEnvelope, msgContext, new Namespace[] { this.namespace });
		
		// Only run the command when connected to Norbevia
		if (connected){
	        connection.populateServiceHeader(fromEnvelope);
	        result = doAction(fromEnvelope, javaLocale, msgContext);
	        responder.setBuffer(result, transport);
	        connection.populateClientHeader(toEnvelope);
		}
		else {
			String errorMsg = CCLMessage.getResMessage("CRN_CONNECT_ERROR", javaLocale);
			responder.setBuffer(generateErrorMessage(errorMsg), transport);
		}
	}

	/**
	 * Abstract method to be implemented by specific REST command classes.
	 * @param fromEnvelope
	 * @param locale
	 * @param fmsgContext
	 * @return				Response message in a string buffer.
	 */
	public abstract String doAction(BIBusEnvelope fromEnvelope, Locale locale, MessageContext fmsgContext);
	
	/**
	 * Overloaded doAction() without a message context.
	 * @param fromEnvelope 
	 * @param locale
	 * @return
	 */
	public String doAction(BIBusEnvelope fromEnvelope, Locale locale)
	{
		return doAction(fromEnvelope, locale, null);
	}
	
	/**
	 * Get the XML form data from the bus envelope
	 * 
	 * @param fromEnvelope
	 * @return Document
	 * @throws DocumentException
	 */
    protected Document getXMLFormData(BIBusEnvelope fromEnvelope)
        throws DocumentException, CCSGeneralException
    {
        String strXML = fromEnvelope.getFormValue("xmlData");
        if (strXML == null)
        {
            throw new CCSGeneralException("AUTH_INVALID_CREDENTIAL", 400);
        }
        return Utilities.getSAXReader().read(new StringReader(strXML));
    }
    
    /**
     * Generate an error message in the standard CRN format.
     * @param errorMessage  The error message to be returned.
     * @return	The error message formatted in CRN format.
     */
    public static String generateErrorMessage(String errorMessage)
    {
        StringBuffer chError = new StringBuffer();
        
        chError.append("<error>");
        chError.append(errorMessage);
        chError.append("</error>");        
        return chError.toString();
    }
}
