package com.norbevia.ccs.service.command;

import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import java.io.InputStream;

import javax.mail.internet.InternetHeaders;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 
 * Base class for commands following the Atom Publishing Protocol.
 *
HTTP Method	Atom Request	Result
GET	Read Resource	Returns the Atom representation of the resource.
POST	Create Entry	Creates a new member of a collection.
PUT	Update Entry	Updates the content of a collection member or entry.
DELETE	Delete Entry	Deletes a collection member or entry.
 * 
 * The request method may be overridden by a _method form parameter.
 */
public abstract class AAtomPubCommand extends ACommand {
    /**
     * Nothing to initialize.
     */
	@Override
    protected void initialize() {
    }
	
	/**
	 * Execute POST, PUT, DELETE and GET, see Atom Publishing Protocol v1.0 RFC 5023
	 */
	@Override
	public void performRestAction(BIBusEnvelope env_in,
			MessageContext messageContext, String sourceID) {
		try {
		    String responseBody = "";
		    Document reqBody = null;
		    // This is the HTTP method as received. It may be replaced by _method below.
		    String actualMethod = (String) messageContext.getProperty("request.method");
		    
		    //Clients that cannot send PUT or DELETE use POST with a _method form parameter,
            //which maps to the actual method.
            String overRideMethod=env_in.getFormValue("_method");
            // On a POST, a non-empty _method replaces the HTTP method. It is compared case-insensitively
            // below, so "delete" works.
            if ("POST".equalsIgnoreCase(actualMethod) && overRideMethod != null && !overRideMethod.equals("") ){
                actualMethod = overRideMethod;
            }
		    
		    // read the request body, if any.
		    InputStream body = (InputStream)messageContext.getProperty("request.body");
		    // The body is parsed for every method, GET included. A body that is not well-formed
		    // XML fails the whole request with 400 through the catch below.
		    if (body != null) {
                SAXReader reader = Utilities.getSAXReader();
                reqBody = reader.read(body );
		    }
		            
            // GET and POST set status, headers and message here. DELETE and PUT leave them to the
            // subclass.
            if (actualMethod.equalsIgnoreCase("GET")) {
            	responseBody = readResource(env_in, messageContext, sourceID);
            	messageContext.setProperty("response.status_code", "200");
            	InternetHeaders headers = new InternetHeaders();
            	headers.setHeader("Content-Type", "application/atom+xml;charset=\"utf-8\"");
            	messageContext.setProperty("response.headers", headers);
            	messageContext.setProperty("response.status_msg", "Ok");
            } else if (actualMethod.equalsIgnoreCase("DELETE")) {
            	responseBody = deleteResource(env_in, messageContext, sourceID);
            } else if (actualMethod.equalsIgnoreCase("PUT")) {
                responseBody = updateResource(env_in, messageContext, sourceID, reqBody);
            } else if (actualMethod.equalsIgnoreCase("POST")) {
            	responseBody = createResource(env_in, messageContext, sourceID, reqBody);
            	messageContext.setProperty("response.status_code", "201");
            	InternetHeaders headers = new InternetHeaders();
            	headers.setHeader("Content-Type", "application/atom+xml;type=entry;charset=\"utf-8\"");
            	messageContext.setProperty("response.headers", headers);
            	messageContext.setProperty("response.status_msg", "Created");
            } else {
                // Any other method, including an unknown _method value, is rejected with 400.
                throw new CCSGeneralException("REQUEST_ERROR", 400);
            }
            // The response body is set for every method handled above, even when the subclass
            // returns an empty string.
            m_session.setResponseAsString(responseBody);
	    } catch(org.dom4j.DocumentException e) {
	    	// Parse errors from the request body are reported as a 400 request error.
	    	m_session.generateRESTErrorBlock(new CCSGeneralException("REQUEST_ERROR", 400), messageContext);
		} catch (CCSException e) {
			m_session.handleRESTCCSException(e, messageContext);
		}
	}

	/**
	 * SOAP is not supported.
	 */
	@Override
	public void performSoapAction(Element body, MessageContext message) {
		// This always answers with a SOAP fault; the body is never read.
		m_session.generateSOAPFault(message, new CCSGeneralException("OP_NOT_SUPPORTED_ERROR", 400));
	}

    
	// 
	// Abstract REST methods which must be implemented for Effective Atom Compliant Services.
	//    
	/**
	 * [@Override]
	 * Read Resource
	 * @param env_in The incoming request
	 * @param messageContext the context.
	 * @param sourceID the sourceID.
	 * @return &The Atom XML representing the resource.
	 * @throws CCSGeneralException &Any General problem.
	 * @throws CCSAuthenticationException FOR any security issue.
	 * @throws CCSPromptException FOR any problem involving Promptable Values.
	 */
	protected abstract String readResource(final BIBusEnvelope env_in, 
			final MessageContext messageContext, final String sourceID)
			throws CCSGeneralException, CCSAuthenticationException, CCSPromptException;
    
