/*
 * Produces a WSIL listing for the given view through WsilGen and sends it as the response string;
 * SOAP requests get no action.
 */
package com.norbevia.ccs.service.command;

import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.formats.WsilGen;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import org.dom4j.Element;

public class WSILCommand extends ACommand {

    @Override
    protected void initialize() {}
    
    @Override
    public void performRestAction(BIBusEnvelope envelope, MessageContext context, String viewID) {
        try
        {
            String showHiddenParam = envelope.getFormValue("showHidden");
            boolean showHidden = true;
            // showHidden defaults to true when the parameter is absent or empty. "y" or "yes" in
            // any case, and "1", count as true; otherwise parseBoolean applies, so "TRUE" is true
            // and "no" or "0" is false.
            if (!Utilities.isNullOrEmpty(showHiddenParam))
            {
    			if((showHiddenParam.equalsIgnoreCase("y")) || (showHiddenParam.equalsIgnoreCase("yes")) || (showHiddenParam.equals("1")))
    				showHiddenParam = "true";
                showHidden = Boolean.parseBoolean(showHiddenParam);
            }
            String outputContent = WsilGen.generateWSIL(m_session, viewID, showHidden);
            m_session.setResponseAsString(outputContent);
        }
		catch(CCSException ccsEx)
		{
			m_session.handleRESTCCSException(ccsEx, context);			
		}
    }

    @Override
    public void performSoapAction(Element elemRequest, MessageContext context) {
    }
}
