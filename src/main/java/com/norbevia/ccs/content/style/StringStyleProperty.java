/*
 * Stores one text value under a qualified name, taken either directly or from an element's text,
 * and writes it back through generateValueElement.
 */
package com.norbevia.ccs.content.style;

import com.ibm.norbevia.ccs.internal.utility.Constants;

import org.dom4j.Element;
import org.dom4j.QName;

public class StringStyleProperty extends AStyleProperty
{
	String	m_Value = null;
	public StringStyleProperty(QName qualifiedName, String value, Constants.NamespaceVersion version) 
	{
		super(qualifiedName, version);
		m_Value = value;
	}
	public StringStyleProperty(Element element, Constants.NamespaceVersion version) 
	{
		super(element.getQName(), version);
		// The value comes from the element's text content; its child elements are not kept.
		m_Value = element.getText();
	}
	public String getValue()
	{
		return(m_Value);
	}
	@Override
	public Element generateXMLElement() 
	{
		return generateValueElement(m_QualifiedName, m_Value);
	}
}
