package com.norbevia.ccs.service;

import com.norbevia.ccs.content.ContentProvider;
import com.norbevia.ccs.content.PromptValue;
import com.norbevia.ccs.content.RDSSchema;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.filter.ContextFilter;
import com.norbevia.ccs.filter.Filter;
import com.norbevia.ccs.transports.SOAPTransport;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.Fault;
import com.norbevia.pogo.pdk.MessageContext;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.mail.internet.InternetHeaders;

import org.apache.commons.httpclient.Cookie;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Handles one RDS SOAP request per processSOAPMessage call. The responder, cookies, ids and
 * locales are held in fields that each call overwrites. Handlers write a response status, and
 * usually an async status, into the envelope. Where content is streamed, a ccsdatamarker element
 * marks its place, and a CCSDataResult set on the responder supplies the data later.
 */
public class BaseRDSSession extends CCSSession
{
    protected RDSSchema m_Schema = null;
    private Norbevia8Connector m_Connection = null;
    protected Locale m_UserLocale = null;
    protected CCSLogger m_Logger = null;

    // The user requested content locale
    protected String m_ContentLocale = null;

    /**
     * Null until processSOAPMessage runs, so getResponder returns null before the first request.
     */
    protected CCSResponder m_Responder = null;
    protected SOAPTransport m_Transport = null;
    /**
     * Null until processSOAPMessage fills it from the request.
     */
    private Cookie[] m_Cookies = null;

    protected String m_SessionID = null;
    protected String m_RequestId = null;
	protected String m_ConversationId = null;
    
    public BaseRDSSession()
    {
        // Use version 1 of the RDS messages
        m_Schema = RDSSchema.getInstance(Constants.NamespaceVersion.V1);
        m_Connection = new Norbevia8Connector();
        // Defaults only. processSOAPMessage replaces both locales from the request's user
        // preferences.
        m_UserLocale = Locale.ENGLISH;
        m_Logger = CCSLogger.getInstance();

        m_ContentLocale = "en-us";
        m_Transport = new SOAPTransport();
        // A failure to reach the report server is only logged; the session is still created.
        try
        {
            // Make sure to connect to the ReportServer
            m_Connection.connectToReportServer();
        }
        catch (CCSGeneralException e)
        {
            m_Logger.logRuntimeErrorMessage(e.getServerLocaleMessage(), null, null, null, e.getSourceTrace());
        }
    }
    
	protected void describePrompts(Element request, BIBusEnvelope envelope)
	{
		Element ret = envelope.getBody().addElement(m_Schema.getOutputResponseQN());
		Element out = ret.addElement(m_Schema.getOutputQN());
		String searchPath = null;
        
		try
		{
			// searchPath: REQUIRED
			searchPath = SoapParms.getStringParm(request, "searchPath", null, false);
			
			// promptValues: REQUIRED
			PromptValue[] promptValues = SoapParms.getPromptParms(request, "promptValues", false);

			// Optional, unlike searchPath and promptValues.
			String conversationId = SoapParms.getStringParm(request, "conversationID", null, true);
			
			// Other parameters we need to keep track of
			if (m_Logger.isUserRequestLogging())
			{
				HashMap<String,String> rdsArgs = new HashMap<String,String>();
				rdsArgs.put("searchPath", searchPath);
				for (int i = 0; i < promptValues.length; i++)
				{
					rdsArgs.put("promptValue["+i+"]", Utilities.escapeXML(promptValues[i].toXML().asXML()));
				}
				rdsArgs.put("conversationID", conversationId);
				m_Logger.logUserRequest("describePrompts", rdsArgs, m_SessionID, m_RequestId);
			}
						
			// We need to build a ContentProvider object, which basically provides the content
			// in the correct form.
			ContentProvider req = ContentProvider.getProvider(searchPath, m_Connection, m_Cookies, this );
			// Get the conversation from the cache, if one was given.
			// The prompting call may need previously sent input conversation
			// to work properly
            Conversation conv = null;
            // An absent conversationID leaves conv null, and the prompt description is retrieved
            // without a conversation.
            if ( null != conversationId )
            {
                conv = m_Connection.conversationCache().getConversation( conversationId );
            }
            // An existing conversation must not generate a CCS gateway prompt URL.
            if (conv != null)
            {
                conv.setProperty("USE_CCS_PROMPT_URL", false);
            }
            req.retrievePromptDescription(promptValues, null, conv);
			
			// Add the holder for the incoming data
			out.addElement(m_Schema.getDescribePromptsResponseQN()).addElement("ccsdatamarker");
            
            // The ccsdatamarker element added above is where the responder writes this result's
            // data when the response is streamed, after this method has returned.
            CCSDataResult result = new CCSDataResult(m_Transport, req );
			m_Responder.setData(result);
			
			generateResponseStatus(ret, m_Schema.getEnumNoError(), null);			
		}
		catch (CCSGeneralException e)
		{
			// There was a general failure in the content provider.  This could be for many reasons.
			// Log it and send an error back to the user
			m_Logger.logRuntimeErrorMessage(e.getServerLocaleMessage(), "describePrompts", m_SessionID, m_RequestId, e.getSourceTrace());
			generateResponseStatus(ret, m_Schema.getEnumServerError(), e.getUserLocaleMessage(m_UserLocale));
		}
		catch (CCSAuthenticationException e)
		{
			// In this case we need to just return an Auth failure to the caller
			generateResponseStatus(ret, m_Schema.getEnumAuthError(), CCLMessage.getResMessage("AUTH_ERROR", m_UserLocale));
		}
		
		// Added after the try so every outcome, errors included, reports a complete async status.
		generateAsyncStatus(ret, m_Schema.getEnumComplete());
	}    	
	
    protected void downloadFile(Element request, BIBusEnvelope envelope)
    {
		String folder = null;
		Element ret = envelope.getBody().addElement(m_Schema.getDownloadFileResponseQN());
		try
		{
            // folder: REQUIRED
            folder = SoapParms.getStringParm(request, "searchPath", null, false);
            String fileData = m_Connection.getFile(folder);
			// Logged only after getFile returns, so a failed download is not logged as a user
			// request.
			if (m_Logger.isUserRequestLogging())
			{
				HashMap<String,String> rdsArgs = new HashMap<String,String>();
				rdsArgs.put("folder", folder);
				m_Logger.logUserRequest("downloadFile", rdsArgs, m_SessionID, m_RequestId);
			}
            
			// Add the fileData to the return
			if(fileData != null)
				ret.addElement(m_Schema.getFileDataQN()).setText(fileData);
				
			// A null file still gets a no-error status, just without a fileData element.
			generateResponseStatus(ret, m_Schema.getEnumNoError(), null);
		}
		catch (CCSGeneralException e)
		{
			// There was a general failure in the content provider.  This could be for many reasons.
			// Log it and send an error back to the user
			m_Logger.logRuntimeErrorMessage(e.getServerLocaleMessage(), "downloadFile", m_SessionID, m_RequestId, e.getSourceTrace());
			generateResponseStatus(ret, m_Schema.getEnumServerError(), e.getUserLocaleMessage(m_UserLocale));
		}
		catch (CCSAuthenticationException e)
		{
            generateResponseStatus(ret, m_Schema.getEnumAuthError(), null);
		}
    }
    
