/*
 * Serves text read by Utilities.readFile from under /wsdl/ over REST, named by the third segment
 * of the request path; SOAP requests do nothing.
 */
package com.norbevia.ccs.service.command;

import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import org.dom4j.Element;

public class FileCommand extends ACommand {

	/**
	 * Constructor
	 * 
	 */
	public FileCommand() {
		// Do nothing
	}

	@Override
	protected void initialize() {
		// Do nothing
	}

	@Override
	public void performRestAction(BIBusEnvelope env, MessageContext ctx, String sessionID) {
		String path = (String) ctx.getProperty("path_info");
		try {
			// For path '/file/x.wsdl' the split gives '', 'file', 'x.wsdl', so index 2 is the
			// name. A shorter path throws, and the catch reports FLRESP_ERROR with status 500.
			String filename = path.split("/")[2];
			if (!isPlainFileName(filename)) {
				m_session.generateRESTErrorBlock(new CCSGeneralException("FLRESP_ERROR", 400), ctx);
				return;
			}
			String buffer = Utilities.readFile("/wsdl/" + filename);
			m_session.getResponder().setBuffer(buffer, m_session.getTransport());
		} catch (Exception e) {
			CCSGeneralException cEx = new CCSGeneralException("FLRESP_ERROR", e, 500);
			m_session.generateRESTErrorBlock(cEx, ctx);
		}
	}

	/**
	 * Accepts only a non-empty single name. '.', '..' and any name containing a forward or back
	 * slash are refused, which yields FLRESP_ERROR with status 400.
	 */
	private static boolean isPlainFileName(String name) {
		return name.length() > 0 && !".".equals(name) && !"..".equals(name) && name.indexOf('/') < 0
				&& name.indexOf('\\') < 0;
	}

	@Override
	public void performSoapAction(Element request, MessageContext ctx) {
		// Do nothing
	}
}
