package com.norbevia.ccs.service.command;

import com.norbevia.ccs.content.ContentProvider;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.CommandSession;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

/**
 * The parent class for all of the command classes that can be performed.
 */
public abstract class ACommand {
    
    /**
     * The session of the current command.
     */
    protected CommandSession m_session = null;
    
    /**
	 * The content provider of the true data. It is the sourceProvider from the tuple.
	 */
	protected ContentProvider m_provider = null;
	
    /**
     * Async type of a command that does not run asynchronously.
     */
    public static final int NO_ASYNC=102;

    /**
     * Holds the async settings for the current command.
     */
    protected int m_asyncType = NO_ASYNC;


    
    /**
     * initialize() runs before subclass field initialisers and constructor bodies, so overrides
     * must not depend on subclass state.
     */
    public ACommand() {
        super();
        initialize();
    }
    
    /**
     * Hook for subclasses, called from the constructor.
     */
    protected void initialize() {
    }

    /**
     * Service a incoming Rest request
     * @param env_in the envelope
     * @param messageContext the messageContext
     * @param sourceID the sourceID.
     */
    public abstract void performRestAction(BIBusEnvelope env_in, MessageContext messageContext, String sourceID);

    /**
     * Service a incoming Soap request.
     * @param body &The Soap Body, access point for Parametyers.
     * @param message The Message Context from the Broker. used for callbacks and Http infgo as needed.
     */
    public abstract void performSoapAction(Element body, MessageContext message);

    /**
     * Convenience method to get the async type for a derived asynch child class.
     * @return The async type.
     */
    public int getAsyncType(){
    	// This is NO_ASYNC unless a subclass changes it. AAsyncCommand starts at AUTO.
    	return m_asyncType;
    }
    
    /**
     * Convenience Method to extract XML for form data. From a String
     * @param xmlForm
     * @return the parsed document, or null if there is no form data
     * @throws CCSGeneralException 
     */
    protected Document extractXMLFormData(String xmlForm) throws CCSGeneralException {
        try {
			// Only null returns null. An empty string is handed to the parser and fails with a 400
			// request error.
			if (null == xmlForm)
				return null;
			
			SAXReader reader = Utilities.getSAXReader();
			return reader.read(new InputSource(new StringReader(xmlForm)));
		} catch (DocumentException e) {
			// The parse exception is kept as the cause of the 400 error.
			throw new CCSGeneralException("REQUEST_ERROR", e, 400);
		}
    }
    
    /**
     * Get the session.
     * @return CommandSession
     */
    public CommandSession getSession(){
        return m_session;
    }

    /**
	 * @param session
	 */
	public void setSession(CommandSession session){
	    m_session = session;
	}

	/**
	 * Gets the Saved Output StoreID from a source ID, IRi and auxValue.
     * @param envelope
	 * @param context
	 * @param sourceID
	 * @return the store ID; empty in this base class
	 */
	public String getSavedOutputStoreID(BIBusEnvelope envelope,
			MessageContext context, String sourceID)
			throws CCSGeneralException, CCSAuthenticationException {
		// The base class returns an empty string; subclasses that have saved output override this.
		return "";
	}
}