    /**
     * The async status is added as a sibling of the response status under the same root.
     */
    protected void generateAsyncStatus(Element root, String status)
    {
        Element asyncStatus = root.addElement(m_Schema.getAsyncStatusQN());
        asyncStatus.setText(status);
    }
    
    // If a prompting error occurred, we create an URL back into the gateway which will allow the
    // user to prompt for the object and then re-run whatever the user was trying to do (describePrompts,
    // content retrieval, etc...)
	protected void generatePromptingResponseStatus(Element root, String folder, CCSPromptException e, boolean generateRelativeUrl, boolean useGatewayUrl)
	{
	   // Get the error message from the exception
        String errMsg = e.getUserLocaleMessage(m_UserLocale);
        String promptResponseCode = m_Schema.getEnumPromptErr();
        
        // Create the response status base element
        Element status = root.addElement(m_Schema.getResponseStatusQN());
        // The code element is added before the prompt URL and messages so it comes first in the
        // status element. Its text is only filled in at the end.
        Element code = status.addElement(m_Schema.getResponseCodeQN());
        
        // Create the promptURL element
        try
        {
            Element promptURL = status.addElement(m_Schema.getPromptURLQN());
            // Both flags come from the same request values that were passed to content retrieval,
            // so the prompt URL has the same relative or gateway form.
            String url = getGatewayURL(generateRelativeUrl, useGatewayUrl);
            String promptURLText = m_Connection.formPromptURL(url, folder, null, false);
            promptURL.setText(promptURLText);
        }
        catch (CCSGeneralException ex)
        {
            promptResponseCode = m_Schema.getEnumServerError();
            // Report the server error message
            status.addElement(m_Schema.getResponseMessageQN()).setText(ex.getUserLocaleMessage(m_UserLocale));
            
            m_Logger.logRuntimeErrorMessage(ex.getServerLocaleMessage(), "generatePromptResponse", m_SessionID, m_RequestId, ex.getSourceTrace());
        }
        
        if(errMsg != null)
            status.addElement(m_Schema.getResponseMessageQN()).setText(errMsg);
        
        code.setText(promptResponseCode);
	}
	
    
    // Utility function that generates the response status information
    protected void generateResponseStatus(Element root, String code, String errMsg)
    {
        Element status = root.addElement(m_Schema.getResponseStatusQN());
        // The code element is added before the optional message so it precedes it in document
        // order, even though its text is set last.
        Element responseCode = status.addElement(m_Schema.getResponseCodeQN());
        
        if (errMsg != null)
            status.addElement(m_Schema.getResponseMessageQN()).setText(errMsg);

        responseCode.setText(code);
    }
    
    public Norbevia8Connector getC8Connector()
    {
    	return m_Connection;
    }
    
    public Cookie[] getCookies()
    {
        return m_Cookies;
    }
    
    // Content locale
    public String getLocale()
    {
    	return m_ContentLocale;
    }
    
    public void getPrompts(Element request, BIBusEnvelope envelope)
    {
        Element ret = envelope.getBody().addElement(m_Schema.getGetPromptsResponseQN());
        String promptId = null;
		try
		{
            // promptId:  REQUIRED
            promptId = SoapParms.getStringParm(request, "promptId", null, false);
            
			if (m_Logger.isUserRequestLogging())
			{
				HashMap<String,String> rdsArgs = new HashMap<String,String>();
				rdsArgs.put("promptID", promptId);
				m_Logger.logUserRequest("getPrompts", rdsArgs, m_SessionID, m_RequestId);
			}
            PromptValue[] prompts = m_Connection.getPrompts(promptId);
            
            // Add the prompts to the return
            if(null != prompts)
            {
            	// A null result from the connector leaves the response with only a status.
            	for(int i=0; i<prompts.length; i++)
            		ret.add(prompts[i].toXML());
            }
            
			// Add a response magnet to tell the server that we are computing
			generateResponseStatus(ret, m_Schema.getEnumNoError(), null);
		}
		catch (CCSGeneralException e)
		{
			// There was a general failure in the content provider.  This could be for many reasons.
			// Log it and send an error back to the user
			m_Logger.logRuntimeErrorMessage(e.getServerLocaleMessage(), "getPrompts", m_SessionID, m_RequestId, e.getSourceTrace());
			generateResponseStatus(ret, m_Schema.getEnumServerError(), e.getUserLocaleMessage(m_UserLocale));
		}
		catch (CCSAuthenticationException e)
		{
            generateResponseStatus(ret, m_Schema.getEnumAuthError(), null);
		}
    }
    
