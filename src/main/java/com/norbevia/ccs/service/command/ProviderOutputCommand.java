package com.norbevia.ccs.service.command;

import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.service.CCSDataResult;
import com.norbevia.ccs.transports.XMLTransport;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import org.dom4j.Element;

/**
 * Cross-command class responsible for directing requests which return captured content
 * from one command to those commands.
 * 
 */
public class ProviderOutputCommand extends ACommand {

	 /**
     * Performs ProviderOutputCommand operation with REST.
     * 
     * @see com.norbevia.ccs.service.command.ACommand#performRestAction(com.norbevia.pogo.pdk.BIBusEnvelope,
     *      com.norbevia.pogo.pdk.MessageContext, java.lang.String)
     **/
    public void performRestAction(BIBusEnvelope bBusEnvelope,
            MessageContext context, String sourceID) {
        try {
            m_provider = m_session.getProviderFromID(sourceID);
			// Get information about burst and format
			String burstKey = bBusEnvelope.getFormValue("burstKey");
			String burstID = bBusEnvelope.getFormValue("burstID");
			String format = bBusEnvelope.getFormValue("fmt");

			// check if dealing with image
			String requestString = (String)context.getProperty("path_info");
			String imageName = null;
			if(requestString != null)
			{
				// The segment before the last one marks an image request. For example,
				// ".../images/chart1.png" gives the image name "chart1.png".
				String[] components = requestString.split("/");
				if(components[components.length - 2].equalsIgnoreCase("images"))
				{
					// get the stored output, but don't send anything back
					String storeID = m_provider.getSavedOutputStoreID(format, burstID, burstKey);
					imageName = components[components.length - 1];

					// generate URL for redirection
					StringBuilder redirectURL = new StringBuilder(m_session.getRelativeRoot());
					// The redirect target is the relative root followed by "gdi/", the value
					// returned above, and a graphic name selector.
					redirectURL.append("gdi/").append(storeID).append("/graphic[@name=\"").append(imageName).append("\"]");

					// setup response
					m_session.prepareErrorResponse(context, bBusEnvelope, false);
					m_session.generateRedirectionHeaders(redirectURL.toString(), context);
					return;
				}
			}
			// Send the captured content and finish up
			String mimeType = m_provider.getSavedOutput(format, burstID, burstKey);
			((XMLTransport) m_session.getTransport()).setContentType(mimeType);

			CCSDataResult dataResult = new CCSDataResult(m_session
					.getTransport(), m_provider);

			m_session.getResponder().setData(dataResult);
		} catch (CCSException ce) {
			m_session.handleRESTCCSException(ce, context);
		}
    }
        
    /**
     * Performs ProviderOutputCommand operation with SOAP.
     * 
     * @see com.norbevia.ccs.service.command.ACommand#performSoapAction(org.dom4j.Element,
     *      com.norbevia.pogo.pdk.MessageContext)
     **/
    public void performSoapAction(Element body, MessageContext context) {
        // Do nothing here...
    }

}
