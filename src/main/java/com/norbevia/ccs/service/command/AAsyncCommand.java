package com.norbevia.ccs.service.command;

import com.norbevia.ccs.cache.ConversationCache;
import com.norbevia.ccs.content.ContentProvider;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.filter.Filter;
import com.norbevia.ccs.filter.appenders.AnnotationAppender;
import com.norbevia.ccs.filter.appenders.AppenderList;
import com.norbevia.ccs.filter.appenders.DrillAppender;
import com.norbevia.ccs.filter.appenders.DrillThroughAppender;
import com.norbevia.ccs.formats.CCSFormatter;
import com.norbevia.ccs.service.CCSDataResult;
import com.norbevia.ccs.service.Norbevia8Connector;
import com.norbevia.ccs.service.CommandSession;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.service.SoapParms;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import javax.mail.internet.InternetHeaders;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * Abstract Asynchronous command base class 
 * (extension from base class ACommand)
 */

public abstract class AAsyncCommand extends ACommand
{
	/**
	 * The Source ID from the tuple.  It is the sourceID sent in the Asynch rest request.
	 * Protected instance used to hold the value of the sourceID for later use.
	 */
	protected String m_sourceID;
	
	/**
	 * Async type constants.
	 */
	protected static final int AUTO = 0;
	protected static final int OFF = 1;
	protected static final int MANUAL = 2;

	/**
	 * Async type key strings.
	 */
	protected static final String AUTO_KEY = "auto";
    protected static final String OFF_KEY = "off";
    protected static final String MANUAL_KEY = "manual";
    
    /**
     * Status strings.
     */
    protected static final String COMPLETE = "complete";
    protected static final String STATUS_KEY = "status";
	
    /**
     * Normal Constructor
     */
    public AAsyncCommand(){
        super();
        // This runs after ACommand's constructor has already called initialize(), so subclasses
        // start in AUTO mode rather than NO_ASYNC.
        m_asyncType = AUTO;
    }

	/**
	 * @see com.norbevia.ccs.service.command.ACommand#performRestAction(com.norbevia.pogo.pdk.BIBusEnvelope, com.norbevia.pogo.pdk.MessageContext, java.lang.String)
	 */
	public void performRestAction(BIBusEnvelope env_in, MessageContext messageContext, String sourceID)
	{
		try {
			// Options are extracted before m_sourceID and m_provider are assigned below, so an
			// extractRESTOptions implementation cannot rely on either for this request.
			extractRESTOptions(env_in);
            m_sourceID=sourceID;
            m_provider = this.m_session.getProviderFromID(sourceID);

			// This must run before the branch below, because it sets m_asyncType from the
			// "forceSync" and "async" form values.
			checkSyncMode(env_in);
            
            // Only OFF runs inline. AUTO and MANUAL both take the asynchronous path and answer
            // with a receipt.
            if( OFF == m_asyncType )  {
            	doRestSync(messageContext);
            } else {
                Conversation conversation = doRESTAsync(env_in, messageContext);
                // The concrete class name is stored before createReciept saves the conversation,
                // so the saved copy includes it.
                conversation.setProperty("command", this.getClass().getName()); 
                
                createReciept(messageContext, conversation);
            }
		} catch (CCSException e) {
            // Every CCSException from the steps above is turned into a REST error response here,
            // and nothing is rethrown to the caller.
            m_session.handleRESTCCSException(e, messageContext);
		}
	}
	
	/**
	 * Retrieves the output of an asynchronous REST request.
	 * @param conversation The stored conversation.
	 * @param commandSession The CommandSession.
	 * @param messageContext The messageContext.
	 */
	public void retrieveRESTSessionOutput(Conversation conversation, 
			CommandSession commandSession, MessageContext messageContext) {
		try {
            // The session is assigned before the provider lookup, so the lookup and
            // doAsyncRESTOutput both use the caller's session.
            m_session = commandSession;
			
			m_provider = m_session.getProviderFromConversation(conversation);
			
			// Perform the Async Retrieve here.
			this.doAsyncRESTOutput(conversation, messageContext);
			
		} catch(CCSException e){
			m_session.handleRESTCCSException(e, messageContext);
		}
	}
	
