package com.norbevia.ccs.service.command;

import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.formats.CCSFormatter;
import com.norbevia.ccs.service.CCSLogger;
import com.norbevia.ccs.transports.XMLTransport;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import org.dom4j.Element;

/**
 * The AtomFeedCommand class represents the REST atom_feed operation
 * 
 *<br/>
 *<b>REST operation:</b><br/><br/>
 *OPERATION: atom_feed<br/>
 *DESCRIPTION: Returns the atom-format feed for the given package or report.<br/>
 *<b style='color:red'>Request Parameters:</b>
 *<table border="1" cellpadding="3">
 *<tr valign="top" align="left">  <td>selection</td>  <td>Y</td>  <td>Encoded URL containing the SBAPI description for the report or package for which the atom feed is to be generated. This uniquely identifies the object to place in the feed.</td> </tr>
 *<tr valign="top" align="left">  <td>eltype</td>  <td>Y</td>  <td>Encoded URL containing the SBAPI description or identifier for the top-level object in the selection list. </td> </tr>
 *</table>
 */
public class AtomFeedCommand extends ACommand {

	/**
	 * Handle a REST operation.
	 * @param message Envelope containing the request
	 * @param context {@link com.norbevia.pogo.pdk.MessageContext} for the request.
	 * @param providerID ContentProvider ID of the provider to use to generate the Atom feed
	 **/
	 @Override
	 public void performRestAction(BIBusEnvelope message, MessageContext context, String providerID) {
	        // The finally block stops this timer on both success and failure.
	        Object st = CCSLogger.getInstance().startTimer(0, "execute", "AtomFeedCommand:performRestAction", null);
	        try
	        {
		        // The web content root is passed on as the context root used to build links in the
		        // feed.
		        String contextRootDNS = (String) context.getProperty("WEB_CONTENT_ROOT");
				String selection = message.getFormValue("selection");
				String eltype = message.getFormValue("eltype");
				((XMLTransport)m_session.getTransport()).setContentType("application/atom+xml; charset=UTF-8");
				String atomfeed = generateAtomFeed(providerID, contextRootDNS, selection, eltype, context);
				m_session.setResponseAsString(atomfeed);
	        }
	        catch (CCSException e) {
	            m_session.handleRESTCCSException(e, context);
	        }
	        finally {
	            CCSLogger.getInstance().stopTimer(st);
	        }
	}
	

	/**
	 * Empty.
	 * @return void
	 **/
	@Override
	protected void initialize() {
	}
	

	/**
	 * Handle a SOAP operation. Not supported; generates a SOAP fault.
	 * @param commandElement The SOAP element representing the operation
	 * @param context {@link com.norbevia.pogo.pdk.MessageContext} for the request.
	 **/
	 @Override
	 public void performSoapAction(Element commandElement,MessageContext context)	{
	        // SOAP is not supported, so this always produces a 400 OP_NOT_SUPPORTED_ERROR fault.
	        m_session.generateSOAPFault(context, new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", 400));
	}
	
	/**
	 * Generate Atom feed based on given parameters
	 * @param providerID ContentProvider ID of provider to use
	 * @param contextRoot DNS name of context root for building port web links
	 * @param selection URL-encoded SBAPI description of objects to place in the Atom feed
	 * @param eltype URL-encoded SBAPI description of top-level object to place in the Atom feed
	 * @param context {@link com.norbevia.pogo.pdk.MessageContext} for the request.
	 * @return String Atom feed in XML format as a String
	 * @exception CCSGeneralException
	 * @exception CCSAuthenticationException
 	 * @exception CCSPromptException
	 **/
	protected String generateAtomFeed(String providerID, String contextRoot, String selection, String eltype, MessageContext context) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
        Object st = CCSLogger.getInstance().startTimer(0, "execute", "AtomFeedCommand:generateAtomFeed", null);
		// Decoded copies are used only for the XPath check; the provider receives the original,
		// still-encoded values.
		String decodedSelection = CCSFormatter.decodeName(selection);
		String decodedEltype = CCSFormatter.decodeName(eltype);
		if (Utilities.isXPathStringSafe(decodedSelection) && Utilities.isXPathStringSafe(decodedEltype)) {
			/*
			 * Look up the content provider and generate the feed from the still-encoded values
			 */
			m_provider = m_session.getProviderFromID(providerID);
	        // The timer stops before the provider call, so the measured time excludes feed
	        // generation.
	        CCSLogger.getInstance().stopTimer(st);
			return m_provider.generateAtomFeed(contextRoot, selection, eltype, m_session.getAbsoluteGatewayURL());
		}
        CCSLogger.getInstance().stopTimer(st);
		// If either value fails the XPath check, the result is REQUEST_ERROR with status 400.
		throw new CCSGeneralException("REQUEST_ERROR", 400);
	}
}
