package com.norbevia.ccs.service;

import com.norbevia.caf.CAFSecureErrorHandler;
import com.norbevia.caf.common.CAFException;
import com.norbevia.ccs.content.ContentProvider;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSException;
import com.norbevia.ccs.exceptions.CCSFault;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.formats.CCSFormatter;
import com.norbevia.ccs.formats.FormatLoader;
import com.norbevia.ccs.service.command.ACommand;
import com.norbevia.ccs.service.command.CommandMap;
import com.norbevia.ccs.transports.SOAPTransport;
import com.norbevia.ccs.transports.Transport;
import com.norbevia.ccs.transports.XMLTransport;
import com.norbevia.ccs.utility.PathPart;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.p2plb.model.NodeID;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.Fault;
import com.norbevia.pogo.pdk.MessageContext;
import com.norbevia.pogo.pdk.SOAPEnvelope;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.mail.internet.InternetHeaders;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.Cookie;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * A simple store for information related to a request session.
 * Provide type specific access to the contents of Java RESTful conversation objects.
 */
public class CommandSession extends CCSSession
{
	private static final String DEFAULT_WEBCONTENT = "/ibmcognos";
	
	private static final String SYSTEM_RECOVERABLE_CAM_FAULT = "camAuthSystemRecoverable"; //$NON-NLS-1$
	
	//Known resource types
	private static final String IMAGES = "images";
	private static final String SKINS = "skins";
	private static final String COMMON = "common";
	private static final String SCHEMAS = "schemas";
	
	/** Constructors **/

	public CommandSession()
	{
		super();
	}

	/** Public access methods **/