	/**
	 * [@Override]
	 * Create a Resource
	 * @param env_in The incoming request
	 * @param messageContext the context.
	 * @param sourceID the sourceID.
	 * @param atom &The Atom XML representing the resource.
	 * @throws CCSGeneralException &Any General problem.
	 * @throws CCSAuthenticationException FOR any security issue.
	 * @throws CCSPromptException FOR any problem involving Promptable Values.
	 */
	protected abstract String createResource(final BIBusEnvelope env_in, 
			final MessageContext messageContext, final String sourceID, 
			final Document atom)
			throws CCSGeneralException, CCSAuthenticationException, CCSPromptException ;	

	/**
	 * [@Override]
	 * Update a resource, this will return a CCSGeneralException if the resource does not exists
	 * The Update is based on thr Atom XML
	 * @param env_in The incoming request
	 * @param messageContext the context.
	 * @param sourceID the sourceID.
	 * @param atom &The Atom XML representing the resource.
	 * @throws CCSGeneralException &Any General problem.
	 * @throws CCSAuthenticationException FOR any security issue.
	 * @throws CCSPromptException FOR any problem involving Promptable Values.
	 */
	protected abstract String updateResource(final BIBusEnvelope env_in, 
			final MessageContext messageContext, final String sourceID, 
			final Document atom)
			throws CCSGeneralException, CCSAuthenticationException, CCSPromptException ;

	/**
	 * [@Override]
	 * Delete a resource, this will return a CCSGeneralException if the resource does not exists
	 * @param env_in The incoming request
	 * @param messageContext the context.
	 * @param sourceID the sourceID.
	 * @throws CCSGeneralException &Any General problem, for example the Resource does not exist.
	 * @throws CCSAuthenticationException FOR any security issue.
	 * @throws CCSPromptException FOR any problem involving Promptable Values.
	 */
	protected abstract String deleteResource(final BIBusEnvelope env_in, 
			final MessageContext messageContext, final String sourceID)
			throws CCSGeneralException, CCSAuthenticationException, CCSPromptException ;

	/**
     * Helper method to create an entry element for an Atom Feed
     *  
     * @param feed
     * @param title
     * @param id
     * @param updated
     * @param summary
     * @param authorName
     * @param authorID
     * @param xmlLang
     * @param email
     * @return the new entry element, or null if there is no feed
     */
    public static Element addEntry(Document feed, String title, String id, String updated,
    		String summary, String authorName, String authorID, String xmlLang, 
    		String email )
    {
    	// A null feed yields null, and nothing is created.
    	if (feed == null){
    		return null;
    	}
    	
    	final Element root = feed.getRootElement();
    	final Element result =  root.addElement("entry");
    	// Null and empty strings are both treated as absent for every optional field.
    	if ((xmlLang != null) && (!"".equals(xmlLang))){
    		result.addAttribute("xml:lang", xmlLang);	
    	}
    	
    	if ((title != null) && (!"".equals(title))){
    		result.addElement("title").setText(title);	
    	}
    	if ((id != null) && (!"".equals(id))) {
    	    // The bare ID is prefixed, so "42" becomes "urn:uuid:42".
    	    result.addElement("id").setText("urn:uuid:" + id);	
    	}
    	if ((updated != null) && (!"".equals(updated))) {
    		result.addElement("updated").setText(updated);	//<atom:updated>2003-12-13T18:30:02Z</atom:updated>
    	}
    	if ((summary != null) && (!"".equals(summary))) {
    		result.addElement("summary").setText(summary);	//<atom:summary>Some text.</atom:summary>
    	}
    	// An author element is written when either a name or an ID is given. Email is only written
    	// inside it, so an email given alone is dropped.
    	if ((authorName != null)|| (authorID != null)){
    		Element author = result.addElement("author");
    		author.addElement("name").setText(authorName);
    		if (authorID != null) {
        		author.addElement("camId").setText(authorID);
    		}
    		if (email != null) {
        		author.addElement("email").setText(email);
    		}
    	}
    	return result;
    }

    /**
     * Helper method to bootstrap an Atom feed
     * 
     * @param id
     * @param title
     * @return the feed document
     * @throws CCSGeneralException
     */
	public static Document startFeed( String id, String title ) throws CCSGeneralException {
		try	{
			// The stub is fixed text, so the catch below is reached only if it fails to parse.
			final String FEED_STUB = "<?xml version=\"1.0\" encoding=\"utf-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"/>";
			final Document result = Utilities.parseText(FEED_STUB);
			final Element root = result.getRootElement();
			if ((id != null) && (!"".equals(id))) {
				// An empty or null ID leaves the feed without an id element.
				root.addElement("id").setText("urn:uuid:" + id);
			}
    		if ((title != null) && (!"".equals(title))) {
			    root.addElement("title").setText(title);
    		}
    		return result;
		}catch(org.dom4j.DocumentException e) {
			throw new CCSGeneralException("REQUEST_ERROR", 400);
		}
	}
}
