/*
 * Fills the SOAP fault detail for a general exception with a CCSGeneralFault element in the
 * response namespace, holding one message child with the exception's localized text.
 */
package com.norbevia.ccs.exceptions;

import java.util.Locale;

import org.dom4j.Element;
import org.dom4j.QName;

public class CCSGeneralFault  extends CCSFault
{

public CCSGeneralFault(CCSGeneralException Exception)
{
  super("");
  m_execption = Exception;
}
protected void generateDetails(Element fault, Locale locale){
	Element detailElement = fault.element("detail");
	QName faultName = new QName("CCSGeneralFault", m_responseNS);
	detailElement.addElement(faultName).addElement(new QName( "message", m_responseNS) ).setText( m_execption.getUserLocaleMessage( locale ));

}
}