    public void getPromptsAndContent(Element request, BIBusEnvelope envelope)
    {
        Element ret = envelope.getBody().addElement(m_Schema.getOutputResponseQN());
        Element out = ret.addElement(m_Schema.getOutputQN());
        Conversation conv = null;
		String versionType = null;
        String folder = null;
        Filter [] filter = null;
        PromptValue[] promptValues = null;
		String versionName = null;
		String burstKey = null;
		String burstId = null;
		boolean excludePage = false;
		boolean includePageBreaks = false;
		boolean generateRelativeUrl = false;
		boolean useGatewayUrl = false;
		int	rowLimit = 0;
		
		try
		{
            // folder:    REQUIRED
            folder = SoapParms.getStringParm(request, "searchPath", null, false);
            
            // filter:    OPTIONAL. No filter test
            filter = SoapParms.getFilterParm(request, "filters", true); 
            
            // promptId: REQUIRED
            String promptId = SoapParms.getStringParm(request, "promptId", null, false);
            
            // The holder is added before any remote call, so it is already in the output if
            // retrieval fails.
            Element holder = out.addElement(m_Schema.getPromptscontentOutputQN());
            
            // This simply grabs the updated prompt values from the ID
            promptValues = m_Connection.getPrompts(promptId);

            // Other parameters we need to keep track of
            versionType = SoapParms.getContainedStringParm(request, "version", "versionType", null, true);
            versionName = SoapParms.getContainedStringParm(request, "version", "versionName", null, true);

            // burstKey/Id
        	burstKey = SoapParms.getContainedStringParm(request, "burstInfo", "burstKey", null, true);
            burstId  = SoapParms.getContainedStringParm(request, "burstInfo", "burstId", null, true);

            // rowLimit
            rowLimit = SoapParms.getIntParm(request, "rowLimit", 0, Integer.MAX_VALUE, true);
            
            // paged: OPTIONAL
            String paged = SoapParms.getStringParm(request, "paged", null, true);
            boolean isPaged=false;
            // Paging is on only for "true" in any case or exactly "1"; an absent or any other
            // value leaves it off.
            if(null != paged && (paged.equalsIgnoreCase("true") || paged.equals("1")))
            	isPaged = true;
            
			// excludePage: OPTIONAL
			excludePage = SoapParms.getBooleanParm(request, "excludePage", false, true);
			
			// includePageBreaks: OPTIONAL
			includePageBreaks = SoapParms.getBooleanParm(request, "includePageBreaks", false, true);

			// generateRelativeUrl: OPTIONAL
			generateRelativeUrl = SoapParms.getBooleanParm(request, "generateRelativeUrl", false, true);

			// useGatewayURI: OPTIONAL
			useGatewayUrl = SoapParms.getBooleanParm(request, "useGatewayURI", false, true);
			
			// A rowLimit of Integer.MIN_VALUE is turned into 0 before it is logged or passed on.
			if(Integer.MIN_VALUE == rowLimit)
				rowLimit = 0;			
            
            // Other parameters we need to keep track of
			if (m_Logger.isUserRequestLogging())
			{
				HashMap<String,String> rdsArgs = new HashMap<String,String>();
				rdsArgs.put("searchPath", folder);
                
                if ( filter != null )
                {
                    for (int i = 0; i < filter.length; i++)
                    {
                        rdsArgs.put("filters["+i+"]", Utilities.escapeXML(filter[i].getFilterValue()));
                    }
                }
				rdsArgs.put("filters", folder);
				rdsArgs.put("promptID", promptId);
				rdsArgs.put("versionType", versionType);
				rdsArgs.put("versionName", versionName);
				rdsArgs.put("burstKey", burstKey);
				rdsArgs.put("burstId", burstId);
				rdsArgs.put("rowLimit", Integer.toString(rowLimit));
				m_Logger.logUserRequest("getPromptsAndContent", rdsArgs, m_SessionID, m_RequestId);
			}
			
			// We need to build a ContentProvider object, which basically provides the content
			// in the correct form.  This section of the code is why content providers were
			// added to the system.  It supplies an interface where all the remote calling is
			// hidden.
			ContentProvider req = ContentProvider.getProvider(folder, m_Connection, m_Cookies, this );
            req.setDowngrade( Constants.Compatibility.C8_4_OEM );
			// Retrieve the data for the object
			req.retrieveDataContent(versionType, null, versionName, burstKey, burstId, promptValues, isPaged /*isPaged*/, true, null, generateRelativeUrl, useGatewayUrl, false);
			
			// This is where the magic happens.  Basically, we create a CCSDataResult object
			// which is a holder for the requested/computed data.  The actual data is processed
			// (into stream format) when it is written back to the user.  This is why the order
			// of operations is as such.
            CCSDataResult result = new CCSDataResult(m_Transport, req, filter, rowLimit, null);
            result.setDowngrade( Constants.Compatibility.C8_4_OEM );
            // A new conversation on the report server bus is made for every call. It is attached
            // to the result but not cached, so no conversationID is returned here.
            conv = new Conversation(m_Connection.getRSBus());
			conv.setProperty("excludePage", excludePage);
			conv.setProperty("includePageBreaks", new Boolean(includePageBreaks));
			result.setConversation(m_Connection, conv);

			// Set the holder for the incoming data into the output document
			holder.addElement(m_Schema.getContentOutputQN()).addElement("ccsdatamarker");
			
            // Set the output data into the result so it is written at the end.
			getResponder().setData(result);
            
            // Write the prompt values to the output stream as well
            if(null != promptValues)
            {
            	// Prompt values are appended after the content marker, so within the holder the
            	// content comes first and the prompts follow it.
            	for(int i = 0; i < promptValues.length; i++)
            		holder.add(promptValues[i].toXML());
            }
			
			// Add a response magnet to tell the server that we are computing
			generateResponseStatus(ret, m_Schema.getEnumNoError(), null);
            
			generateAsyncStatus(ret, m_Schema.getEnumComplete());
		}
		catch (CCSGeneralException e)
		{
			// There was a general failure in the content provider.  This could be for many reasons.
			// Log it and send an error back to the user
			m_Logger.logRuntimeErrorMessage(e.getServerLocaleMessage(), "getPromptsAndContent", m_SessionID, m_RequestId, e.getSourceTrace());
			generateResponseStatus(ret, m_Schema.getEnumServerError(), e.getUserLocaleMessage(m_UserLocale));
			generateAsyncStatus(ret, m_Schema.getEnumComplete());
		}
		catch (CCSPromptException e)
		{
			// There was a general failure in the content provider due to prompting.
			generatePromptingResponseStatus(ret, folder, e, generateRelativeUrl, useGatewayUrl);
			generateAsyncStatus(ret, m_Schema.getEnumComplete());
		}
		catch (CCSAuthenticationException e)
		{
            generateResponseStatus(ret, m_Schema.getEnumAuthError(), null);
			generateAsyncStatus(ret, m_Schema.getEnumComplete());
		}
        // Runs after every catch, so the conversation is marked complete whether or not the call
        // succeeded.
        envelope.setConversationContextStatus("conversationComplete");
    }

