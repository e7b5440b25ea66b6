/*
 * Holds per-request session state for CCS: conversation tracking, locale, gateway URL, routing
 * group, request version and cookie building. Conversation methods delegate to the SessionManager
 * singleton, keyed by the ID that startConversation stores, so startConversation must run first
 * for isAborted and endConversation to refer to a real conversation. buildGatewayURL derives the
 * absolute gateway URL from the bus envelope, the request headers or the configuration, and the
 * getGatewayURL variants return it or a host-stripped form. populateCookies turns the envelope's
 * cookie variables into Cookie objects scoped to a domain chosen from configuration or the request
 * host. Subclasses supply the connector that prompt lookups go through.
 */
package com.norbevia.ccs.service;

import com.norbevia.ccs.content.PromptValue;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.utility.CommandInfo;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import javax.mail.internet.InternetHeaders;

import org.apache.commons.httpclient.Cookie;
import org.dom4j.Element;
import org.dom4j.Namespace;

public abstract class CCSSession {

    private static final String SEPERATOR = ":";
    /**
     * Free-form per-session values set and read by name; a plain HashMap, so it is not
     * synchronized.
     */
    private HashMap properties = new HashMap();
    private CommandInfo cmdInfo = new CommandInfo();
    private String sessionConversationID = null;
    protected Locale m_locale = null;
    protected Namespace m_responseNamespace = new Namespace("rds", "http://developer.norbevia.com/schemas/rds/types/1");
    protected String absoluteGatewayURL = null;
	protected boolean m_isAccessibilityFeaturesEnabled = false;
    
	/**
	 * Generic top-level domains: a host ending in one of these keeps its last two labels as the
	 * cookie domain, and any other host keeps its last three.
	 */
	private static String[] TLDs = new String[]
	{
            ".com",
            ".edu",
            ".net",
            ".org",
            ".gov",
            ".mil",
            ".int"
	};

    public static final void abortAll()
    {
    	SessionManager.getInstance().cancelAll();
    }
    
    public static final boolean abortConversation( String conversationID )
    {
    	return SessionManager.getInstance().cancelConversation( conversationID );
    }

    protected final void endConversation()
    {
    	// Passes the stored ID, which is null if startConversation never ran.
    	SessionManager.getInstance().removeConversation( sessionConversationID );
    }

    public final String getConversationID()
    {
    	return sessionConversationID;
    }
    
    public final boolean isAborted()
    {
        // state 1 means the conversation was aborted
        if( 1 == SessionManager.getInstance().getConversationState( sessionConversationID ) )
            return true;
        else
            return false;
    }

    protected final void startConversation( String conversationID )
    {
    	SessionManager.getInstance().addConversation( conversationID );
    	sessionConversationID = conversationID;
    }

    public Locale getUserJavaLocale()
    {
        return m_locale;
    }

    public void setUserJavaLocale( Locale locale )
    {
        m_locale = locale;
    }

    public Namespace getResponseNamespace() {
        return m_responseNamespace;
    }

    public String getAbsoluteGatewayURL() {
    	return absoluteGatewayURL;
	}
	
    public String getGatewayURL( boolean relative ) {
    	return getGatewayURL( relative, false );
	}

	/**
	 * isGlobal selects the configured gateway instead of the one built for this request; relative
	 * then strips the host from whichever URL was chosen.
	 */
	public String getGatewayURL( boolean relative, boolean isGlobal ) {
		String url = null;

		if (isGlobal) {
			ConfigMgr cm = ConfigMgr.getInstance();
			url = cm.getNorbeviaGateway();
			
			if(relative)
				url = Utilities.removeHostnameFromURL( url );

		} else {
    		if( relative ) 
		    	url = getRelativeGatewayURL();
		    else 
		    	url = getAbsoluteGatewayURL();
    	}

		return url;
	}

	public String getRelativeGatewayURL() {
        return Utilities.removeHostnameFromURL(getAbsoluteGatewayURL());
	}