	// The Specific classes need to override the following methods.
    /**
     * [@Override]
     * This method is invoked when the Asynch output is retrieved via REST
     * @param conversation The stored conversation information.
     * @param message The messageContext.
     * @throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
     */
	protected abstract void doAsyncRESTOutput(Conversation conversation, MessageContext message) 
									throws CCSAuthenticationException, CCSGeneralException, CCSPromptException ;

	/**
	 * [@Override]
	 * Do the Synchronous Rest portion of the operation.
	 * @param messageContext &The messageContext.
	 * @throws CCSGeneralException
	 * @throws CCSAuthenticationException
	 * @throws CCSPromptException
	 */
	protected abstract void doRestSync(MessageContext messageContext)
	throws CCSGeneralException, CCSAuthenticationException, CCSPromptException;
	
	/**
	 * [@Override]
	 * process the asynchronous portion of the REST Async operation. 
	 * @param env_in The envelope
	 * @param messageContext The messageContext
	 * @return The Conversation
	 * @throws CCSGeneralException
	 * @throws CCSAuthenticationException
	 * @throws CCSPromptException
	 */
	protected abstract Conversation doRESTAsync(BIBusEnvelope env_in, MessageContext messageContext) 
		throws CCSGeneralException, CCSAuthenticationException, CCSPromptException;

	// Methods for this class.
	
	/**
	 * [@Override]
	 * Must be Over ridden by specific children classes.
	 * Extracts the REST Options. (to any appropriate command instance 
	 * variables.
	 * @param env_in
	 */
    protected abstract void extractRESTOptions(BIBusEnvelope env_in) throws CCSGeneralException;
	
    /**
     * Generate the URL for use in the receipt message we will send back
     * to the user in response to an Asynch request.  
     * 
     * Child classes can override this to append their own necessary data.
     * @param conversationID The conversationID.
     * @return URL string.
     */
    protected String generateOutputURL(String conversationID) {
        // No separator is inserted after the relative root. For example, root R and ID "abc" give
        // R + "rds/sessionOutput/conversationID/abc".
        String outputURL = m_session.getRelativeRoot() + 
                "rds/sessionOutput/conversationID/" + conversationID;
        
        // Append request version to output URL
        if(getSession().getRequestVersion() == Constants.RequestVersion.V3) {
            // Only V3 requests get the version suffix. The status URL built below never carries
            // it.
            outputURL += "?v=3";
        }

        return outputURL;
    }

    /**
     * Generate the body of a receipt message.
     * @param conversation The conversation containing the job.
     * @param conversationID The conversationID from the conversation cache. 
     * @param msg The message context that gets the response status and headers.
     * @return An XML Element representing the body of a receipt message.
     */
    protected Element generateRecieptBody(Conversation conversation, String conversationID, MessageContext msg) {
        // The URL is built once because the same value goes into the receipt body and the Location
        // header.
        String url =  generateRecieptURL(conversationID, conversation, m_sourceID);
        Element parent = DocumentHelper.createElement(new QName("receipt", m_session.getResponseNamespace()));
        Element status = parent.addElement(new QName("status", m_session.getResponseNamespace()));
        Element urlElement = parent.addElement(new QName("url", m_session.getResponseNamespace()));
        Element convoID = parent.addElement(new QName("conversationID", m_session.getResponseNamespace()));
        urlElement.setText(url);
        convoID.setText(conversationID);
        // The status property is cast to String, so it must hold a String or be null.
        status.setText((String) conversation.getProperty("status"));
      
        // now add the redirect headers bits.
        if (((Integer) conversation.getProperty("syncMode")).intValue() == MANUAL) {
        	// MANUAL answers 202 and leaves polling of the URL to the client. AUTO answers 303 so
        	// the client follows Location.
        	msg.setProperty("response.status_code" , "202"); //202 Accepted
        } else {
        	msg.setProperty("response.status_code" , "303"); //303 See Other! for REST redirection
        }
        
        // The headers object must already be on the context. Location is added alongside the
        // existing headers rather than replacing them.
        InternetHeaders headers = (InternetHeaders) msg.getProperty("response.headers");
        headers.addHeader("Location", url);
        msg.setProperty("response.headers", headers);
        
        return parent;
    }
    