    public void getReportContent(Element request, BIBusEnvelope envelope)
    {
        Element ret = envelope.getBody().addElement(m_Schema.getOutputResponseQN());
        Element out = ret.addElement(m_Schema.getOutputQN());
        Conversation conv = null;
        String folder = null;
		String rsConvId = null;
		String versionType = null;
		String sourceType = null;
		String versionName = null;
		String versionSearchPath = null;
        Filter [] filter = null;
        String drillValue = null;
        PromptValue[] promptValues = null;
        boolean isPaged = false;
		String burstKey = null;
		String burstId = null;
		boolean excludePage = false;
		boolean includePageBreaks = false;
        boolean generateRelativeUrl = false;
        boolean useGatewayUrl = false;

		int	rowLimit = 0;
        
		try
		{
            
			// Other parameters we need to keep track of
            folder = SoapParms.getStringParm(request, "searchPath", null, false);
            
			filter = SoapParms.getFilterParm(request,   "filters", true);
            
			promptValues = SoapParms.getPromptParms(request,   "promptValues", true);
            
            versionType = SoapParms.getContainedStringParm(request, "version",  "versionType", null, true);
            versionName = SoapParms.getContainedStringParm(request, "version",  "versionName", null, true);
			versionSearchPath = SoapParms.getContainedStringParm(request, "version", "searchPath", null, true);

			burstKey = SoapParms.getContainedStringParm(request, "burstInfo",  "burstKey", null, true);
			burstId  = SoapParms.getContainedStringParm(request, "burstInfo",  "burstId", null, true);
            
            rowLimit = SoapParms.getIntParm(request, "rowLimit", 0, Integer.MAX_VALUE, true);

			String paged = SoapParms.getStringParm(request, "paged", null, true);
            // Paging is on only for "true" in any case or exactly "1"; an absent or any other
            // value leaves it off.
            if(null != paged && (paged.equalsIgnoreCase("true") || paged.equals("1")))
				isPaged = true;
			
            sourceType = SoapParms.getStringParm(request, "sourceType", null, true);
                
			excludePage = SoapParms.getBooleanParm(request, "excludePage", false, true);
			includePageBreaks = SoapParms.getBooleanParm(request, "includePageBreaks", false, true);
            generateRelativeUrl = SoapParms.getBooleanParm(request, "generateRelativeUrl", false, true);
            useGatewayUrl = SoapParms.getBooleanParm(request, "useGatewayURI", false, true);

			// A rowLimit of Integer.MIN_VALUE is turned into 0 before it is logged or passed on.
			if(Integer.MIN_VALUE == rowLimit)
				rowLimit = 0;			
            
			if (m_Logger.isUserRequestLogging())
			{
				HashMap<String,String> rdsArgs = new HashMap<String,String>();
				rdsArgs.put("searchPath", folder);
				if ( filter != null )
				{
					for (int i = 0; i < filter.length; i++)
				{
					rdsArgs.put("filters["+i+"]", Utilities.escapeXML(filter[i].getFilterValue()));
				}
				}
				rdsArgs.put("searchPath", folder);
				rdsArgs.put("versionType", versionType);
				rdsArgs.put("versionName", versionName);
				rdsArgs.put("versionSearchPath", versionSearchPath);
				rdsArgs.put("burstKey", burstKey);
				rdsArgs.put("burstId", burstId);
				rdsArgs.put("rowLimit", Integer.toString(rowLimit));
				// Logging happens before the metrics prefix is added, so the log shows the path as
				// sent. The provider and any prompt URL receive the prefixed form, e.g. /x becomes
				// metrics("/x").
				m_Logger.logUserRequest("getReportContent", rdsArgs, m_SessionID, m_RequestId);
			}
            
			// Metrics service calls get a prefixed search path.
			if (( null != sourceType) && (sourceType.equals("metrics")))
			{
            	// searchpath will be prefixed with metrics stuff
            	folder = "metrics(\"" + folder + "\")";
			}

			// We need to build a ContentProvider object, which basically provides the content
			// in the correct form.  This section of the code is why content providers were
			// added to the system.  It supplies an interface where all the remote calling is
			// hidden.
			ContentProvider req = ContentProvider.getProvider(folder, m_Connection, m_Cookies, this );
            //  Check for a context filter.  This will have a conversation associated.  In the
            // case that one is associated, we will want to hang onto this conversation to
            // update it later on in this method.
            if ( filter != null && filter.length > 0 && filter[0].getFilterType().equals("CONTEXT_SPEC") )
            {
                // Only the first filter is checked for a context filter. When it carries a
                // non-empty burst id, that id replaces the burstId sent in the request, and the
                // same filter later receives the conversation returned by retrieval.
                String id = ((ContextFilter)filter[0]).getBurstId();
                if ( id != null && !id.equals("") )
                    burstId = id;
            }
            if (rowLimit == Integer.MIN_VALUE)
            {
            	rowLimit = 0;
            }
            
            // The downgrade level is set before retrieval so the content request is made at it;
            // the result is given the same level below.
            req.setDowngrade( Constants.Compatibility.C8_4_OEM );
			// Retrieve the data for the object
			conv = req.retrieveDataContent(versionType, versionSearchPath, versionName, burstKey, burstId, promptValues, isPaged, true, null, generateRelativeUrl, useGatewayUrl, false);
            // If we had one already, update it with this converstaion since it carries some
            // data around related to the result set of the above call.
            if ( filter != null && filter.length > 0 && filter[0].getFilterType().equals("CONTEXT_SPEC") )
                ((ContextFilter)filter[0]).setConverstion(conv, m_Connection);
			
			// This is where the magic happens.  Basically, we create a CCSDataResult object
			// which is a holder for the requested/computed data.  The actual data is processed
			// (into stream format) when it is written back to the user.  This is why the order
			// of operations is as such.
            CCSDataResult result = new CCSDataResult(m_Transport, req, filter, rowLimit, null);
            result.setDowngrade( Constants.Compatibility.C8_4_OEM );

            // Set the holder for the incoming data into the output document
            Element holder = out.addElement(m_Schema.getContentOutputQN());
            holder.addElement("ccsdatamarker");

            // If a conversation came back, configure it and store it
            if ( conv != null )
            {
    			// Set the filter and rowlimit into the conversation.
    			conv.setProperty("filters", filter);
    			// drill reads "rowLimit" back as an Integer (none: no limit) and "filters" as a
    			// Filter array, under these exact keys.
    			conv.setProperty("rowLimit", new Integer(rowLimit) );
                conv.setProperty("excludePage", excludePage);
                // Add this to pass to conversation
        		conv.setProperty("includePageBreaks", new Boolean(includePageBreaks));

				Element conversationId = ret.addElement(new QName("conversationID", m_Schema.getRdsNamespace()));
				// The id of the cached conversation goes back to the caller in conversationID.
				// drill and release look the conversation up again by this id.
				rsConvId = m_Connection.conversationCache().addConversation(conv);
				conversationId.setText(rsConvId);
                result.setConversation(m_Connection, conv);
            }           
            // Set a refernce so when we write to the stream, we have a reference to this thing
			getResponder().setData(result);
			
			// Add a response magnet to tell the server that we are computing
			generateResponseStatus(ret, m_Schema.getEnumNoError(), null);
			generateAsyncStatus(ret, m_Schema.getEnumComplete());
        }
        catch (CCSGeneralException e)
        {
			// There was a general failure in the content provider.  This could be for many reasons.
			// Log it and send an error back to the user
			m_Logger.logRuntimeErrorMessage(e.getServerLocaleMessage(), "getContent", m_SessionID, m_RequestId, e.getSourceTrace());
			generateResponseStatus(ret, m_Schema.getEnumServerError(), e.getUserLocaleMessage(m_UserLocale));
			generateAsyncStatus(ret, m_Schema.getEnumComplete());
        }
		catch (CCSPromptException e)
		{
			// There was a general failure in the content provider due to prompting.
			generatePromptingResponseStatus(ret, folder, e, generateRelativeUrl, useGatewayUrl);
			generateAsyncStatus(ret, m_Schema.getEnumComplete());
		}
        catch (CCSAuthenticationException e)
        {
			generateResponseStatus(ret, m_Schema.getEnumAuthError(), null);
			generateAsyncStatus(ret, m_Schema.getEnumComplete());
        }
        
        // Mark the conversation as complete
        envelope.setConversationContextStatus("conversationComplete");
    }

    public void getReportInfo(Element request, BIBusEnvelope envelope)
    {
        Element ret = envelope.getBody().addElement(m_Schema.getOutputResponseQN());
        Element out = ret.addElement(m_Schema.getOutputQN());
        String folder = null;
        boolean generateRelativeUrl = false;
        boolean useGatewayUrl = false;
        
		try
		{
            
            folder = SoapParms.getStringParm(request, "searchPath", null, false);
            generateRelativeUrl = SoapParms.getBooleanParm(request, "generateRelativeUrl", false, true);
            useGatewayUrl = SoapParms.getBooleanParm(request, "useGatewayURI", false, true);
            if (m_Logger.isUserRequestLogging())
			{
				HashMap<String,String> rdsArgs = new HashMap<String,String>();
				rdsArgs.put("searchPath", folder);
				m_Logger.logUserRequest("getReportInfo", rdsArgs, m_SessionID, m_RequestId);
			}
            
			ContentProvider req = ContentProvider.getProvider(folder, m_Connection, m_Cookies, this );
			req.retrieveV1MetaContent(null, generateRelativeUrl, useGatewayUrl);

			// Set the common request protocol output stuff.
			out.addElement(m_Schema.getReportInfoOutputQN()).addElement("ccsdatamarker");
            CCSDataResult result = new CCSDataResult(m_Transport, req);
			getResponder().setData(result);

			generateResponseStatus(ret, m_Schema.getEnumNoError(), null);
			generateAsyncStatus(ret, m_Schema.getEnumComplete());
        }
        catch (CCSGeneralException e)
        {
            m_Logger.logRuntimeErrorMessage(e.getServerLocaleMessage(), "getReportInfo", m_SessionID, m_RequestId, e.getSourceTrace());
			generateResponseStatus(ret, m_Schema.getEnumServerError(), e.getUserLocaleMessage(m_UserLocale));
			generateAsyncStatus(ret, m_Schema.getEnumComplete());
        }
        catch (CCSAuthenticationException e)
        {
			generateResponseStatus(ret, m_Schema.getEnumAuthError(), null);
			generateAsyncStatus(ret, m_Schema.getEnumComplete());
        }
		catch (CCSPromptException e)
		{
			// There was a general failure in the content provider due to prompting.
			generatePromptingResponseStatus(ret, folder, e, generateRelativeUrl, useGatewayUrl);
			generateAsyncStatus(ret, m_Schema.getEnumComplete());
		}
        // Mark the conversation as complete as well.
        envelope.setConversationContextStatus("conversationComplete");
    }
	
