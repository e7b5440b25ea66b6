/*
 * Builds the detail of a prompt fault. Under the fault's detail child it adds a CCSPromptFault
 * element with message, promptID and url children, all in the response namespace.
 */
package com.norbevia.ccs.exceptions;

import java.util.Locale;

import org.dom4j.Element;
import org.dom4j.QName;

public class CCSPromptFault extends CCSFault
{
public CCSPromptFault(CCSPromptException Exception)
{
  super("");
  m_execption = Exception;
}
protected void generateDetails(Element fault, Locale locale){
	// The cast holds because the only constructor takes a CCSPromptException. It is needed because
	// getPromptID and getURL are not on CCSException.
	CCSPromptException promptException = (CCSPromptException )m_execption;
	Element detailElement = fault.element("detail");
  QName faultName = new QName("CCSPromptFault", m_responseNS);
  Element pe = detailElement.addElement(faultName);
  
  pe.addElement(new QName( "message", m_responseNS) ).setText( m_execption.getUserLocaleMessage( locale ));
	pe.addElement( new QName( "promptID", m_responseNS )).setText( promptException.getPromptID() );
	pe.addElement( new QName( "url", m_responseNS )).setText( promptException.getURL() );
}
}
