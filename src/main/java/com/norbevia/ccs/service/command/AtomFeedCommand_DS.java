package com.norbevia.ccs.service.command;

import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.formats.CCSFormatter;
import com.norbevia.ccs.service.CCSLogger;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.pogo.pdk.MessageContext;

/**
 * The AtomFeedCommand_DS class generates the DS variant of the Atom feed.
 * The feed is generated flat when the third path component of the request is "atom_flat".
 */
public class AtomFeedCommand_DS extends AtomFeedCommand {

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
	@Override
	protected String generateAtomFeed(String providerID, String contextRoot, String selection, String eltype, MessageContext context) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
        Object lt = CCSLogger.getInstance().startTimer(0, "execute", "AtomFeedCommand_DS:generateAtomFeed", null);
		// The provider is looked up before the inputs are validated.
		m_provider = m_session.getProviderFromID(providerID);
		// The provider receives the locale as its display name, not as a locale code.
		String locale = m_session.getUserJavaLocale().getDisplayName();
		String pathInfo = null;
		boolean isflat = false;
		if (context != null) {
			pathInfo = (String) context.getProperty("path_info");
		}
		if (!Utilities.isNullOrEmpty(pathInfo)) {
			// The leading slash yields an empty first component, so "/a/atom_flat/b" splits into
			// "", "a", "atom_flat", "b" and index 2 is compared case-insensitively.
			String[] pathComps = pathInfo.split("/");
			if (pathComps.length >= 3) {
				String flatorgraph = pathComps[2];
				if (!Utilities.isNullOrEmpty(flatorgraph)) {
					if (flatorgraph.equalsIgnoreCase("atom_flat"))
						isflat = true;
				}
			}

		}

		String decodedSelection = CCSFormatter.decodeName(selection);
		String decodedEltype = CCSFormatter.decodeName(eltype);
		if (Utilities.isXPathStringSafe(decodedSelection) && Utilities.isXPathStringSafe(decodedEltype)) {
		       Object providerTimerId = null;
		       try {
			       // prompt exceptions are reported as general errors
		    	   return m_provider.generateAtomFeed_DS(contextRoot, selection, eltype, locale, m_session.getAbsoluteGatewayURL(), isflat);
		       }
		       catch(CCSPromptException e)
		       {
		    	   // Prompt failures surface as general 500 errors carrying the prompt message.
		    	   throw new CCSGeneralException(e.getMessage(), 500);
		       }
		       finally {
		    	   // Stops the timer whether the feed is returned or an exception is thrown.
		    	   CCSLogger.getInstance().stopTimer(lt);
		    }
		}
        CCSLogger.getInstance().stopTimer(lt);
		// If either decoded value fails the XPath check, the result is REQUEST_ERROR with status
		// 400.
		throw new CCSGeneralException("REQUEST_ERROR", 400);
	}
}