	/**
	 * Return the request ID associated with this execution.
	 * @return request ID
	 */
	public String getRequestID()
	{
		return m_RequestId;
	}
    
    public CCSResponder getResponder()
    {
        return m_Responder;
    }
    
	/**
	 * Return the session ID the execution is associated with.
	 * @return session ID
	 */
	public String getSessionID()
	{
		return m_SessionID;
	}
	
	/**
	 * Method that simply answers whether or not we should dispatch this request to
	 * an old style message processor or a new style pogo.  In general, we will know
	 * if this is a pogo request by the body tag since it is new to pogo land.
	 * 
	 * @param msgCtx - The wrapping context currently being processed.
	 * @return	true/false - true implies processed by pogo.
	 */
	public boolean isAsyncRDSRequest(MessageContext msgCtx)
	{
		// logic goes here to determine if this is a pogo request that we want to process
		List bodyElements = ((BIBusEnvelope)msgCtx.getProperty("request.envelope")).getBody().elements();
		
		if(bodyElements.size() > 0)
		{
			// This is the root element of the body
			Element bodyElement = (Element)bodyElements.get(0);
            
            if (null == bodyElement)
                return false;
			
			// This grabs the RDS schema for version 1 of the request.
			RDSSchema schema = RDSSchema.getInstance(Constants.NamespaceVersion.V1);
			// The V1 schema is fetched here rather than taken from m_Schema, so this check does
			// not depend on the session's fields.
			QName bodyTagName = bodyElement.getQName();
            
            // Only these six request tags count. Get and set prompts, file upload and download,
            // logout and release answer false even though processSOAPMessage handles them.
            if (bodyTagName.equals(schema.getReportContentRequestQN()))
            	return true;
            else if (bodyTagName.equals(schema.getReportInfoRequestQN()))
            	return true;
			else if (bodyTagName.equals(schema.getGetPromptsContentQN()))
				return true;
            else if (bodyTagName.equals(schema.getDescribePromptsQN()))
            	return true;
			else if (bodyTagName.equals(schema.getDrillQN()))
				return true;
            else if (bodyTagName.equals(schema.getUpdateIDsQN()))
				return true;
            else
            	return false;
		}
		else
		{
			// If there is no body tag, a client fault is put in the message context.
			CCSGeneralException e1 = new CCSGeneralException("REQUEST_ERROR", HttpURLConnection.HTTP_BAD_REQUEST);
			// An empty body is recorded as a client fault on the context and answered false.
			CCSLogger.getInstance().logRuntimeErrorMessage( e1.getServerLocaleMessage(), "unknown", null, null, null);
			Fault fault = new Fault("", e1);
			fault.setClientFault( true );
			msgCtx.setFault( fault );
			return false;
		}
	}
    
    protected void logout(Element request, BIBusEnvelope envelope)
    {
        Element ret = envelope.getBody().addElement(m_Schema.getLogoutResponseQN());
		try
		{
			// Other parameters we need to keep track of
			if (m_Logger.isUserRequestLogging())
			{
				m_Logger.logUserRequest("logout", null, m_SessionID, m_RequestId);
			}
			// Call logout on all connections.
			m_Connection.logoffAll();
			
			// Force the logout to happen - no cases where we want to NOT logout
			m_Connection.populateCCSBiBusFromRS(envelope);
			// populateCCSBiBusFromRS runs first. The set-cookie entries it copied are then
			// detached, and a passport cookie of "none" is set in their place.
			envelope.getSetCookieVars().detach();
			envelope.setSetCookie("cam_passport", "none", -1);
			
			generateResponseStatus(ret, m_Schema.getEnumNoError(), null);
		}
		catch (CCSGeneralException e)
		{
			m_Logger.logRuntimeErrorMessage(e.getServerLocaleMessage(), "logout", m_SessionID, m_RequestId, e.getSourceTrace());
			generateResponseStatus(ret, m_Schema.getEnumServerError(), e.getUserLocaleMessage(m_UserLocale));
		}
    }
	
	/*
	 * Method for preparing the response message
	 * @param request the request envelope
	 * @param msgCtx the current message context
	 * @return the prepared response envelope
	 */
	public BIBusEnvelope prepareResponse(BIBusEnvelope request, MessageContext msgCtx)
	{
        // Create the ret Header for our response.
		Element gwHeader = request.getHeader().createCopy();
		
		// Remove the BUS_ENVIRONMENT_VARS and BUS_FORM_FIELD_VARS elements from the
		// header of the response
		Element env = gwHeader.element(BIBusEnvelope.BUS_ENVIRONMENT_VARS);
		// The request's environment variables and form fields are removed so they are not echoed
		// back in the response header.
		if (env != null)
		{
			env.detach();
		}
		Element form = gwHeader.element(BIBusEnvelope.BUS_FORM_FIELD_VARS);
		if (form != null)
		{
			form.detach();
		}

		BIBusEnvelope ret = new BIBusEnvelope(gwHeader);
        
		// Set that response name in the header so the framework knows which
		// one to wrap around the response.  Right now we are using a very generic
		// response value.
        msgCtx.setResponseName("response");
		// A plain 200 XML reply in UTF-8. Boundary and attachments are cleared so the response
		// carries none.
		msgCtx.setProperty("response.status_code", "200");
		msgCtx.setProperty("response.envelope", ret);
        
		InternetHeaders headers = new InternetHeaders();
        headers.setHeader("Content-Type", "text/xml; charset=utf-8");
        msgCtx.setProperty("response.headers", headers);
        msgCtx.setProperty("response.boundary", null);
        msgCtx.setProperty("response.attachments", null);
		
		// Return the prepared response
		return ret;
	}
    
