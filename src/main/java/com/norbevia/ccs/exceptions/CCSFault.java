/*
 * Base for SOAP faults built from CCSException subclasses. generateEnvelope builds a reply
 * envelope, adds a Client or Server fault carrying the exception's user-locale message, and then
 * lets the subclass fill in the detail through generateDetails. Subclass constructors set
 * m_execption. Callers must call setMessageContext before generateEnvelope, and should set the
 * response namespace used for the detail element names.
 */
package com.norbevia.ccs.exceptions;

import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.Fault;
import com.norbevia.pogo.pdk.MessageContext;
import com.norbevia.pogo.pdk.SOAPEnvelope;

import java.util.Locale;

import org.dom4j.Element;
import org.dom4j.Namespace;

public abstract class CCSFault extends Fault
{
	protected abstract void generateDetails(Element thisFault, Locale locale);

	protected 	MessageContext m_context =  null;
	protected	CCSException m_execption =  null;
	protected Namespace m_responseNS = null;

	private static final String SERVER_FAULT = "Server";
	private static final String CLIENT_FAULT = "Client";

	public CCSFault(String message){super(message);}

	public CCSFault( String string, Exception e )
	{
		super( string, e );
	}

	public CCSFault( String string, SOAPEnvelope envelope )
	{
		super( string, envelope );
	}

	public SOAPEnvelope generateEnvelope(BIBusEnvelope request )
	{
		SOAPEnvelope rc;
		BIBusEnvelope reply = null;
		// With no request a fresh envelope is made. Otherwise the request's header is detached and
		// moved into the reply, so the request no longer holds it.
		if( request == null ){ 
			reply = new BIBusEnvelope();
			}
		else{
			Element biHeader = request.getHeader();
			biHeader.detach();
			reply = new BIBusEnvelope( biHeader );
			}

		// detach the CAM protect element of the request, if there is one
		//
		Element camHeader = request == null ? null : request.getCAMProtect();
		if( camHeader != null )
		{
			camHeader.detach();
		}

		// If the context has no locale property, the message falls back to English.
		Locale userLocale = (Locale)m_context.getProperty("locale");
		if(userLocale == null ){
			userLocale = new Locale("en" );
		}

		Element faultElement; 
		// For example, an authentication exception with 403 or a prompt exception with 200 is not
		// REQUEST_ERR, so it takes the Server branch.
		if( m_execption.getErrorType() == CCSException.REQUEST_ERR){
			faultElement	= reply.createFaultElement( CLIENT_FAULT, m_execption.getUserLocaleMessage( userLocale ));
			}
		else{
			// any other error type is reported as a server fault
			faultElement	= reply.createFaultElement( SERVER_FAULT, m_execption.getUserLocaleMessage( userLocale ));
			}

		// subclasses add their specific details under the <detail> tag of the SOAP fault.
		//
		generateDetails( faultElement, userLocale );

		rc = reply;
		return rc;
		}
		//setters



		public void setMessageContext( MessageContext context ){
		// This must be called before generateEnvelope, which reads the locale from this context
		// and throws a NullPointerException when it is null.
		m_context = context;
		}

		public void setResponseNamespace( Namespace ns )
		{
			m_responseNS = ns;
		}

}