	protected void buildGatewayURL( BIBusEnvelope bienv, MessageContext msgContext ) {

		boolean isOriginalHttps = false;
		InternetHeaders headers = (InternetHeaders)msgContext.getProperty("request.headers");
	    if( null != headers )
	    {
		    String[] s = headers.getHeader("original-https");
		    if(s !=null && s.length > 0 && s[0].equalsIgnoreCase("on"))
		        isOriginalHttps = true;
	    }

		String sURLPrefix;
	    if (isOriginalHttps) {
	    	sURLPrefix = "https://";
	    } else {
	    	sURLPrefix = "http://";
	    }
	    String sServerName = bienv.getEnvironmentValue("SERVER_NAME");
	    String sServerPort = bienv.getEnvironmentValue("SERVER_PORT");
	    String sScriptName = bienv.getEnvironmentValue("SCRIPT_NAME");
		
		if ( Utilities.isNullOrEmpty(sServerName) || Utilities.isNullOrEmpty(sServerPort) || Utilities.isNullOrEmpty(sScriptName) ) {
			// If any envelope value is empty, the original-* headers that are present replace the
			// envelope values, even those that were not empty.
			if(headers!=null)
			{
				String[] s = headers.getHeader("original-host");
			    if(s!= null && s.length>0) sServerName = s[0];
			    s = headers.getHeader("original-server_port");
			    if(s!= null && s.length>0) sServerPort = s[0];
			    s = headers.getHeader("original-script-name");
			    if(s!= null && s.length>0) sScriptName = s[0];
			}
		}
	    if ( !Utilities.isNullOrEmpty(sServerName) && !Utilities.isNullOrEmpty(sServerPort) && !Utilities.isNullOrEmpty(sScriptName) ) {
	  		absoluteGatewayURL = sURLPrefix + sServerName + ":" + sServerPort + sScriptName;
	    } else {
	    	// When any part is still empty, the configured gateway is used as is.
	    	ConfigMgr cm = ConfigMgr.getInstance();
	    	absoluteGatewayURL = cm.getNorbeviaGateway();
	    }
	 }

    public static Cookie[] populateCookies( BIBusEnvelope bien, MessageContext msgContext )
    {
    	ConfigMgr cm = ConfigMgr.getInstance();

    	String sDomain = getDomain( bien, msgContext, cm );

    	Element setVars = bien.getSetCookieVars();
    	Element cookieVars = bien.getCookieVars();

    	// The envelope's elements are copied before merging, so the envelope itself is not
    	// altered; both elements must be non-null.
    	setVars = setVars.createCopy();
    	setVars.appendContent( cookieVars.createCopy() );
    	
    	return processCookies( setVars, sDomain, cm, bien );
    }

    private static String getDomain( BIBusEnvelope bien, MessageContext msgContext, ConfigMgr cm )
    {
    	// Sources in order: configured cookie domain, the domain derived from HTTP_HOST (envelope
    	// value first, then context), the raw context HTTP_HOST, then the raw envelope HTTP_HOST;
    	// the result can still be null.
    	String sDomain = cm.getCookieDomain();
		if( sDomain == null || sDomain.equals("") )
		{
			sDomain = getDomainFromHttpHost( bien, msgContext.getStrProperty( "HTTP_HOST" ) );
		}

		if( sDomain == null )
		{
			sDomain = msgContext.getStrProperty( "HTTP_HOST" );
		}
		if( sDomain == null )
		{
			sDomain = bien.getEnvironmentValue( "HTTP_HOST" );
		}

		return sDomain;
    }