    public BIBusEnvelope processCancel(BIBusEnvelope request, MessageContext msgCtx, String convID)
    {
		// The prepare response method basically makes a copy of the request
		// header and make a new envelope (which will contain basically just
		// the header copy).  It also initializes all the message context stuff
		// that we do not have to worry about.  So we just call this and go home.
		BIBusEnvelope ret = prepareResponse(request, msgCtx);
        Element body = ret.getBody();
		Element out = body.addElement(m_Schema.getCancelOuputResponseQN());
        
        // The status depends on whether the conversation could be aborted. A failure is answered
        // with CANCEL_ERROR in the server locale and logged, and the conversation is marked
        // complete either way.
        if ( abortConversation(convID) )
            generateResponseStatus(out, m_Schema.getEnumNoError(), null);
        else
        {
            generateResponseStatus(out, m_Schema.getEnumServerError(),
                CCLMessage.getResMessage("CANCEL_ERROR", ConfigMgr.getInstance().getServerLocale())
                );
			m_Logger.logRuntimeErrorMessage(CCLMessage.getResMessage("CANCEL_ERROR", ConfigMgr.getInstance().getServerLocale()), null, null, null, null);
        }
        
        // Always mark the task as complete
        ret.setConversationContextStatus("conversationComplete");
            
		return ret;
    }

	/**
	 * Method for processing the incoming SOAP message.  
	 * 
	 * @param request	The request envelope
	 * @param msgCtx	The current message context
	 * @return the BIBusEnvelope that was just processed/generated.
	 */
    public BIBusEnvelope processSOAPMessage(BIBusEnvelope request, MessageContext msgCtx, String convID)
	{
        // Pogo maintains a responder class that writes the http response back
		// for us.  This object will be notified at the respective points when
		// to write the response data.
		m_Responder = new CCSResponder();
		
		// Setup this connector with the proper cleanup and response handling
		// mechanisms.
		msgCtx.setProperty("pogo.responder", m_Responder);
        
		// Get the cookie array....
		m_Cookies = populateCookies(request, msgCtx);
        
		// Retrieve the sessionID value and the request ID
		m_SessionID = request.getPassportID();
		// Handlers log with these ids and pass the cookies on to providers, so all three must be
		// set before dispatch.
		m_RequestId = request.getTrackingRequestContext();
        
        // Grab the gateway URL out of the request in case we need it later on
        buildGatewayURL(request, msgCtx);
		// Set the transport into the responder.  This will be used during the
		// write to stream call at the end of this method.
		m_Responder.setTransport(m_Transport);

		// If a fault is already set, no request is dispatched.
		boolean isFatal = false;
		// A fault already in the context skips dispatch, but an envelope is still prepared, logged
		// and returned.
		if(null != msgCtx.getFault())
			isFatal = true;

		// Get the locale information from the BIBus
        m_ContentLocale = request.getUserPreferenceValue("contentLocale");
        
        // Since we are now operating within request scope, BIBus stuff will be sampled for the locale preference by
        // other functions that are not aware of the original request.
        m_UserLocale = ConfigMgr.getJavaLocale(request.getUserPreferenceValue("productLocale"));
				
        // Paired with endConversation at the end of this method, which runs on every path that
        // returns normally because the handlers catch their own checked exceptions.
        startConversation( convID );
        
		// Grab all the session/request stuff out of bi bus and set it into the m_ variables
		m_Connection.populateSDKBiBus(request);
		
		// Create the ret envelope.  This can basically be used as is but we may want to
		// take a few things into account.
		BIBusEnvelope ret = m_Transport.prepareResponse(request, msgCtx, 
			new Namespace[]{m_Schema.getRdsNamespace(), m_Schema.getRdsContentNamespace()});
		
		// We only support a single request per valid envelope body so for now, we will just
		// interrogate the first request on the body and discard anything else (if there is
		// even anything else)
		List bodyElements = request.getBody().elements();
		
		// Catch the condition when an empty body is posted
		if(bodyElements.size() <=0)
		{
			// An empty body becomes a client fault with a bad-request status. isFatal keeps the
			// dispatch below from reading a first element that does not exist.
			CCSGeneralException e1 = new CCSGeneralException("REQUEST_ERROR", HttpURLConnection.HTTP_BAD_REQUEST);
			CCSLogger.getInstance().logRuntimeErrorMessage( e1.getServerLocaleMessage(), "unknown", null, null, null);
			Fault fault = new Fault("", e1);
			isFatal = true;
			fault.setClientFault( true );
			msgCtx.setFault( fault );
		}
		
		if( !isFatal )
		{
			// Main flow here.  This determines what type of processor to use and instantiates it.
			// Remember that because we are using pogo RDS, that we are looking for the tag in the
			// proper namespace.  
			Element bodyElement = null;
			QName bodyTagName = null;

			// Only the first body element is dispatched; any further elements are ignored.
			bodyElement = (Element)bodyElements.get(0);
			bodyTagName = bodyElement.getQName();		
					
			// Each handler adds its own response element to ret. Those that stream data register a
			// CCSDataResult with the responder, so m_Responder and its transport must be set up
			// before this point.
			if(bodyTagName.equals(m_Schema.getReportContentRequestQN()))
			{
				getReportContent(bodyElement, ret);
			}
			else if(bodyTagName.equals(m_Schema.getReportInfoRequestQN()))
			{
				getReportInfo(bodyElement, ret);
			}
			else if (bodyTagName.equals(m_Schema.getGetPromptsContentQN()))
			{
				getPromptsAndContent(bodyElement, ret);
			}
			else if (bodyTagName.equals(m_Schema.getGetPromptsQN()))
			{
				getPrompts(bodyElement, ret);
			}
			else if (bodyTagName.equals(m_Schema.getSetPromptsQN()))
			{
				setPrompts(bodyElement, ret);
			}
			else if (bodyTagName.equals(m_Schema.getDownloadFileQN()))
			{
				downloadFile(bodyElement, ret);
			}
			else if (bodyTagName.equals(m_Schema.getUploadFileQN()))
			{
				uploadFile(bodyElement, ret);
			}
			else if (bodyTagName.equals(m_Schema.getLogoutQN()))
			{
				logout(bodyElement, ret);
			}
			else if (bodyTagName.equals(m_Schema.getDescribePromptsQN()))
			{
				describePrompts(bodyElement, ret);
			}
			// Method for id upgrading
			else if (bodyTagName.equals(m_Schema.getUpdateIDsQN()))
			{
				updateIDs(bodyElement, ret);
			}
			// Method for drilling
			else if (bodyTagName.equals(m_Schema.getDrillQN()))
			{
				drill(bodyElement, ret);
			}
			else if (bodyTagName.equals(m_Schema.getReleaseRequestQN()))
			{
			   release(ret, bodyElement); 
			}
			// Catch the condition when an incorrect request is posted
			else
			{
            	// An unknown tag leaves ret without a response element and sets a client fault on
            	// the context instead.
            	CCSGeneralException e1 = new CCSGeneralException("REQUEST_ERROR", HttpURLConnection.HTTP_BAD_REQUEST);
				CCSLogger.getInstance().logRuntimeErrorMessage( e1.getServerLocaleMessage(), "unknown", null, null, null);
				Fault fault = new Fault("", e1);
				fault.setClientFault( true );
				msgCtx.setFault( fault );
			}
		}
	
    	// Write the final response string to the logs, if system request logging
    	// is enabled.
        if ( m_Logger.isSystemRequestLogging() )
        {
            // A failure to serialise the response for the log is ignored so that it never changes
            // the response returned.
            try
            {
                m_Logger.logSystemResponse(ret.getAsString(), m_SessionID, m_RequestId);
            }
            catch (IOException e)
            { }
        }

        endConversation();
		
		// Return the response
		return ret;
	}
    