    /**
     * Generates the receipt url portion of the conversation receipt.
     * This is a virtual method... subclasses will override.
     * 
     * @param conversationID The cache conversation ID.
     * @return The URL string for the receipt.
     */
    protected String generateRecieptURL(String conversationID, Conversation conversation, String sourceID) {
    	return generateOutputURL(conversationID);
    }

    /**
     * Generate the url for use in the an Asynch status request via REST.
     * 
     * Child classes can override this to append their own necessary data.
     * 
     * @return URL string.
     */
    protected String generateStatusURL(String searchPath,
    		String conversationID, String serviceName) {
        // The search path is IRI-encoded, but the conversation ID is appended as is, as the
        // viewStatus query value.
        String statusURL = m_session.getRelativeRoot() + "rds/" + serviceName +
					"/searchPath/" + Utilities.IRIEncode(searchPath, true) + "?viewStatus=" + conversationID;
       
        return statusURL;
    }

    /**
     * Extract the user selected sync mode. This value will be stored in the 
     * conversation so that it can be retrieved later.
     * @param env_in The envelope containing the request parameters.
     */
    protected void checkSyncMode(BIBusEnvelope env_in) {
            
        //<SYNC .../> mode can be auto, manual, off, but default to auto. 
        String syncMode = env_in.getFormValue("async");
        String forceSync = env_in.getFormValue("forceSync");
        /*
         * Rest Parameters
         * async  A string. Indicates what the request policy is for asynchronous requests.  Default value is auto.
         * Valid values for async are:
         * auto:     The CCS makes the decision whether a request is conducted synchronously or asynchronously.
         * off:	    The request is never run asynchronously.
         * manual:   The request is run asynchronously and answered with a receipt.
         * forceSync A string. When present it takes precedence over async; forceSync=true means off.
         */
        
        
        if (forceSync != null) {
        	// Any present forceSync value other than "true" returns without changing m_asyncType,
        	// and async is then ignored completely.
        	if (forceSync.equalsIgnoreCase("true")){
        		m_asyncType = OFF;
        	}
        	// forced sync overrides async property.
        	return;
        }
       
        
        // A missing async value means AUTO. An unrecognised value leaves m_asyncType as it was,
        // which is AUTO from the constructor.
        if ((AUTO_KEY.equalsIgnoreCase(syncMode)) || (null == syncMode)) {
            m_asyncType = AUTO;
        } else if (MANUAL_KEY.equalsIgnoreCase(syncMode))	{
            m_asyncType = MANUAL;
        } else if (OFF_KEY.equalsIgnoreCase(syncMode)){
            m_asyncType = OFF;
        }
        
    }
    
    /**
     * Used for checking if the request is a status request.
     * This is used by the sync async route logic separator.
     * @param env_in The envelope containing the Parameters & form content.
     * @return true if the request has a viewStatus parameter.
     */
    protected boolean isStatusCheck(BIBusEnvelope env_in){
        // The parameter only has to be present; an empty value still counts as a status check.
        String conversationID = env_in.getFormValue("viewStatus");
        if (conversationID != null){
            return true;
        }
        return false;
    }
    
    /**
     * [@Override]
     * create the Respnse.
     * @param reportElement The respnse body.
     * @param conversation The conversation used to create respnse.
     * @param conversationID &the conversationID associated with the respnse
     * that needs to be stored. 
     * @throws CCSGeneralException
     * @throws CCSPromptException
     * @throws CCSAuthenticationException
     */
    protected abstract CCSDataResult createResponse(Element reportElement, Conversation conversation,
            String conversationID) throws CCSGeneralException, CCSPromptException,
            CCSAuthenticationException;
    