    private static Cookie[] processCookies( Element setVars, String sDomain, ConfigMgr cm, BIBusEnvelope bien )
    {
    	// Keeps cookies in the order their items appear.
    	Set cookieSet = new LinkedHashSet();
    	boolean camPassportFound = false;
    	Cookie nextCookie = null;
    	Element subitem = null;
    	Element name = null;
    	Element value = null;

    	for (Iterator i = setVars.elementIterator("item"); i.hasNext();)
    	{
    		subitem = (Element) i.next();
    		name = subitem.element("name");
    		value = subitem.element("value");

    		// Items that lack a name or a value produce no cookie.
    		if (name != null && value != null)
    		{
    			nextCookie = new Cookie();


    			nextCookie.setName(name.getText());
    			if( name.getText().equals( "cam_passport" ) )
    				camPassportFound = true;
    			nextCookie.setValue(value.getText());
    			nextCookie.setPath(cm.getCookiePath());
    			nextCookie.setDomain(sDomain);
    			nextCookie.setSecure(cm.getCookieSecure());


    			cookieSet.add(nextCookie);
    		}
    	}
    	// Without a cam_passport item, the cookie is built from the id under the passport element
    	// of the envelope's CAM element; any exception while reading it just skips this cookie.
    	if( !camPassportFound )
    	{
    		Element camElement = bien.getCAM();
    		if( camElement.hasContent() )
    		{
	    		try
	    		{
	        		nextCookie = new Cookie();
	
	        			nextCookie.setName("cam_passport");
	        			nextCookie.setValue( camElement.element(BIBusEnvelope.BUS_CAMPASSPORT.getName()).element("id").getText() );
	        			nextCookie.setPath(cm.getCookiePath());
	        			nextCookie.setDomain(sDomain);
	        			nextCookie.setSecure(cm.getCookieSecure());
	
	
	        			cookieSet.add(nextCookie);
	    		}
	    		catch(Exception e)
	    		{
	    			//something is wrong with the cam element so just ignore
	    		}
    		}
    	}

    	Cookie[] cookieArray = new Cookie[cookieSet.size()];
    	cookieArray = (Cookie[]) cookieSet.toArray(cookieArray);

    	return cookieArray;
    }

	protected static boolean allNumericAddr(String sName)
	{
		int iLength = sName.length();

		for(int i = 0; i < iLength; i++)
		{
			char c = sName.charAt(i);
			if((c == '.') || (c >= 48 && c <= 57))
				continue;
			return false;
		}

		return true;
	}

	/**
	 * Result for hosts from which no domain can be derived; returning null makes getDomain move on
	 * to the next source.
	 */
	protected static String defaultAddr()
	{
		return null;
	}

	protected static String getDomainFromHttpHost( BIBusEnvelope bien, String fromMessageContext ) {
        String fromBIEnv = bien.getEnvironmentValue("HTTP_HOST");
        if(fromBIEnv == null)
            fromBIEnv = fromMessageContext;
        return getDomainFromHttpHost(fromBIEnv);
    }

    protected static String getDomainFromHttpHost(String httpHost)
	{
		if(httpHost == null)
			return defaultAddr();
		int ix = httpHost.indexOf(':');
		if(ix != -1)
			httpHost = httpHost.substring(0, ix);
		if(allNumericAddr(httpHost))
			return defaultAddr();
		ix = httpHost.lastIndexOf('.');
		if(ix == -1)
			return defaultAddr();
		int iy = httpHost.lastIndexOf('.', ix - 1);
		if(iy == -1)
			return defaultAddr();
		String sTLD = httpHost.substring(ix);
		for(int i = 0; i < TLDs.length; i++)
			if(sTLD.equalsIgnoreCase(TLDs[i]))
				return httpHost.substring(iy);

		int iz = httpHost.lastIndexOf('.', iy - 1);
		if(iz == -1)
			return defaultAddr();
		else
			return httpHost.substring(iz);
	}

    protected abstract Norbevia8Connector getConnect();

    public PromptValue[] getPrompts(String storeid) throws CCSGeneralException, CCSAuthenticationException
    {
        // Prompt answers for the store come from the connector's cache.
        return getConnect().promptAnswersCache().promptAnswers(storeid);
    }

	 /** contains the routing server group **/
    protected String m_routingServerGroup = "";

    public String getRoutingServerGroup()
    {
    	return m_routingServerGroup;
    }

    public void setRoutingServerGroup( String value )
    {
    	m_routingServerGroup = value;
    }

	public void setProperty(String name, Object value)
	{
		properties.put(name,value);
	}

	public Object getProperty(String name)
	{
		return properties.get(name);
	}

	public void parseRequestVersion( MessageContext msgContext)
	{
		// Parses the request version from the context into cmdInfo; getRequestVersion returns
		// whatever this or setRequestVersion stored last.
		cmdInfo.parse(msgContext);
	}

	public void setRequestVersion(Constants.RequestVersion version)
	{
		cmdInfo.setRequestVersion(version);
	}

	public Constants.RequestVersion getRequestVersion()
	{
		return cmdInfo.getRequestVersion();
	}

	/**
	 * No setter exists here, so only subclasses change this flag from its default of false.
	 */
	public boolean getIsAccessibilityFeaturesEnabled()
	{
		return m_isAccessibilityFeaturesEnabled;
	}
}