    /**
     * Takes the response envelope first and the request second, the reverse of the other handlers.
     */
    private void release(BIBusEnvelope ret, Element request)
    {
        Element body = ret.getBody();
        Element out = body.addElement(m_Schema.getReleaseOutputResponseQN());
        
        String conversationId;
        try {
            conversationId = SoapParms.getStringParm(request, "conversationID", null, false);
            Conversation conv = m_Connection.conversationCache().getConversation(conversationId);
            if (conv == null)
                throw new CCSGeneralException("REQUEST_ERROR", HttpURLConnection.HTTP_BAD_REQUEST);
            // The provider is chosen from the searchPath stored on the cached conversation.
            String searchPath = (String) conv.getProperty("searchPath");
            ContentProvider provider = ContentProvider.getProvider(searchPath, m_Connection, m_Cookies, this);
            provider.releaseConversation(conv);
            generateResponseStatus(out, m_Schema.getEnumNoError(), null );
        } catch (CCSGeneralException e) {
            m_Logger.logRuntimeErrorMessage(e.getServerLocaleMessage(), "release", m_SessionID, m_RequestId, e.getSourceTrace());
            generateResponseStatus(out, m_Schema.getEnumServerError(), e.getUserLocaleMessage(m_UserLocale));
        }
        catch (CCSAuthenticationException e)
        {
            generateResponseStatus(out, m_Schema.getEnumAuthError(), CCLMessage.getResMessage("AUTH_ERROR", m_UserLocale));
        }
    }

	/*
	 * Method that stops the processor on a given task and sends the wait token to the caller
	 * @param request The incoming wait request
	 * @param msgCtx The current message context
	 * @return the BIBusEnvelope that was just processed/generated.
	 */
	public BIBusEnvelope processWait(BIBusEnvelope request, MessageContext msgCtx)
	{
		// The prepare response method basically makes a copy of the request
		// header and make a new envelope (which will contain basically just
		// the header copy).  It also initializes all the message context stuff
		// that we do not have to worry about.  So we just call this and go home.
		BIBusEnvelope ret = prepareResponse(request, msgCtx);
		
		Element body = ret.getBody();
		// Unlike the other handlers, this answers with a working async status and does not mark
		// the conversation complete.
		Element out = body.addElement(m_Schema.getOutputResponseQN());
		
		// Generate a correct magnet token back over to the caller.
		generateResponseStatus(out, m_Schema.getEnumNoError(), null);
		
		// Generate a working magnet back to the caller.
		generateAsyncStatus(out, m_Schema.getEnumWorking());
        
        // Return the wait response
		return ret;
	}
    
    protected void setPrompts(Element request, BIBusEnvelope envelope)
    {
        Element ret = envelope.getBody().addElement(m_Schema.getSetPromptsResponseQN());
		try
		{
			// promptValues
			PromptValue[] promptValues = SoapParms.getPromptParms(request,  "promptValues", false);
			if (m_Logger.isUserRequestLogging())
			{
				HashMap<String,String> rdsArgs = new HashMap<String,String>();
                // promptValues may be null here, and the logged argument map is then empty.
                if ( promptValues != null )
                {
                    for (int i = 0; i < promptValues.length; i++)
                    {
                        rdsArgs.put("promptValues["+i+"]", Utilities.escapeXML(promptValues[i].toXML().asXML()));
                    }
                }
				m_Logger.logUserRequest("setPrompts", rdsArgs, m_SessionID, m_RequestId);
			}
						
			// Store the prompts under a generated ID and respond to the user with the ID.
            String promptId = m_Connection.storePromptValues(promptValues);
            
            // The caller passes this id back as promptId to getPrompts or getPromptsAndContent.
            Element out = ret.addElement(m_Schema.getPromptIDQN());
            out.setText(promptId);
			
			// Add a response magnet to tell the server that we are computing
			generateResponseStatus(ret, m_Schema.getEnumNoError(), null);
		}
		catch (CCSException e)
		{
			// There was a general failure in the content provider.  This could be for many reasons.
			// Log it and send an error back to the user
            CCSGeneralException fwe = new CCSGeneralException("SERVER_ERROR", e, HttpURLConnection.HTTP_INTERNAL_ERROR);
			// Every CCSException, including authentication and prompt errors, is wrapped as
			// SERVER_ERROR with HTTP 500 and answered as a server error.
			m_Logger.logRuntimeErrorMessage(fwe.getServerLocaleMessage(), "setPrompts", m_SessionID, m_RequestId, fwe.getSourceTrace());
			generateResponseStatus(ret, m_Schema.getEnumServerError(), fwe.getUserLocaleMessage(m_UserLocale));
		}
    }
    
    protected void updateIDs(Element request, BIBusEnvelope envelope)
    {
        Element ret = envelope.getBody().addElement(m_Schema.getOutputResponseQN());
        Element out = ret.addElement(m_Schema.getOutputQN());
		String folder= null;
		boolean generateRelativeUrl = false;
		boolean useGatewayUrl = false;
        
		try
		{
			folder= SoapParms.getStringParm(request, "searchPath", null, false);
			generateRelativeUrl = SoapParms.getBooleanParm(request, "generateRelativeUrl", false, true);
			useGatewayUrl = SoapParms.getBooleanParm(request, "useGatewayURI", false, true);
			String[] ids = SoapParms.getStringArrayParm(request, "id", null, false);
            
            // Other parameters we need to keep track of
			if (m_Logger.isUserRequestLogging())
			{
				HashMap<String,String> rdsArgs = new HashMap<String,String>();

				rdsArgs.put("searchPath", folder);
                
                for ( int i = 0; i < ids.length; i++ )
                {
                    rdsArgs.put("id["+i+"]", ids[i]);
                }
                
				m_Logger.logUserRequest("updateIDs", rdsArgs, m_SessionID, m_RequestId);
			}
            // A value starting with "http" is a URL, not a search path. Only the part before the
            // first '?' is looked up, so "http…/x?a=1" is looked up as "http…/x".
            if (folder.startsWith("http"))
            {
                // Ok, this is NOT a search path, it is a pre-upgraded URL...
                String[] fragments = folder.split("\\?");
                folder = m_Connection.lookupPPSearchPath(fragments[0]);
            }
            
			// We need to build a ContentProvider object, which basically provides the content
			// in the correct form.  This section of the code is why content providers were
			// added to the system.  It supplies an interface where all the remote calling is
			// hidden.
			ContentProvider req = ContentProvider.getProvider(folder, m_Connection, m_Cookies, this );
			// Upgrade the IDs for the object
			req.upgradeIDs(folder, ids, this, generateRelativeUrl, useGatewayUrl);
			
			// This is where the magic happens.  Basically, we create a CCSDataResult object
			// which is a holder for the requested/computed data.  The actual data is processed
			// (into stream format) when it is written back to the user.  This is why the order
			// of operations is as such.
			CCSDataResult result = new CCSDataResult(m_Transport, req);

			// Set the holder for the incoming data into the output document
			out.addElement(m_Schema.getUpdateIDsOutputQN()).addElement("ccsdatamarker");
			
            // Set the output data into the result so it is written at the end.
			getResponder().setData(result);
			
			// Add a response magnet to tell the server that we are computing
			generateResponseStatus(ret, m_Schema.getEnumNoError(), null);
		}
		catch (CCSGeneralException e)
		{
			// There was a general failure in the content provider.  This could be for many reasons.
			// Log it and send an error back to the user
			m_Logger.logRuntimeErrorMessage(e.getServerLocaleMessage(), "updateIDs", m_SessionID, m_RequestId, e.getSourceTrace());
			generateResponseStatus(ret, m_Schema.getEnumServerError(), e.getUserLocaleMessage(m_UserLocale));
		}
		catch (CCSAuthenticationException e)
		{
            generateResponseStatus(ret, m_Schema.getEnumAuthError(), CCLMessage.getResMessage("AUTH_ERROR", m_UserLocale));
		}
		catch (CCSPromptException e)
		{
			// There was a general failure in the content provider due to prompting.
			generatePromptingResponseStatus(ret, folder, e, generateRelativeUrl, useGatewayUrl);
		}
        
        // Always mark the task as complete
		generateAsyncStatus(ret, m_Schema.getEnumComplete());
        // After the try, so every outcome reports a complete async status and marks the
        // conversation complete.
        envelope.setConversationContextStatus("conversationComplete");
    }
    
