package com.norbevia.ccs.service.mobile;

import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.ccs.content.ContentProvider;
import com.norbevia.ccs.content.PromptValue;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.service.CCSLogger;
import com.norbevia.ccs.service.CCSSession;
import com.norbevia.ccs.service.Norbevia8Connector;
import com.norbevia.ccs.service.CommandSession;
import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.service.CrnConnector;
import com.norbevia.ccs.service.ManagedAttachment;
import com.norbevia.ccs.service.SoapParms;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.pogo.pdk.BIBusEnvelope;

import java.io.InputStream;

import org.apache.commons.httpclient.Cookie;
import org.dom4j.Element;

/**
 * Facade for mobile requests. Every method that takes an ICCLConfiguration follows the same order:
 * load the config into the ConfigMgr singleton, record the call with CCSLogger, then delegate.
 * Keep that order when adding methods.
 */
public class MobileFacade
{
    /**
     * Create an instance of a Conversation object.
     * 
     * @param bibusHeader
     * The Bibus Header object created from the configuration.
     * 
     * @return Returns an instance of a Conversation object.
     */
    public Conversation createConversation(BiBusHeader bibusHeader)
    {
        // Creates a new object on every call; nothing is cached or shared between callers.
        return new Conversation(bibusHeader);
    }

    /**
     * Create an instance of a CommandSession object.
     * 
     * @return Returns an instance of a CommandSession object.
     */
    public CommandSession createCommandSession()
    {
        return new CommandSession();
    }

    /**
     * Create an instance of a Norbevia8Connector object.
     * 
     * @return Returns an instance of a Norbevia8Connector object.
     */
    public Norbevia8Connector createNorbevia8Connector()
    {
        return new Norbevia8Connector();
    }
    
    /**
     * Create an instance of a CCSGeneralException.
     * 
     * @param errorType type of error.
     * @param args arguments to be passed to the exception object.
     * @param errorCode The Error Code of the CCSGeneralException.
     * 
     * @return Returns an instance of a CCSGeneralException.
     */
    public CCSGeneralException createCCSGeneralException(String errorType, String[] args, int errorCode)
    {
        // Builds the exception without throwing it, so the caller decides whether to throw, wrap
        // or log it.
        return new CCSGeneralException(errorType, args, errorCode);
    }

    /**
     * Return the value of the prompt parameters.
     * 
     * @param req
     * The request content.
     * 
     * @param storeID
     * The id of the Report package.
     * 
     * @param sendPromptInfo
     * Send prompt information on errors.
     * 
     * @return Returns an array of PromptValue objects representing the prompt values.
     */
    public PromptValue[] getPromptParms(Element req, String storeID, boolean sendPromptInfo) throws CCSGeneralException    
    {
        // Static delegation only. Unlike the config-taking methods, this does not populate
        // ConfigMgr and does not log the call.
        return SoapParms.getPromptParms(req, storeID, sendPromptInfo);
    }
    
    /**
     * Return an InputStream object for the granted ManagedAttachement.
     * 
     * @param attachment
     * The ManagedAttachment object that proccesses the attachments.
     * 
     * @return Returns an InputStream object for the granted ManagedAttachement.
     */
    public InputStream getStream(ManagedAttachment attachment) throws CCSGeneralException
    {
        // A null attachment throws NullPointerException here rather than returning a null stream.
        return attachment.getStream();
    }

    /**
     * Returns the property object with the specified key name.
     * 
     * @param conv
     * The Conversation object.
     * 
     * @param property
     * The name of the property.
     * 
     * @return Returns the property object with the specified key name or null if the property does not exist.
     */
    public Object getProperty(Conversation conv, String property)
    {
        // Returns whatever the conversation stores under this key, with no conversion. A null conv
        // throws NullPointerException.
        return conv.getProperty(property);
    }

