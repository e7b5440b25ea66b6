/*
 * Builds the SOAP fault detail for an authentication exception. It adds, under the fault's detail
 * child, a CCSAuthenticationFault element with one message child that holds the AUTH_ERROR text in
 * the given locale, all named in the response namespace.
 */
package com.norbevia.ccs.exceptions;

import java.util.Locale;

import org.dom4j.Element;
import org.dom4j.QName;

public class CCSAuthenticationFault  extends CCSFault
{
	public CCSAuthenticationFault(CCSAuthenticationException Exception)
	{
		super("");
		m_execption = Exception;
	}
	protected void generateDetails(Element fault, Locale locale){
		Element detailElement = fault.element("detail");
		QName faultName = new QName("CCSAuthenticationFault", m_responseNS);
		detailElement.addElement(faultName).addElement(new QName( "message", m_responseNS) ).setText( m_execption.getUserLocaleMessage( locale ));

}
}
