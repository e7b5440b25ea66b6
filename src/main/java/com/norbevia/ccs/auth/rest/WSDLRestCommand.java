/*
 * Serves service description files over REST, with the fType given at construction choosing which
 * one. A "wsdl" request reads the WSDL through Utilities.readFile and swaps its endpoint token for
 * the configured gateway. Either schema name returns that file as read, and anything else returns
 * a FILE_ERROR element.
 */
package com.norbevia.ccs.auth.rest;

import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.dom4j.Namespace;

public class WSDLRestCommand extends RestCommand
{

    // The type of file the WSDL request is asking us for.
    private String m_fType = null;
    
    public WSDLRestCommand(Namespace namespace, String fType)
    {
        super(namespace);
        m_fType = fType;
    }

	public String doAction(BIBusEnvelope fromEnvelope, Locale locale, MessageContext fmsgContext) {
        String errorMessage = null;
        String returnStr = null;
        
        try
        {
            // Matching is exact and case-sensitive, so a name such as "bibus.xsd" falls to the
            // FILE_ERROR branch.
            if (m_fType.equals("wsdl"))
                returnStr =  getWSDL();

            else if (m_fType.equals("BiBus.xsd"))
                returnStr = Utilities.readFile("/wsdl/BiBus.xsd");

            else if (m_fType.equals("AuthService.xsd"))
                returnStr = Utilities.readFile("/wsdl/AuthService.xsd");       
                
            else {
                errorMessage = "FILE_ERROR"; //$NON-NLS-1$
                returnStr = generateErrorMessage(errorMessage);
            }
        }
        catch (UnsupportedEncodingException e) {
            // Read failures return the same FILE_ERROR element as an unknown type, so a caller
            // cannot tell the two apart.
            errorMessage = "FILE_ERROR"; //$NON-NLS-1$
            returnStr = generateErrorMessage(errorMessage);
            return returnStr;
        }
        catch (IOException e) {
            errorMessage = "FILE_ERROR"; //$NON-NLS-1$
            returnStr = generateErrorMessage(errorMessage);
            return returnStr;
        }

		return returnStr;
	}

    private String getWSDL()
        throws UnsupportedEncodingException, IOException
    {
        String wsdlDoc = Utilities.readFile("/wsdl/AuthService.wsdl");
        String endpoint = ConfigMgr.getInstance().getNorbeviaGateway();
        // Every @AUTH_ENDPOINT@ token becomes the gateway URL. Since the URL is replaceAll's
        // replacement string, a $ or \ in it is read as a group reference or escape.
        wsdlDoc = wsdlDoc.replaceAll("\\@AUTH_ENDPOINT\\@", endpoint);
        return wsdlDoc;
    }
    
}
