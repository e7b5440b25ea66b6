/*
 * Routes an authentication request to a command object and runs it. A path_info starting with
 * /rds/auth selects a REST command by its fourth path segment; any other request is treated as
 * SOAP and chosen by the name of its first body element. An unknown SOAP request leaves a
 * localized fault on the MessageContext. An unknown REST request gets an XML error response stored
 * as the pogo.responder property. In both cases no command runs. isAuthCommand lets callers decide
 * beforehand whether a request belongs here.
 */
package com.norbevia.ccs.auth;

import com.norbevia.ccs.auth.rest.AccountInfoRestCommand;
import com.norbevia.ccs.auth.rest.LogoffRestCommand;
import com.norbevia.ccs.auth.rest.LogonRestCommand;
import com.norbevia.ccs.auth.rest.PassThroughRestCommand;
import com.norbevia.ccs.auth.rest.RestCommand;
import com.norbevia.ccs.auth.rest.WSDLRestCommand;
import com.norbevia.ccs.auth.soap.LogoffSOAPCommand;
import com.norbevia.ccs.auth.soap.LogonSOAPCommand;
import com.norbevia.ccs.service.CCLMessage;
import com.norbevia.ccs.service.CCSResponder;
import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.ccs.transports.XMLTransport;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.Fault;
import com.norbevia.pogo.pdk.MessageContext;

import java.util.List;

import javax.mail.internet.InternetHeaders;

import org.dom4j.Element;
import org.dom4j.Namespace;

/* 
 * The Authentication Service supports both Rest and SOAP.
 * 
 * Rest subcommands:
 *    logon
 *    logoff
 *    passthrough
 *    accountInfo
 *    wsdl and schemas
 */
public class AuthService 
{
	// Command and request names
	private static final String WSDL = "wsdl";
	/**
	 * Matched as a substring of the first soapAction header value in isAuthCommand.
	 */
	private static final String AUTH_SOAP_ACTION = "http://developer.norbevia.com/schemas/rds/auth";
	private static final String ACCOUNT_INFO = "accountInfo";
	private static final String LOGOFF = "logoff";
	private static final String LOGON = "logon";
	private static final String PASSTHROUGH = "passthrough";
	private static final String LOGOFF_REQUEST = "logoffRequest";
	private static final String LOGON_REQUEST = "logonRequest";

	// Path prefix of Rest authentication requests
	private static final String CCS_AUTH_PREFIX = "/rds/auth";
	/**
	 * MessageContext property that holds the request path.
	 */
	private static final String PATH_INFO = "path_info";
	
	/**
	 * Handed to every command this class creates, and to the transport of the REST error response.
	 */
	protected Namespace namespace; 
	
	public AuthService() {
		namespace = new Namespace("auth", "http://developer.norbevia.com/schemas/ccs/auth/types/1");
	}
	
	public void ProcessAuthCommand(BIBusEnvelope env, MessageContext mc) {
		// Clears any fault already set, so that only a fault raised by command selection or by the
		// command itself remains afterwards.
		mc.setFault(null);
		ACommand command = this.getCommand(env, mc);
		if (command != null) {
			command.processCommand(env, mc);
		}
	}
	
	private ACommand getCommand(BIBusEnvelope env, MessageContext mc) {
		String path = mc.getStrProperty(PATH_INFO);
		// Look for an authentication REST command first
		if (path != null && path.startsWith(CCS_AUTH_PREFIX)) {
			return this.getRestCommand(path, env, mc);
		}		
		// This request is a SOAP request
		return getSOAPCommand(env, mc);
	}
	
	private ACommand getSOAPCommand(BIBusEnvelope env, MessageContext mc) {
		mc.setFault(null);
		// Only the first body element is inspected; an empty body makes get(0) throw.
		List<Element> elements = env.getBody().elements();
		Element request = elements.get(0);

		if(request.getName().equals(LOGON_REQUEST)) {
			return new LogonSOAPCommand(this.namespace);
		} else if (request.getName().equals(LOGOFF_REQUEST)) {
			return new LogoffSOAPCommand(this.namespace);
		} else {
			mc.setFault(new Fault("", new Exception(CCLMessage.getResMessage("REQUEST_ERROR",ConfigMgr.getInstance().getServerLocale()))));
			return null;
		}
	}
	
	private ACommand getRestCommand(String path, BIBusEnvelope env, MessageContext mc) {
		
		// Splitting /rds/auth/logon gives "", rds, auth, logon, so index 3 holds the subcommand
		// and later segments are ignored. /rds/auth and /rds/auth/ both give only three parts,
		// because split drops trailing empty strings, so they fall through to the error.
		String[] commands = path.split("/");
		// check array for at least 4 strings
		if (commands.length >= 4){
			String command = commands[3];

			if (command.equals(LOGON)) {
				return new LogonRestCommand(this.namespace);
			} else if (command.equals(LOGOFF)) {
				return new LogoffRestCommand(this.namespace);
			} else if (command.equals(PASSTHROUGH)) {
				return new PassThroughRestCommand(this.namespace);
			} else if (command.equals(ACCOUNT_INFO)) {
				return new AccountInfoRestCommand(this.namespace);
			} else if (command.equals(WSDL)) {
				// One command class serves the WSDL and the two schema files, told apart by the
				// name passed in.
				return new WSDLRestCommand(this.namespace, WSDL);
			} else if (command.equals("BiBus.xsd")) {
				return new WSDLRestCommand(this.namespace, "BiBus.xsd");
			} else if (command.equals("AuthService.xsd")) {
				return new WSDLRestCommand(this.namespace, "AuthService.xsd");
			}
		} 
		// Else answer an error message, the way RestCommand answers its own errors rather than
		// as a fault on the MessageContext.
		CCSResponder responder = new CCSResponder();
		XMLTransport transport = new XMLTransport();
		transport.prepareResponse(env, mc, new Namespace[] { this.namespace });
		responder.setBuffer(RestCommand.generateErrorMessage(CCLMessage.getResMessage("REQUEST_ERROR",ConfigMgr.getInstance().getServerLocale())), transport);
		// The responder stored here carries the error reply, and returning null keeps
		// ProcessAuthCommand from running any command.
		mc.setProperty("pogo.responder", responder);
		return null;		
	}
	
	/**
	 * Static, so callers can test a request without an AuthService. It expects the request.headers
	 * property to hold InternetHeaders whenever the path test fails.
	 */
	public static boolean isAuthCommand(MessageContext mc) {
		// Check if path info starts with "/rds/auth"
        String pathInfo = mc.getStrProperty(PATH_INFO);
		if (null != pathInfo && pathInfo.startsWith(CCS_AUTH_PREFIX)) {
			return true;
		}
	
		// Check if soapAction header contains "http://developer.norbevia.com/schemas/rds/auth"
		InternetHeaders headers = (InternetHeaders)mc.getProperty("request.headers");
		// InternetHeaders matches header names case-insensitively and returns null when there is
		// no such header, hence the null check. Only the first value is examined.
		String[] sA_headers = headers.getHeader("soapAction");
		if (null != sA_headers && sA_headers.length > 0 && sA_headers[0].indexOf(AUTH_SOAP_ACTION) >= 0 ) {
			return true;
		}		
		
		return false;
	}
	

	
	


}