    /**
     * Get the BiBusHeader used by Content Manager to send requests
     * 
     * @param config
     * The configuration properties object.
     * 
     * @param cp
     * The ContentProvider object.
     * 
     * @return Returns the BiBusHeader representing the specified header info in the configuration file.
     */
    public BiBusHeader getBiBusHeader(ICCLConfiguration config, ContentProvider cp)
    {
        // Config must be loaded before the header is read, because the logger and provider run
        // after ConfigMgr has been updated.
        ConfigMgr.getInstance().populateConfig(config);
        CCSLogger.getInstance().logMobileUserRequest("getBiBusHeader", config, cp);
        return cp.getBiBusHeader();
    }                               

    /**
     * Returns a ContentProvider object representing a specific CCS transport.
     * 
     * @param config
     * The configuration properties object.
     * 
     * @param storeType
     * The content store type.
     * 
     * @param connector
     * The Norbevia8Connector object used to execute requests.
     * 
     * @param cookies
     * The session cookies.
     * 
     * @param session
     * The session object.
     * 
     * @return Returns a ContentProvider object representing a specific CCS transport.
     */
    public ContentProvider getProvider(ICCLConfiguration config, String storeType, Norbevia8Connector connector, Cookie[] cookies, CCSSession session) throws CCSGeneralException, CCSAuthenticationException
    {
        ConfigMgr.getInstance().populateConfig(config);
        CCSLogger.getInstance().logMobileUserRequest("getProvider", config, storeType, connector, cookies, session);
        // The provider is chosen by storeType through the static ContentProvider factory. The
        // passed connector, cookies and session are forwarded unchanged.
        return ContentProvider.getProvider(storeType, connector, cookies, session);
    }

    /**
     * Populates a given BIBusEnvelope with CCS response.
     * 
     * @param config
     * The configuration properties object.
     * 
     * @param connector
     * The connection.
     * 
     * @param sdkBiBusResponse
     * The Bibus Envelope object representing the response.
     */
    public void populateCCSBiBus(ICCLConfiguration config, CrnConnector connector, BIBusEnvelope sdkBiBusResponse)
    {
        ConfigMgr.getInstance().populateConfig(config);
        CCSLogger.getInstance().logMobileUserRequest("populateCCSBiBus", config, connector, sdkBiBusResponse);
        // Copies the report server response into the supplied envelope, so the caller's
        // sdkBiBusResponse is modified in place.
        connector.populateCCSBiBusFromRS(sdkBiBusResponse);
    }

    /**
     * Populate the SDKBiBus for any SDK message.
     * 
     * @param config
     * The configuration properties object.
     * 
     * @param connector
     * The connection.
     * 
     * @param reqEnv
     * The Bibus Envelope object representing the request.
     */
    public void populateSDKBiBus(ICCLConfiguration config, CrnConnector connector, BIBusEnvelope reqEnv)
    {
        ConfigMgr.getInstance().populateConfig(config);
        CCSLogger.getInstance().logMobileUserRequest("populateSDKBiBus", config, connector, reqEnv);
        // Fills the request envelope in place; the method returns nothing.
        connector.populateSDKBiBus(reqEnv);
    }

    /**
     * Get the BiBusHeader used by CCS to send requests to CCS in DS
     * 
     * @param config
     * The configuration properties object.
     * 
     * @param connector
     * The connection.
     * 
     * @return Returns the BiBusHeader representing the specified header info in the configuration file.
     */
    public BiBusHeader getNorbeviaRSService(ICCLConfiguration config, CrnConnector connector)
    {
        ConfigMgr.getInstance().populateConfig(config);
        CCSLogger.getInstance().logMobileUserRequest("getNorbeviaRSService", config, connector);
        return connector.getNorbeviaRSService();
    }
    
    /**
     * Persists the specified conversation.
     * 
     * @param config
     * The configuration properties object.
     * 
     * @param c8conn
     * The Norbevia8Connector object used to execute requests.
     * 
     * @param conv
     * The Conversation object.
     * 
     * @return Returns a string identifier for future retrieval.
     */
    public String persistConversation(ICCLConfiguration config, Norbevia8Connector c8conn, Conversation conv)
    {
        ConfigMgr.getInstance().populateConfig(config);
        CCSLogger.getInstance().logMobileUserRequest("persistConversation", config, c8conn, conv);
        // The returned string is the key later passed back in to restore this conversation.
        return c8conn.persistConversation(conv);
    }