    /**
     * Check the RunReport Status
     * @param env_in The request envelope carrying the viewStatus conversationID.
     * @param messageContext The messageContext.
     * @return The updated Conversation
     * @throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
     */
    public Conversation checkStatus(BIBusEnvelope env_in, MessageContext messageContext)
		throws CCSGeneralException, CCSAuthenticationException, CCSPromptException {
    	// The viewStatus ID must name a cached conversation, whose searchPath property then picks
    	// the provider.
    	String conversationID = env_in.getFormValue("viewStatus");
        Norbevia8Connector connector = m_session.getConnect();
    	ConversationCache cache = connector.conversationCache();
        Conversation conversation = cache.getConversation(conversationID);
        ContentProvider provider = ContentProvider.getProvider((String) conversation.getProperty("searchPath"),
        		connector, m_session.getCookies(), m_session);
        
        // The refreshed conversation is returned to the caller but is not written back to the
        // cache here.
        return provider.checkDataStatus(conversation);
    }
    
    /**
     * Once the requested report is running, create receipt and set
     * appropriate HTTP response headers.
     * used only with REST calls
     * @param msgContext The message context
     * @param conversation The conversation to save
     * @throws CCSGeneralException On Failure
     */
     protected void createReciept(MessageContext msgContext, Conversation conversation) 
     throws CCSGeneralException, CCSAuthenticationException{
        //add the syncMode to the conversation..
 
    	conversation.setProperty("syncMode", new Integer(m_asyncType));
    	
    	// The save must come first, because the receipt body and the Location URL carry the ID the
    	// cache assigns.
    	String conversationID = m_session.saveConversation(conversation);
        Element reciept = generateRecieptBody(conversation, conversationID, msgContext);
        // The receipt XML becomes the whole response buffer.
        m_session.getResponder().setBuffer(reciept.asXML(), m_session.getTransport());
    }
     
     /**
      * create a reciept message from a provided known ConversationID.
      * @param msgContext
      * @param conversation
      * @param conversationID
      * @throws CCSGeneralException
      */
     public void createReciept(MessageContext msgContext, Conversation conversation, String conversationID) 
				throws CCSGeneralException {       
	        // The ID is already known, so nothing is saved here; the caller must already have
	        // stored the conversation under it.
	        Element reciept = generateRecieptBody(conversation, conversationID, msgContext);
	        m_session.getResponder().setBuffer(reciept.asXML(), m_session.getTransport());
     	}
	      	
	/**
	 * Process SessionOutput command. 
	 * Used only for WSDL calls 
	 * @param reportElement The response element
	 * @param saved The element carrying the conversationID
	 * @return The data result for the conversation.
	 * @throws CCSGeneralException
	 * @throws CCSPromptException
	 * @throws CCSAuthenticationException
	 */
     protected CCSDataResult processSession(Element reportElement, Element saved)
		throws CCSGeneralException, CCSPromptException, CCSAuthenticationException {
		String conversationID = SoapParms.getStringParm(saved, "conversationID", false);
		Conversation conversation = m_session.recoverConversation(conversationID);
	
		// An unknown or expired conversation ID is reported as 404 INVALID_CONVERSATION.
		if (conversation == null) {
			throw new CCSGeneralException("INVALID_CONVERSATION", 
					new String[] {conversationID },  404);
		}
	
		// The data status is refreshed before the response is built, so the response reflects the
		// current job state.
		conversation = m_provider.checkDataStatus(conversation);
	
		return createResponse(reportElement, conversation, conversationID);
	}
        
