/*
 * Base class for authentication commands. Each holds the auth namespace and a connection, and
 * subclasses implement processCommand to handle one request against the MessageContext.
 */
package com.norbevia.ccs.auth;

import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import org.dom4j.Namespace;

public abstract class ACommand {

	protected IConnection connection;
	protected Namespace namespace;
	protected boolean connected;

	protected ACommand(Namespace namespace) {
		this.namespace = namespace;
		this.initializeConnection();
	}
	
	/**
	 * Opening the connection can fail with CCSGeneralException. The command is still built, with
	 * connection null and connected false, so subclasses can check connected before using the
	 * connection.
	 */
	private void initializeConnection() {
		try {
			connection = new Connection();
			connected = true;
		} catch (CCSGeneralException ccsge) {
			connection = null;
			connected = false;
		}
	}
	
	/**
	 * Takes the supplied connection instead of opening a new one.
	 */
	protected ACommand(Namespace namespace, IConnection conn) {
		this.namespace = namespace;
		connection = conn;
	}
	
	public abstract void processCommand(BIBusEnvelope env, MessageContext mc);
}