	/**
	 * Startup an individual message based on a RS POGO Message Context
	 * 
	 * @param inSoapEnvelope
	 * @param inMsgContext
	 */
	public void processFormMessage(BIBusEnvelope inSoapEnvelope, MessageContext inMsgContext, boolean isAsync)
	{
		try
		{
			// This check reads the fault on the context, so it must run before the fault is
			// cleared below.
			if (hasCAMSystemRecoverableFault(inSoapEnvelope, inMsgContext))
			{
				//since the soap envelope contains system recoverable fault, CCS just forwards it on.
				return;
			}
			
			//In case that the bibus contains cam fault, in our case the fault is not authn 
			//so reset the fault to null
			inMsgContext.setFault(null);
			
			m_request = inSoapEnvelope;
			
			
			try
			{
				// Only the exact lower-case value "true" forces traces on; any other value falls
				// through to the passport check.
				String d = System.getenv().get("CCS_DEBUG");
				if(Boolean.TRUE.toString().equals(d))
				{
					showErrorTrace = true;
				}else{
					if (inSoapEnvelope.getPassportID() != null){
						showErrorTrace = CAFSecureErrorHandler.canReceiveDetailedErrors(inSoapEnvelope);	
					}else{
						showErrorTrace = false;
					}
				}
			} catch (CAFException e) {
				showErrorTrace = false;
			}	
			
			// The namespace has to be set before anything below can throw, because both catch
			// blocks build their error response with m_responseNamespace.
			m_responseNamespace = getRequestVersion() == Constants.RequestVersion.V3 ? new Namespace("rds", "http://www.ibm.com/xmlns/prod/norbevia/rds/types/201310") : new Namespace("rds", "http://developer.norbevia.com/schemas/rds/types/2");
			m_sessionID = inSoapEnvelope.getPassportID();
			m_requestID = inSoapEnvelope.getTrackingRequestContext();
			m_locale = ConfigMgr.getJavaLocale(inSoapEnvelope.getUserPreferenceValue("productLocale"));

			m_transport = new XMLTransport();
			webcontent = m_request.getEnvironmentValue("WEB_CONTENT_ROOT");
			
			buildGatewayURL(inSoapEnvelope, inMsgContext);
			// log a br with all of the parameters passed to the command

			logBIBusTrace(inSoapEnvelope);

			// A missing path_info makes split throw a NullPointerException, which the
			// RuntimeException handler turns into a 500 error block.
			String pathInfo = (String) inMsgContext.getProperty("path_info");
			String[] command_tokens = pathInfo.split("/");
			// Token 0 is the empty piece before the leading slash and token 1 is the service name,
			// so fewer than three tokens means there is no command name at index 2.
			if(command_tokens.length < 3)
			{
				throw new CCSGeneralException(
					"REQUEST_ERROR",
					HttpServletResponse.SC_BAD_REQUEST);      
			}
	
			// Assuming path_info starts with '/', "/rds/outputFormat/path/HTML/images/a.png"
			// splits into seven tokens with an empty token 0, so relative_count is 5 and
			// getRelativeRoot() gives "../../../../../".
			relative_count = command_tokens.length - 2;
			String command_name = command_tokens[2];
			boolean isOutputFormat = command_name.equalsIgnoreCase("outputFormat");
			String resource_type = getSourceType(command_name,command_tokens);
			if(isExternalImageResourceRequest(resource_type))
			{
				// Return a URL for the source of the image so the browser can render it
				prepareErrorResponse(inMsgContext,
				        inSoapEnvelope, false);

				// We need to ask the provider to reconstruct the url for this image from
				// its saved render information
				String providerID = extractSourceTypeID(command_tokens, isOutputFormat, true);
				// If the provider lookup fails, the error is only logged and the redirect still
				// goes out with an empty store segment.
				String storeID_or_path = "";
				//Get the graphic name
				String graphicName = command_tokens[command_tokens.length-1];
				ACommand command = getCommand(command_name, inSoapEnvelope, inMsgContext);
				try
				{
					storeID_or_path = command.getSavedOutputStoreID(inSoapEnvelope, inMsgContext, providerID);
				} catch (Exception e)
				{
					CCSGeneralException ief = new CCSGeneralException(
					        "RUNTIME_ERROR", e,
					        HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					CCSLogger.getInstance().logRuntimeErrorMessage(
					        ief.getServerLocaleMessage(), "rest", null, null, ief.getSourceTrace());	
				}
				// With relative_count 4, store id S and graphic logo.png, this gives
				// "../../../../gdi/S/graphic%5B%40name%3D%22logo.png%22%5D".
				StringBuilder builder = new StringBuilder(getRelativeRoot());
				//Add the path to the gdi URL
				builder.append("gdi/");
				//Great, now that we have all required parts, construct the URL
				builder.append(storeID_or_path);
				//Add the path separator
				builder.append("/");
				// graphic[@name="graphicname"]
				String encodedBit = "graphic[@name=\"" + graphicName + "\"]";
				try
				{
					encodedBit = URLEncoder.encode(encodedBit,"UTF-8");
				} catch (UnsupportedEncodingException e)
				{
					CCSGeneralException ief = new CCSGeneralException(
							"RUNTIME_ERROR", e,
							HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

					CCSLogger.getInstance().logRuntimeErrorMessage(
							ief.getServerLocaleMessage(), "rest", null, null, ief.getSourceTrace());
				}
				builder.append(encodedBit);
				
		        // We return redirection headers back to brows for the image url
				generateRedirectionHeaders(builder.toString(),
				        inMsgContext);
			}
			else if(Utilities.isCSSFilePath(resource_type)
					|| isExternalResourceRequest(resource_type))
			{
				// Return redirection headers to point to the file on the file
				// server, no need for more processing
				prepareErrorResponse(inMsgContext, inSoapEnvelope, false);
				// The two extra levels step past the relative root before the resource path is
				// appended.
				StringBuilder builder = new StringBuilder("../../");
				builder.append(getRelativeRoot());
				// Back out of the relative root, then append the remaining
				// resource path tokens
				int startIndex = 3;
				if(isOutputFormat){
					// output format apps and command
					if(PathPart.SEARCHPATH.equalsIgnoreCase(command_tokens[3]) || 
							PathPart.PATH.equalsIgnoreCase(command_tokens[3]))
					{
						//if the content store is a file system, there are report resources under css such as css/skins/fonts
						//but if the content store is a CM, the css folder is under the report folder and the resources is the CM report structure
						//such as c:/samples/Reports/HTML
						int idx = getExternalResourceStartIndex(command_tokens);
						// When no skins, common or schemas token is found, this is 0 and the whole
						// token list, including the empty token 0, is appended.
						startIndex = idx;
					}
					else
					{
						startIndex = 4;	
					}
				}

				// Tokens are joined with '/', with no trailing slash after the last one.
				for (int i = startIndex; i < command_tokens.length; i++)
				{
					builder.append(command_tokens[i]);
					if (i < command_tokens.length - 1)
					{
						builder.append("/");
					}
				}
				generateRedirectionHeaders(builder.toString(),
				        inMsgContext);	
			}
			else
			{	
				String targetID = extractSourceTypeID(command_tokens, isOutputFormat, false);
						
				Object timerId = null;
				ACommand command = null;
				// Token 1 is the segment right after the leading slash and decides whether an
				// extension handles the command.
				if (CommandMap.IsExtensionRequest(command_tokens[1]))
					command = getExtensionCommand(command_name, command_tokens[1], inSoapEnvelope, inMsgContext);	
				else
					command = getCommand(command_name, inSoapEnvelope, inMsgContext);

				// If this request is coming in on the async servlet, then we
				// want it to be async. 
				m_responder.setBalanced(isAsync);

				timerId = CCSLogger.getInstance().startTimer(0, "execute", "CommandSession:processFormMessage (REST command) - " + command.getClass().getName(), null);
				
				command.performRestAction(inSoapEnvelope, inMsgContext, targetID);
				
				CCSLogger.getInstance().stopTimer(timerId);
				m_connect.populateCCSBiBusFromRS(m_response);
			}
		}
		catch (CCSGeneralException ex)
		{
			// Generate an error response
			prepareErrorResponse(inMsgContext, inSoapEnvelope, false);
			generateRESTErrorBlock(ex, inMsgContext);
		}
		catch (RuntimeException ex)
		{
			// Generate an error response
			prepareErrorResponse(inMsgContext, inSoapEnvelope, false);
			generateRESTErrorBlock(new CCSGeneralException("RUNTIME_ERROR", ex,
			        HttpServletResponse.SC_INTERNAL_SERVER_ERROR), inMsgContext);
		}
	}

	private String getSourceType(String commandType,String[] uritoken)
	{
		boolean isOutputFormat = commandType.equalsIgnoreCase("outputFormat");
		boolean isProviderOutput = commandType.equalsIgnoreCase("providerOutput");
		boolean isSessionOutput = commandType.equalsIgnoreCase("sessionOutput");
		int length = uritoken.length;
		
		// Callers guarantee at least three tokens, so length-2 and length-3 are in range. length-4
		// is guarded separately below.
		if(uritoken[length-2].equalsIgnoreCase(IMAGES))
		{
			// An outputFormat image is recognised only under an HTML folder, as in
			// ".../HTML/images/name".
			if(isOutputFormat && (uritoken[length-3].equalsIgnoreCase("HTML")))
				return IMAGES;
			if(isSessionOutput && (length >= 4))
			{
				if(Utilities.isStoreIdValid(uritoken[length-3]) && PathPart.CONVERSATIONID.equalsIgnoreCase(uritoken[length -4]))
					return IMAGES;
			}
		}
		// Commands other than providerOutput, sessionOutput and outputFormat get an empty type, so
		// neither the images branch nor the external-resource branch matches them.
		String resource_type = "";
		if((isProviderOutput || isSessionOutput))
		{
			if(length > 3)
				resource_type = uritoken[3];
		}else{
			//if it is not providerOutput, we only support on output format, so the last one should be output format
			//resource_type == parent folder of image 
			if(isOutputFormat)
				resource_type = uritoken[length - 1];
		
		}
		return resource_type;
	}
	private boolean isExternalResourceRequest(String resource_type){
		String lowerCaseType = resource_type.toLowerCase();
		if(lowerCaseType.equals(SKINS) || lowerCaseType.equals(COMMON) || lowerCaseType.equals(SCHEMAS))
			return true;
		else 
			return false;
		
	}
	/**
	 * Scans from the end so that the last skins, common or schemas token wins. Returns 0 when
	 * there is none.
	 */
	private int getExternalResourceStartIndex(String[] uritoken){
		if(null != uritoken){
			//We always know that skin/comman/schemas should be appeared in the end
			for(int i = uritoken.length-1; i>=0; i--){
				String s = uritoken[i];
				if(isExternalResourceRequest(s)){
					return i;
				}
			}
		}
		return 0;
		
	}
	
	private boolean isExternalImageResourceRequest(String resource_type){

		if(resource_type.equalsIgnoreCase(IMAGES))
			return true;
		else 
			return false;
		
	}
	
	/**
	 * Returns true only when the context already carries a fault and the CAM exception code is
	 * exactly camAuthSystemRecoverable.
	 */
	private boolean hasCAMSystemRecoverableFault( BIBusEnvelope inSoapEnvelope, MessageContext inMsgContext )
	{
		if (inMsgContext.getFault() != null)
		{
			Element exception = inSoapEnvelope.getCAM().element("exception");
			if (exception != null)
			{
				String faultString = exception.elementText("errorCodeString");
				if(SYSTEM_RECOVERABLE_CAM_FAULT.equals(faultString))
					return true;
			}
		}	
		return false;
	}
	
	public String getRelativeRoot()
	{
		StringBuffer buffer = new StringBuffer();
		for(int i=0; i < relative_count; i++)
			buffer.append("../");
		return buffer.toString();
	}
	
	/**
	 * prepareErrorResponse: Sets the properties required by pogo for a response
	 * to the client.
	 */
	public void prepareErrorResponse(MessageContext inMsgContext,
	        BIBusEnvelope inSoapEnvelope, boolean soap)
	{
		// A new responder is created and registered under "pogo.responder" on every call, so any
		// buffer set on an earlier responder no longer reaches the client.
		if (soap)
			m_transport = new SOAPTransport();
		else
			m_transport = new XMLTransport();
		m_response = m_transport.prepareResponse(inSoapEnvelope, inMsgContext,
		        new Namespace[] { m_responseNamespace });
		// designate the transport's buffer as the return value
		m_responder = new CCSResponder();
		m_responder.setTransport(m_transport);
		inMsgContext.setProperty("pogo.responder", m_responder);
	}

	/**
	 * Returns the command registered under the given name, bound to this session and request.
	 * An unknown name gives 400.
	 */
	protected ACommand getCommand(String action, BIBusEnvelope inSoapEnvelope, MessageContext inMsgContext) throws CCSGeneralException
	{
		return bindCommand(CommandMap.getInstance().getCommand(action), inSoapEnvelope, inMsgContext);
	}

	/**
	 * Returns the command that the plugin of the given protocol registers under the given name,
	 * bound to this session and request. An unknown name gives 400.
	 */
	protected ACommand getExtensionCommand(String action, String protocol, BIBusEnvelope inSoapEnvelope, MessageContext inMsgContext) throws CCSGeneralException
	{
		return bindCommand(CommandMap.getInstance().getExtensionCommand(protocol, action), inSoapEnvelope, inMsgContext);
	}

	/**
	 * Binds this session to the request the way BaseRDSSession.processSOAPMessage does: cookies
	 * and a connector given the request's header, then the response envelope and the
	 * responder for the transport and namespace the caller chose.
	 */
	private ACommand bindCommand(ACommand command, BIBusEnvelope inSoapEnvelope, MessageContext inMsgContext) throws CCSGeneralException
	{
		if (command == null)
			throw new CCSGeneralException("REQUEST_ERROR", HttpServletResponse.SC_BAD_REQUEST);

		m_cookies = populateCookies(inSoapEnvelope, inMsgContext);
		if (m_connect == null)
		{
			m_connect = new Norbevia8Connector();
			m_connect.connectToReportServer();
			m_connect.populateSDKBiBus(inSoapEnvelope);
		}
		m_response = m_transport.prepareResponse(inSoapEnvelope, inMsgContext,
		        new Namespace[] { m_responseNamespace });
		m_responder = new CCSResponder();
		m_responder.setTransport(m_transport);
		inMsgContext.setProperty("pogo.responder", m_responder);

		command.setSession(this);
		return command;
	}

	/**
	 * The REST twin of SoapParms.extractSourceID: reads the source of
	 * /service/command/sourceType/id...[/format[/images/name]]. Returns null when the path names no
	 * source; an unknown source type or a malformed id gives 400.
	 */
	protected String extractSourceTypeID(String[] tokens, boolean isOutputFormat, boolean isImage) throws CCSGeneralException
	{
		if (tokens.length < 5)
			return null;

		String sourceType = tokens[3];
		if (PathPart.REPORT.equalsIgnoreCase(sourceType) || PathPart.STOREID.equalsIgnoreCase(sourceType))
		{
			if (!Utilities.isStoreIdValid(tokens[4]))
				throw new CCSGeneralException("REQUEST_ERROR", HttpServletResponse.SC_BAD_REQUEST);
			return "storeID(\"" + tokens[4] + "\")";
		}
		if (PathPart.CONVERSATIONID.equalsIgnoreCase(sourceType))
		{
			if (!Utilities.isStoreIdValid(tokens[4]))
				throw new CCSGeneralException("REQUEST_ERROR", HttpServletResponse.SC_BAD_REQUEST);
			return tokens[4];
		}
		if (PathPart.METRICS.equalsIgnoreCase(sourceType))
			return "metrics(\"" + tokens[4] + "\")";

		// The remaining types name their source by the rest of the path, less the trailing format
		// segment of an outputFormat request and its images/<name> part.
		int end = tokens.length;
		if (isOutputFormat)
			end -= isImage ? 3 : 1;
		StringBuffer buffer = new StringBuffer();
		for (int i = 4; i < end; i++)
		{
			if (i > 4)
				buffer.append("/");
			buffer.append(tokens[i]);
		}
		String source = buffer.toString();
		try
		{
			source = URLDecoder.decode(source, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new CCSGeneralException("REQUEST_ERROR", HttpServletResponse.SC_BAD_REQUEST);
		}
		catch (IllegalArgumentException e)
		{
			throw new CCSGeneralException("REQUEST_ERROR", HttpServletResponse.SC_BAD_REQUEST);
		}
		// resource paths come IRI-encoded, as WsilGen and the feeds write them
		if (PathPart.PATH.equalsIgnoreCase(sourceType))
			return ContentProvider.convertResourcePathtoSearchPath(source, true);
		if (PathPart.SEARCHPATH.equalsIgnoreCase(sourceType))
			return "/" + source;
		if (PathPart.TOPIC.equalsIgnoreCase(sourceType) || PathPart.ID.equalsIgnoreCase(sourceType)
				|| PathPart.CONTENT.equalsIgnoreCase(sourceType))
			return source;
		throw new CCSGeneralException("REQUEST_ERROR", HttpServletResponse.SC_BAD_REQUEST);
	}

	/**
	* processGeneratedSOAPCommand: Process a command that has been generated by the
	* ccsexec simplified soap api
	*/
	public void processGeneratedSOAPCommand(BIBusEnvelope inSoapEnvelope, MessageContext inMsgContext)
	{
		try
		{
			if (hasCAMSystemRecoverableFault(inSoapEnvelope, inMsgContext))
			{
				//since the soap envelope contains system recoverable fault, CCS just forwards it on.
				return;
			}
			
			//When generating BIBus, the fault from CAM fault passport may be converted into CCS exception,
			//which results in that we cannot forward the 503 http code back to client. 
			//so reset the fault to null
			m_isSimplified = true;
			inMsgContext.setFault(null);
			m_request = inSoapEnvelope;
			m_responseNamespace = new Namespace("raas", "http://developer.norbevia.com/schemas/raas/1");
			webcontent = m_request.getEnvironmentValue("WEB_CONTENT_ROOT");
			buildGatewayURL(inSoapEnvelope, inMsgContext);
			m_sessionID = inSoapEnvelope.getPassportID();
			m_requestID = inSoapEnvelope.getTrackingRequestContext();
			m_locale = ConfigMgr.getJavaLocale(inSoapEnvelope.getUserPreferenceValue("productLocale"));
			// log a br with all of the parameters passed to the command
			logBIBusTrace(inSoapEnvelope);
			m_transport = new SOAPTransport();

			// Get the SOAP element we received
			Element soapCommand = getSOAPRequest(inSoapEnvelope, inMsgContext);

			// Extract the command using the name of the root SOAP element,
			// execute it, and return whatever results are appropriate
			Object timerId = null;
			String cmdType = null;
			// The exact-name check must come before startsWith("Get"), because these three names
			// also start with "Get" and would otherwise map to "get".
			if (soapCommand.getName().equals("GetNorbeviaURLRequest")
			        || soapCommand.getName().equals("GetPromptPageRequest") || soapCommand.getName().equals("GetPromptAnswersRequest"))
				cmdType = soapCommand.getName();
			else if (soapCommand.getName().startsWith("Get"))
				cmdType = "get";
			else if (soapCommand.getName().startsWith("Drill"))
				cmdType = "drill_simple";
			else
				cmdType = soapCommand.getName();
			
			ACommand command = getCommand(cmdType,inSoapEnvelope,inMsgContext);

			command.performSoapAction(soapCommand, inMsgContext);
					
			// The response body is filled only after the command has run, and the trace and
			// conversation end come after that.
			m_connect.populateCCSBiBusFromRS(m_response);
			logBIBusTrace(m_response);
			endConversation();
		}
		catch (CCSException ex)
		{
			prepareErrorResponse(inMsgContext, inSoapEnvelope, true);
			generateSOAPFault(inMsgContext, ex);
		}
		catch (RuntimeException ex)
		{
			prepareErrorResponse(inMsgContext, inSoapEnvelope, true);
			generateSOAPFault(inMsgContext, new CCSGeneralException(
			        "RUNTIME_ERROR", ex, HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
		}
	}
	protected Element getSOAPRequest(BIBusEnvelope inSoapEnvelope,
	        MessageContext ctx) throws CCSGeneralException
	{
		Element body = inSoapEnvelope.getBody();
		// Only the first child of the body is used as the request. An empty body gives a 400.
		if (body.elements().size() > 0) // should only be 1 request
		{
			return (Element)body.elements().get(0);
		}
		else
		{
			throw new CCSGeneralException("REQUEST_ERROR",
			        HttpServletResponse.SC_BAD_REQUEST);
		}
	}
	
	/**
	 * processSOAPCommand: Process a SOAP command
	 * 
	 * @param inSoapEnvelope
	 * @param inMsgContext
	 */
	public void processSOAPCommand(BIBusEnvelope inSoapEnvelope,
	        MessageContext inMsgContext)
	{
		try
		{
			if (hasCAMSystemRecoverableFault(inSoapEnvelope, inMsgContext))
			{
				//since the soap envelope contains system recoverable fault, CCS just forwards it on.
				return;
			}
			
			//When generating BIBus, the fault from CAM fault passport may be converted into CCS exception,
			//which results in that we cannot forward the 503 http code back to client. 
			//so reset the fault to null
			inMsgContext.setFault(null);
			
			m_request = inSoapEnvelope;
			webcontent = m_request.getEnvironmentValue("WEB_CONTENT_ROOT");
			m_sessionID = inSoapEnvelope.getPassportID();
			m_requestID = inSoapEnvelope.getTrackingRequestContext();
			m_locale = ConfigMgr.getJavaLocale(inSoapEnvelope.getUserPreferenceValue("productLocale"));
			// log a br with all of the parameters passed to the command
			logBIBusTrace(inSoapEnvelope);
			buildGatewayURL(inSoapEnvelope, inMsgContext);
			m_transport = new SOAPTransport();

			// Get the SOAP element we received
			Element soapCommand = getSOAPRequest(inSoapEnvelope, inMsgContext);
			// The response uses the same namespace as the incoming request element.
			m_responseNamespace = soapCommand.getNamespace();

			// Check to see if this is an 'extension' ccsexec namespace like
			// dashboard or portlets. If yes, delegate to extension.
			Object timerId = null;
			ACommand command = null;
			String soapAction = (String)inMsgContext.getProperty("request.soapaction"); 
			if (CommandMap.IsExtensionRequest(soapAction))
			{
				command = getExtensionCommand(
					soapCommand.getName(),
					soapAction,
					inSoapEnvelope,
					inMsgContext);
			}
			else
			{
				command = getCommand(soapCommand.getName(),inSoapEnvelope,inMsgContext);					
			}

			timerId = CCSLogger.getInstance().startTimer(0, "execute", "CommandSession:processSOAPCommand - " + command.getClass().getName(), null);
			command.performSoapAction(soapCommand, inMsgContext);
			CCSLogger.getInstance().stopTimer(timerId);
			m_connect.populateCCSBiBusFromRS(m_response);

			logBIBusTrace(m_response);
			endConversation();
		}
		catch (CCSException ex)
		{
			prepareErrorResponse(inMsgContext, inSoapEnvelope, true);
			generateSOAPFault(inMsgContext, ex);
		}
		catch (RuntimeException ex)
		{
			prepareErrorResponse(inMsgContext, inSoapEnvelope, true);
			generateSOAPFault(inMsgContext, new CCSGeneralException(
			        "RUNTIME_ERROR", ex, HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
		}

	}

	protected void logBIBusTrace(BIBusEnvelope busenv)
	{
		try
		{
			if (CCSLogger.getInstance().isSystemRequestLogging())
			{
				CCSLogger.getInstance().logSystemRequest(busenv.getAsString(),
				        m_sessionID, m_requestID);
			}
		}
		catch (IOException e)
		{
		}
	}

	protected void logTrace(String inTrcMsg)
	{
		if (CCSLogger.getInstance().isSystemRequestLogging())
		{
			CCSLogger.getInstance().logSystemRequest(inTrcMsg, m_sessionID,
			        m_requestID);
		}
	}

	/**
	 * SOAP faults are always sent with status 500, whatever the exception's error type. Boundary
	 * and attachments are cleared so the fault goes out as a single text/xml part.
	 */
	public void generateSOAPFault(MessageContext ctx, CCSException ccse)
	{
		String sourceTrace = null;
		if (ccse instanceof CCSGeneralException)
		{
			CCSGeneralException ief = (CCSGeneralException) ccse;
				sourceTrace = ief.getSourceTrace();
		}
		CCSLogger.getInstance().logRuntimeErrorMessage(
		ccse.getServerLocaleMessage(), "soap", null, null, sourceTrace);
		
		CCSFault fault = ccse.getFault();
		fault.setMessageContext(ctx);
		fault.setResponseNamespace(m_responseNamespace);
		SOAPEnvelope envelope = fault.generateEnvelope(m_response);
		ctx.setResponseName("response");
		ctx.setProperty("response.envelope", envelope);
		ctx.setProperty("response.status_code", "500");
		InternetHeaders headers = new InternetHeaders();
		headers.setHeader("Content-Type", "text/xml");
		ctx.setProperty("response.headers", headers);
		ctx.setProperty("response.status_msg", "Internal Server error");
		// just for good measure
		ctx.setProperty("response.boundary", null);
		ctx.setProperty("response.attachments", null);
	}

	public void handleSOAPCCSException(MessageContext inMsgContext, CCSException ccse)
	{
		// A CAM system-recoverable fault is put back on the context to be forwarded instead of
		// turning into a SOAP fault.
		BIBusEnvelope camSystemRecoverableFaultEnv = Utilities.getCAMSystemRecoverableFaultEnvelope(ccse);
		if(camSystemRecoverableFaultEnv != null ){
			inMsgContext.setFault(new Fault("", camSystemRecoverableFaultEnv));
		}
		else
		{
			generateSOAPFault(inMsgContext, ccse);
		}
	}
	
	public void handleRESTCCSException(CCSException ccse, MessageContext inMsgContext)
	{
		BIBusEnvelope camSystemRecoverableFaultEnv = Utilities.getCAMSystemRecoverableFaultEnvelope(ccse);
		if(camSystemRecoverableFaultEnv != null ){
			inMsgContext.setFault(new Fault("", camSystemRecoverableFaultEnv));
		}
		else
		{
			generateRESTErrorBlock(ccse, inMsgContext);
		}
	}
	
	public void generateRESTErrorBlock(CCSException ccse, MessageContext ctx)
	{
		String sourceTrace = null; 
		if (ccse instanceof CCSGeneralException){
			CCSGeneralException ief = (CCSGeneralException) ccse;
			sourceTrace = ief.getSourceTrace();
		}		
		CCSLogger.getInstance().logRuntimeErrorMessage(
		ccse.getServerLocaleMessage(), "rest", null, null, sourceTrace);	

		// Modify the xml transport so it does the right thing with the
		// errors
		((XMLTransport) m_transport).setContentType("text/xml; charset=UTF-8");
		// Unlike SOAP faults, REST errors use the exception's own HTTP status.
		ctx.setProperty("response.status_code", Integer.toString(ccse
		        .getErrorType()));
		
		Element error = DocumentHelper.createElement(new QName("error",
		        m_responseNamespace));
		
		Element faultMessage = error.addElement(new QName("message",
		        m_responseNamespace));
		
		faultMessage.setText(ccse.getUserLocaleMessage(m_locale));

		// if in debug mode, add a CCS trace to the rest error message
		if (showErrorTrace  && sourceTrace != null)
		{
			
			Element faultTrace = error.addElement(new QName("trace",
					m_responseNamespace));

			faultTrace.setText(sourceTrace);
		}
		
		// Prompt exceptions also carry the prompt id and URL so the client can answer the prompt.
		if (ccse instanceof CCSPromptException)
		{
			CCSPromptException cpe = (CCSPromptException) ccse;
			Element promptID = error.addElement(new QName("promptID",
			        m_responseNamespace));
			promptID.setText(cpe.getPromptID());
			
			Element faultUrl = error.addElement(new QName("url", m_responseNamespace));
			faultUrl.setText(cpe.getURL());
		}
		
		String errorXML = error.asXML();
		
		// m_responder must already be set, which is why the callers run prepareErrorResponse
		// first.
		m_responder.setBuffer(errorXML, m_transport);
	}
	
	public void generateRedirectionHeaders(String url, MessageContext ctx)
	{
		((XMLTransport) m_transport).setContentType("text/xml; charset=UTF-8");
		ctx.setProperty("response.status_code", Integer.toString(HttpServletResponse.SC_MOVED_TEMPORARILY));
		
		//    add the location as a header for redirection
	    InternetHeaders headers = (InternetHeaders) ctx.getProperty("response.headers");
	    headers.addHeader("Location", url);
	    ctx.setProperty("response.headers", headers);	   
	}
		
	public ContentProvider getProviderFromConversation(Conversation conversation) throws CCSGeneralException, CCSAuthenticationException
	{
		String defaultSearchPath = (String) conversation.getProperty("searchPath");
				
		ContentProvider provider = ContentProvider.getProvider(defaultSearchPath, m_connect, m_cookies, this);		
		// The downgrade setting is applied only when the conversation stored one.
		Constants.Compatibility downgrade = (Constants.Compatibility) conversation.getProperty("downgrade");
		if(downgrade != null)
			provider.setDowngrade(downgrade);
		if (m_isSimplified)
			m_responseNamespace = getSimplifiedResponseNamespace(provider);
		return provider;
	}
	
	public ContentProvider getProviderFromID(String providerSearchPath) throws CCSGeneralException, CCSAuthenticationException 
	{
		ContentProvider provider = ContentProvider.getProvider( providerSearchPath, m_connect, m_cookies, this);
		
		if (m_isSimplified)
			m_responseNamespace = getSimplifiedResponseNamespace(provider);
		return provider;
	}
	
	/**
	 * extractSourceIDFromPath
	 * 
	 * @param inMsgContext
	 *            - message context
	 * @return the source id part of the request path, or null if there is none
	 */
	public String extractSourceIDFromPath(MessageContext inMsgContext) {
		String path = (String) inMsgContext.getProperty("path_info");
		if(path == null){
			return null;
		}
		// decoded, and without /rds/Simple/ or /rds/LDX/, as getProviderFromPath reads it
		path = URLDecoder.decode(path, StandardCharsets.UTF_8).replace("/rds/Simple/", "/rds/").replace("/rds/LDX/", "/rds/");
		//replace the '+' with ' ' because HttpCore is handling the '+'
		//incorrectly by replacing it with a '%2B'
		String[] commandTokens = path.replaceAll("\\+", " ").split("/");
		if (commandTokens.length < 3)
			return null;
		
		StringBuffer buffer = new StringBuffer();
		
		for (int i = 2; i < commandTokens.length; i++)
		{
			if (commandTokens.length > 3)
				buffer.append("/");
			buffer.append(commandTokens[i]);
		}
		return buffer.toString();
	}
	
	public ContentProvider getProviderFromPath(MessageContext inMsgContext) throws CCSGeneralException, CCSAuthenticationException 
	{
		String path = (String) inMsgContext.getProperty("path_info");
		return getProviderFromPath(path);
	}
	
	private ContentProvider getProviderFromPath(String path) throws CCSGeneralException, CCSAuthenticationException {
		try
		{
			// URLDecoder already turns '+' into a space, so the '+' replacement below only affects
			// pluses decoded from %2B. Malformed escapes throw IllegalArgumentException, which is
			// not caught here.
			path = URLDecoder.decode(path, "UTF-8");
			// remove the Simple and LDX from the URI producing a truly
			// RESTification URI (ie, /rds/storeType(searchPath)/method)
			path = path.replace("/rds/Simple/", "/rds/");
			path = path.replace("/rds/LDX/", "/rds/");
			path = path.replace("/rds/thumbnail/report/", "/rds/");

			//replace the '+' with ' ' because HttpCore is handling the '+'
			//incorrectly by replacing it with a '%2B'
			String[] commandTokens = path.replaceAll("\\+", " ").split("/");
			if (commandTokens.length < 3)
				throw new CCSGeneralException("REQUEST_ERROR", HttpServletResponse.SC_BAD_REQUEST);
			
			// Check to see that the format of the url is valid
			if (!Utilities.isStoreIdPathValid(commandTokens[2]))
				throw new CCSGeneralException("REQUEST_ERROR", HttpServletResponse.SC_BAD_REQUEST);
			
			StringBuffer buffer = new StringBuffer();
			for (int i = 2; i < commandTokens.length; i++)
			{
				if (commandTokens.length > 3)
					buffer.append("/");
				buffer.append(commandTokens[i]);
			}
			
			ContentProvider provider = ContentProvider.getProvider(buffer.toString(), m_connect, m_cookies, this);
			
			if (m_isSimplified)
				m_responseNamespace = getSimplifiedResponseNamespace(provider);
			return provider;
		}
		catch (CCSGeneralException ief)
		{
			// Rethrown as is so that the specific request error is not wrapped in a new exception.
			throw ief;
		}
		catch (UnsupportedEncodingException e)
		{
			throw new CCSGeneralException("REQUEST_ERROR", HttpServletResponse.SC_BAD_REQUEST);
		}
	}

	/** Access methods **/

	@Override
	public Norbevia8Connector getConnect()
	{
		return m_connect;
	}

	public Cookie[] getCookies()
	{
		return m_cookies;
	}

	public Transport getTransport()
	{
		return m_transport;
	}

	public CCSResponder getResponder()
	{
		return m_responder;
	}

	public BIBusEnvelope getResponse()
	{
		return m_response;
	}

	public void setResponseAsString(String str)
	{
		logTrace(str);
		m_responder.setBuffer(str, m_transport);
	}

	public void setSOAPResponse(Element command_result)
	{
		m_response.getBody().add(command_result);
	}

	public void setSOAPResponse(Element command_result, CCSDataResult session_data)
	{
		m_response.getBody().add(command_result);
		if (null != session_data)
			m_responder.setData(session_data);
	}

	/* Conversation Methods */

	public void updateConversation(Conversation conversation, String conversationID) throws CCSGeneralException
	{
		getConnect().conversationCache().updateConversation(conversationID, conversation);
	}

	public String saveConversation(Conversation conversation) throws CCSGeneralException, CCSAuthenticationException
	{
		return getConnect().conversationCache().addConversation(conversation);
	}

	public void deleteConversation(String iConversationID)
	{
		getConnect().conversationCache().deleteConversation(iConversationID);
	}

	public Conversation recoverConversation(String conversationID) throws CCSGeneralException, CCSAuthenticationException
	{
		Conversation conversation = null;

		// A null id returns null without touching the cache.
		if (conversationID != null)
			conversation = m_connect.conversationCache().getConversation(conversationID);

		return conversation;
	}

	/**
	 * Creates the loader on first use. Every later call, from any session, gets the same static
	 * instance.
	 */
	public synchronized FormatLoader getFormatLoader()
	{
		synchronized (CommandSession.class)
		{
			if (m_loader == null)
				m_loader = new FormatLoader();
			return m_loader;
		}
	}
	
    protected Namespace getSimplifiedResponseNamespace(ContentProvider provider)
        throws CCSAuthenticationException, CCSGeneralException
    {
      String NS_PREFIX = "http://developer.norbevia.com/schemas/raas/";
      String reportName = provider.getReportName();
      String encodedReportName;
      // A missing report name gives ".../raas/1", the same URI processGeneratedSOAPCommand starts
      // with.
      if(reportName == null)
          encodedReportName = "1";
      else
          encodedReportName = CCSFormatter.encodeNameForTag(reportName);
      
      // The namespace has an empty prefix, so it becomes the default namespace of the response.
      return new Namespace("", NS_PREFIX + encodedReportName);
    }
    
    /**
     * Falls back to "/ibmcognos" when the request carried no WEB_CONTENT_ROOT.
     */
    public String getWebcontentRoot(){
      if (null != webcontent)
        return webcontent;
      else
        return DEFAULT_WEBCONTENT;
    }

    public void generateConversationContext()
    {
        // The context id reuses the request's tracking context, and the node is this server's own
        // node id.
        m_response.setConversationContextID( m_request.getTrackingRequestContext() );
        m_response.setConversationContextNodeID( NodeID.getSelf().getGuid() );
        m_response.setConversationContextProcessID(-1);
        m_response.setConversationContextAffinityStrength( 5000 );
        m_response.setConversationContextStatus( "complete" );
    }
    public void clearConversationContext()
    {
    	m_response.clearConversationContext();
    }
    public BIBusEnvelope getRequestEnvelope()
    {
    	return m_request;
    }
    public BIBusEnvelope getResponseEnvelope()
    {
    	return m_response;
    }
    
  	public void setConnect(Norbevia8Connector connector)
	{
		m_connect = connector;
	}
	
	protected Norbevia8Connector 	m_connect = null;
	protected Cookie[] 					m_cookies = null;
	protected Transport 				m_transport = null;
	protected CCSResponder 			m_responder = null;
	protected static FormatLoader 	m_loader = null;
	protected String 						m_sessionID = null;      // Passport_id that identifies a user
	protected String 						m_requestID = null;
	protected BIBusEnvelope 			m_response = null;
	protected BIBusEnvelope 			m_request = null;
	protected boolean 					m_isSimplified = false;
	protected int relative_count = 0;
	protected String webcontent = null;
	protected boolean  showErrorTrace = false;
}
