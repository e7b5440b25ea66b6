/*
 * Answers a REST request with the API version as plain text, taken from the apiVersion simple type
 * in the bundled RDS schema; read or parse failures become a CCS error that the REST handler
 * reports.
 */
package com.norbevia.ccs.service.command;

import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.transports.XMLTransport;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import java.util.Iterator;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Returns the API version as plain text.
 */
	public class APIVersionCommand extends ACommand {

	/**
	 * @see com.norbevia.ccs.service.command.ACommand#performRestAction(com.norbevia.pogo.pdk.BIBusEnvelope, com.norbevia.pogo.pdk.MessageContext, java.lang.String)
	 */
	public void performRestAction(BIBusEnvelope env_in, MessageContext messageContext, String dummy) {
		try {
            String version = getAPIVersion();
            ((XMLTransport)m_session.getTransport()).setContentType("text/plain");
            m_session.setResponseAsString(version);
		} catch (CCSException e) {
			m_session.handleRESTCCSException(e, messageContext);
		}
	}

	/**
	 * @see com.norbevia.ccs.service.command.ACommand#performSoapAction(org.dom4j.Element, com.norbevia.pogo.pdk.MessageContext)
	 */
	public void performSoapAction(Element body, MessageContext message) {
		throw new RuntimeException("NOT_IMPLEMENTED");
	}
	
	/**
	 * Returns the current API version from the RDS schema.
	 * @return apiVersion
	 * @throws CCSGeneralException
	 */
	private String getAPIVersion()
		throws CCSGeneralException
	{
		// Stays empty when no simpleType is named apiVersion, so an empty body is then returned.
		String apiVersion = "";
		
		try {
			String schema = Utilities.readFile("/wsdl/RDSSchema3.xsd");
			Document doc = Utilities.parseText(schema);
			// Only direct simpleType children of the schema root are scanned; if several match,
			// the last one's value wins.
			for (Iterator iter = doc.getRootElement().elementIterator("simpleType"); iter.hasNext();) {
				Element elem = (Element)iter.next();
				Attribute att = elem.attribute("name");
				if (att != null) {
					if (att.getValue().equals("apiVersion")) {
						// Takes the first enumeration under the restriction; if any element here
						// is absent, the exception ends up as RUNTIME_ERROR below.
						apiVersion = elem.element("restriction").element("enumeration").attribute("value").getValue();
					}
				}
			}
		} catch (Exception e) {
			// Every failure, whether reading, parsing or navigating, gets the same 500 error
			// without its cause.
			throw new CCSGeneralException("RUNTIME_ERROR", 500);
		}
		
		return apiVersion;
	}	
	
}