    /**
     * Drill processor
     * 
     * @param request the incoming request for a drill
     * @param envelope the return envelope, what is really drill response
     */
    public void drill(Element request, BIBusEnvelope envelope)
    {
        Element ret = envelope.getBody().addElement(m_Schema.getOutputResponseQN());
        Element out = ret.addElement(m_Schema.getOutputQN());
        Conversation conv = null;
		String conversationId = null;
		String contextId = null;
        
		try
		{
			conversationId = SoapParms.getStringParm(request, "conversationId", null, false);
			contextId = SoapParms.getStringParm(request, "contextId", null, false);
			// direction must be UP or DOWN.
			String direction = SoapParms.getStringParm(request, "direction", new String[]{"UP", "DOWN"}, false);
            
			// The id is read from "conversationId", spelled differently from the "conversationID"
			// parameter read by describePrompts and release.
			conv = m_Connection.conversationCache().getConversation(conversationId);
			if (conv == null)
				throw new CCSGeneralException("REQUEST_ERROR", HttpURLConnection.HTTP_BAD_REQUEST);
			// The drill requires the conversation from the initial request, so no
			// CCS gateway prompt URL is generated for it.
			conv.setProperty("USE_CCS_PROMPT_URL", false);
			// We need to build a ContentProvider object, which basically provides the content
			// in the correct form.  This section of the code is why content providers were
			// added to the system.  It supplies an interface where all the remote calling is
			// hidden.
            AsynchRequest firstRequest = Conversation.deserializeAsyncRequest(conv, "primary");
            Filter[] filters = (Filter[])conv.getProperty("filters");
            Integer rowLimit = (Integer)conv.getProperty("rowLimit");
            
			// The provider is built from the object path of the conversation's stored primary
			// request, not from anything in the drill request.
			ContentProvider req = ContentProvider.getProvider(firstRequest.getObjectPath().get_value(), m_Connection, m_Cookies, this );
			req.drill(contextId, conversationId, direction);

			// This is where the magic happens.  Basically, we create a CCSDataResult object
			// which is a holder for the requested/computed data.  The actual data is processed
			// (into stream format) when it is written back to the user.  This is why the order
			// of operations is as such.
            CCSDataResult result = new CCSDataResult(m_Transport, req, filters, rowLimit == null ? 0 : rowLimit.intValue(), null);
            result.setDowngrade( Constants.Compatibility.C8_4_OEM );
			
			// Set the holder for the incoming data into the output document
			out.addElement(m_Schema.getContentOutputQN()).addElement("ccsdatamarker");

			// Set a reference so when we write to the stream, we have a reference to this thing
			getResponder().setData(result);
            
			// Add a response magnet to tell the server that we are computing
			generateResponseStatus(ret, m_Schema.getEnumNoError(), null);
			generateAsyncStatus(ret, m_Schema.getEnumComplete());
            // Here the conversation is marked complete only on success; the error paths leave its
            // status unset.
            envelope.setConversationContextStatus("conversationComplete");
		}
		catch (CCSGeneralException e)
		{
			// There was a general failure in the content provider.  This could be for many reasons.
			// Log it and send an error back to the user
			m_Logger.logRuntimeErrorMessage(e.getServerLocaleMessage(), "drill", m_SessionID, m_RequestId, e.getSourceTrace());
			generateResponseStatus(ret, m_Schema.getEnumServerError(), e.getUserLocaleMessage(m_UserLocale));
		}
		catch (CCSAuthenticationException e)
		{
            generateResponseStatus(ret, m_Schema.getEnumAuthError(), CCLMessage.getResMessage("AUTH_ERROR", m_UserLocale));
		}
    }

    protected void uploadFile(Element request, BIBusEnvelope envelope)
    {
		Element ret = envelope.getBody().addElement(m_Schema.getUploadFileResponseQN());
		try
		{
            String folder = SoapParms.getStringParm(request, "folder", null, false);
            String name = SoapParms.getStringParm(request, "name", null, false);
            String desc = SoapParms.getStringParm(request, "description", null, true);
            String screenTip = SoapParms.getStringParm(request, "screenTip", null, true);
            // fileType must be one of the three listed values.
            String fileType = SoapParms.getStringParm(request, "fileType", new String[] { "XLWB", "PPDeck", "WordDoc"}, false);
            byte[] fileData = SoapParms.getB64Parm(request, "fileData", false);
            
			if (m_Logger.isUserRequestLogging())
			{
				HashMap<String,String> rdsArgs = new HashMap<String,String>();
                
                rdsArgs.put("folder", folder);
                rdsArgs.put("name", name);
                rdsArgs.put("description", desc);
                rdsArgs.put("screenTip", screenTip);
                rdsArgs.put("fileType", fileType);
                // The file bytes are logged as a fixed placeholder, never as content.
                rdsArgs.put("fileData", "<Base64 encoded data>");
				m_Logger.logUserRequest("uploadFile", rdsArgs, m_SessionID, m_RequestId);
			}
			
			m_Connection.uploadFile(folder, name, fileData, desc, screenTip, fileType);

			generateResponseStatus(ret, m_Schema.getEnumNoError(), null);
		}
		catch (CCSGeneralException e)
		{
			// There was a general failure in the content provider.  This could be for many reasons.
			// Log it and send an error back to the user
			m_Logger.logRuntimeErrorMessage(e.getServerLocaleMessage(), "uploadFile", m_SessionID, m_RequestId, e.getSourceTrace());
			generateResponseStatus(ret, m_Schema.getEnumServerError(), e.getUserLocaleMessage(m_UserLocale));
		}
		catch (CCSAuthenticationException e)
		{
            generateResponseStatus(ret, m_Schema.getEnumAuthError(), null);
		}
    }
    
    // Access to the connector
    @Override
    protected Norbevia8Connector getConnect()
	{
		return m_Connection;
	}
	/**
	 * Replaces the connector used by every handler; getConnect and getC8Connector both return it.
	 */
	void setConnect(Norbevia8Connector connect)
	{
		m_Connection = connect;
	}    
}