    /**
     * Get the attachment for the report.
     * 
     * @param config
     * The configuration properties object.
     * 
     * @param conv
     * The Conversation object used to retrieve the attachments.
     * 
     * @return Returns the ManagedAttachment object if it exists or null.
     */
    public ManagedAttachment getAttachment(ICCLConfiguration config, Conversation conv)
    {
        ConfigMgr.getInstance().populateConfig(config);
        CCSLogger.getInstance().logMobileUserRequest("getAttachment", config, conv);
        // May return null when the conversation holds no attachment; callers must check.
        return conv.getAttachment();
    }

    /**
     * Recover an asynchronous report
     * 
     * @param config
     * The configuration properties object.
     * 
     * @param c8conn
     * The Norbevia8Connector object used to execute requests.
     * 
     * @param asynchID
     * The asynchrouns id.
     * 
     * @return Returns the Conversation object.
     */
    public Conversation recoverAsynchConversation(ICCLConfiguration config, Norbevia8Connector c8conn, String asynchID)
    {
        ConfigMgr.getInstance().populateConfig(config);
        CCSLogger.getInstance().logMobileUserRequest("recoverAsynchConversation", config, c8conn, asynchID);
        // Only the asynch ID is needed; the connector rebuilds the conversation from it.
        return c8conn.recoverAsynchConversation(asynchID);
    }
    
    /**
     * Ask the provider for the requested content.
     * 
     * @param config
     * The configuration properties object.
     * 
     * @param cp
     * The ContentProvider object.
     * 
     * @param searchPath
     * The search path of the report.
     * 
     * @param storeID
     * The store id.
     * 
     * @param path
     * Path of the report within the object nsmese.
     * 
     * @param metaData
     * The report meta data.
     * 
     * @param content
     * The report export format.
     * 
     * @param prompts
     * The report prompts values.
     * 
     * @param synchData
     * Indicates if report is synchronous.
     * 
     * @param saveData
     * Indicates if report data needs to be saved.
     * 
     * @param conversation
     * The current Conversation object.
     * 
     * @return Returns a Conversation object with the content for the store id, path and metadata specified.
     */
    public Conversation retrieveDataContent(ICCLConfiguration config, ContentProvider cp, String searchPath, String storeID, String path,
                                   String metaData, String content, PromptValue[] prompts, boolean synchData, boolean saveData, Conversation conversation) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
    {
        ConfigMgr.getInstance().populateConfig(config);
        CCSLogger.getInstance().logMobileUserRequest("retrieveDataContent", config, cp, searchPath, storeID, path, metaData, content, prompts, synchData, saveData, conversation);
        // The three trailing flags are always false here, so mobile callers cannot turn on those
        // options through this facade.
        return cp.retrieveDataContent(searchPath, storeID, path, metaData, content, prompts, synchData, saveData, conversation, false, false, false);
    }

    /**
     * Returns the InputStreams used by the provider.
     * 
     * @param config
     * The configuration properties object.
     * 
     * @param cp
     * The ContentProvider object.
     * 
     * @return Returns InputStream[] The input streams used by the provider
     */
    public InputStream[] getInputStreams(ICCLConfiguration config, ContentProvider cp) throws CCSGeneralException
    {
        ConfigMgr.getInstance().populateConfig(config);
        CCSLogger.getInstance().logMobileUserRequest("getInputStreams", config, cp);
        // Hands back the provider's own streams; the caller is responsible for reading and closing
        // them.
        return cp.getInputStreams();
    }    

    /**
     * Restores the correct state for this conversation.
     * 
     * @param config
     * The configuration properties object.
     * 
     * @param cp
     * The ContentProvider object.
     * 
     * @param conv
     * The Conversation object.
     * 
     * @return Returns the updated Conversation represented by the Conversation object.
     */
    public Conversation restoreConversation(ICCLConfiguration config, ContentProvider cp, Conversation conv) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
    {
        ConfigMgr.getInstance().populateConfig(config);
        CCSLogger.getInstance().logMobileUserRequest("restoreConversation", config, cp, conv);
        // The returned Conversation is the one to keep using; it may not be the same object as
        // conv.
        return cp.restoreConversation(conv);
    }
    
