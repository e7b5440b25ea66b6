package com.norbevia.ccs.service.command;

import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import org.dom4j.Element;

/**
 * Provides access to WSDL contracts as defined in WSDL directory.
 * 
 * The WSDL file is named by the getWSDLName() function.
 */
public abstract class AWSDLCommand extends ACommand{
    
    public void performRestAction(BIBusEnvelope env_in, MessageContext messageContext, String dummy) {
        try
        {
            // The file is read from the /wsdl/ location under the name the subclass returns.
            String wsdlName = "/wsdl/" + this.getWSDLName();
            String s = Utilities.readFile(wsdlName);
            
            //replace the endpoint placeholder with the dispatcher address.
            s= s.replaceAll("@DISP_ENDPOINT@", ConfigMgr.getInstance().getNorbeviaDispatcher());
            // The endpoint placeholder has already been replaced with the configured dispatcher
            // address before the WSDL is sent.
            m_session.getResponder().setBuffer(s, m_session.getTransport());
        } catch (Exception e) {
        	// Any failure, including a missing WSDL file, is reported as a 500 FLRESP_ERROR.
        	CCSGeneralException error = new CCSGeneralException("FLRESP_ERROR", e, 500);
        	m_session.generateRESTErrorBlock(error, messageContext);
        }
    }

    /**
     * SOAP requests get no response body from this command.
     */
    public void performSoapAction(Element body, MessageContext message) {
    }
    
    /**
     * Get the WSDL service name.
     * 
     * @return Service name including file extension
     */
    public abstract String getWSDLName();
    

}