        /**
         * generate the Session element for SOAP responses.
         * @param conversation
         * @param conversationID the cached conversation ID, or null to add the conversation to the cache
         * @return the session element
         * @throws CCSGeneralException
         * @throws CCSAuthenticationException 
         */
        public Element generateSession(Conversation conversation, String conversationID)
			throws CCSGeneralException, CCSAuthenticationException
		{
			Element session = DocumentHelper.createElement(new QName("session", m_session.getResponseNamespace()));
		        
	        ConversationCache cache = m_session.getConnect().conversationCache();
	        // A null ID adds a new cache entry and takes the ID the cache assigns. Otherwise the
	        // existing entry is overwritten under the same ID.
	        if (conversationID == null){
	        	conversationID = cache.addConversation(conversation);
	        } else {
	        	cache.updateConversation(conversationID, conversation);
	        }
	
	         session.addElement(new QName("conversationID", m_session.getResponseNamespace())).setText(conversationID);
	         session.addElement(new QName("status", m_session.getResponseNamespace())).setText((String) conversation.getProperty("status"));
	
	         return session;
		}
        
        /**
         * Get the AppenderList on the basis of what services are allowed for this request.
         * 
         *  modified to take account of postBack of Drill and DrillThrough urls
         * @param conversation
         * 
         * @return AppenderList
         * @throws CCSGeneralException 
         */
        protected AppenderList getAppenderList(Conversation conversation) throws CCSGeneralException, CCSAuthenticationException {
        	AppenderList appenderList = new AppenderList();
    	    AnnotationAppender annotationAppender = null;
    	    DrillAppender drillAppender = null;
    	    DrillThroughAppender drillThroughAppender = null;
    	    
    	    // we will NOT get the annotations or drill resolution
    	    // unless the annotations flag is set.
    	    if ((conversation.getProperty("annotations")!= null) && 
    	    		(conversation.getProperty("annotations").equals(Boolean.TRUE))) {
    	      // This needs m_provider to be set already, because the store ID comes from it.
    	      annotationAppender = new AnnotationAppender(
    	            m_provider.getStoreID(), conversation, getSession().getConnect());
    	    }
    	    
    	    // we will NOT drill Url resolution
    	    // unless the drillurl flag is set.
    	    if ((conversation.getProperty("drillurls")!= null) && 
    	    		(conversation.getProperty("drillurls").equals(Boolean.TRUE))) {
    		      drillAppender = new DrillAppender();
      	    }
      	    
    	    //we will  NOT drillthrough Url resolution
    	    // unless the drillthroughurl flag is set.
    	    if ((conversation.getProperty("drillthroughurls")!= null) && 
    	    		(conversation.getProperty("drillthroughurls").equals(Boolean.TRUE))) {
    		      drillThroughAppender = new DrillThroughAppender();
      	    }
    
    	    // Disabled features are set explicitly as null appenders.
    	    appenderList.setAnnotationAppender(annotationAppender);
    	    appenderList.setDrillAppender(drillAppender);
    	    appenderList.setDrillThroughAppender(drillThroughAppender);
    	    return appenderList;
   		}
        
        /**
         * Extract a set of filters from a supplied parameter string.
         * @param in
         * @return An array of Filter objects
         */
        protected Filter[] extractFilters(String in) throws CCSGeneralException {
			try {
				// Null or empty input gives null, not an empty array.
				if (Utilities.isNullOrEmpty(in))
				    return null;
				    
				// XML is detected by prefix only, so input with leading whitespace falls through
				// to the semicolon form.
				if (in.startsWith("<filters")) {
					Document req = Utilities.parseText(in);
					
					return SoapParms.buildFilterArray(req.getRootElement().elements());
				}
				else {
					// String.split drops trailing empty parts. "a;b;" yields two filters, while
					// ";a" yields an empty first ID.
					String[] splitData = in.split(";");

					Filter[] res = new Filter[splitData.length];
					for (int i = 0; i < splitData.length; i++) {
						String objid = CCSFormatter.decodeName(splitData[i]);
						// Each part is decoded separately. "x;y" becomes two OBJECT_ID filters for
						// the decoded x and y.
						res[i] = new Filter(objid, "OBJECT_ID");
					}
					
					return res;
				}
			} 
			catch (DocumentException e) {
				// Malformed filter XML is reported as a 400 request error.
				throw new CCSGeneralException("REQUEST_ERROR", 400);
			}
		}
}