    /**
     * Apply the specified drilthrough. The drill methods chains filters to the report output.
     * 
     * @param config
     * The configuration properties object.
     * 
     * @param c8conn
     * The Norbevia8Connector object used to execute requests.
     * 
     * @param conv
     * The source Conversation object (drill from).
     * 
     * @param searchPath
     * The target report path (drill to).
     * 
     * @param spec
     * The report meta data.
     * 
     * @param session
     * The session object.
     */
    public void beginDrill(ICCLConfiguration config, Norbevia8Connector c8conn, Conversation conv, String searchPath, String spec, CCSSession session) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
    {
        ConfigMgr.getInstance().populateConfig(config);
        // The connector is not passed to the logger, unlike the other connector calls; only the
        // conversation, target path, spec and session are recorded.
        CCSLogger.getInstance().logMobileUserRequest("beginDrill", config, conv, searchPath, spec, session);
        c8conn.beginDrill(conv, searchPath, spec, session);
    }    

    /**
     * Returns the conversation if it needs to be processed, else returns null.
     * 
     * @param config
     * The configuration properties object.
     * 
     * @param cp
     * The ContentProvider object.
     * 
     * @param c
     * The Conversation object.
     * 
     * @return Returns the conversation if it needs to be processed, else returns null.
     */
    public Conversation checkDataStatus(ICCLConfiguration config, ContentProvider cp, Conversation c) throws CCSGeneralException, CCSPromptException, CCSAuthenticationException
    {
        ConfigMgr.getInstance().populateConfig(config);
        CCSLogger.getInstance().logMobileUserRequest("checkDataStatus", config, cp, c);
        // A null result means the conversation needs no further processing.
        return cp.checkDataStatus(c);
    }
    
    /**
     * Retrive the report output for the conversation.
     * 
     * @param config
     * The configuration properties object.
     * 
     * @param cp
     * The ContentProvider object.
     * 
     * @param c
     * The Conversation object.
     */
    public void retrieveDrillOutput(ICCLConfiguration config, ContentProvider cp, Conversation c) throws CCSGeneralException, CCSAuthenticationException
    {
        ConfigMgr.getInstance().populateConfig(config);
        CCSLogger.getInstance().logMobileUserRequest("retrieveDrillOutput", config, cp, c);
        // Output is stored on the conversation itself; nothing is returned.
        cp.retrieveDrillOutput(c);
    }
    
    /**
     * Connects to the reportServer
     * 
     * @param config
     * The configuration properties object.
     * 
     * @param connector
     * The connection.
     */
    public void connectToReportServer(ICCLConfiguration config, CrnConnector connector) throws CCSGeneralException
    {
        ConfigMgr.getInstance().populateConfig(config);
        CCSLogger.getInstance().logMobileUserRequest("connectToReportServer", config, connector);
        // Opens the report server connection through the given connector; failures surface as
        // CCSGeneralException.
        connector.connectToReportServer();
    }
    
    /**
     * Return the next page of the report given the specified ContentProvider and Conversation.
     * 
     * @param config
     * The configuration properties object.
     * 
     * @param cp
     * The ContentProvider object.
     * 
     * @param c
     * The Conversation object.
     * 
     * @return Returns the conversation with the expected page or null if the report has no more pages or a page is not available in the cache.
     */
    public Conversation nextPage(ICCLConfiguration config, ContentProvider cp, Conversation c) throws CCSGeneralException, CCSAuthenticationException, CCSPromptException
    {
        ConfigMgr.getInstance().populateConfig(config);
        CCSLogger.getInstance().logMobileUserRequest("nextPage", config, cp, c);
        // A null result means there are no more pages or the page is not cached, so null does not
        // indicate an error.
        return cp.nextPage(c);
    }
}
