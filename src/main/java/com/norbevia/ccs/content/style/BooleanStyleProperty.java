/*
 * Wraps a single boolean style value, read from an element's text or given directly, and writes it
 * back as "true" or "false" under the same element name.
 */
package com.norbevia.ccs.content.style;

import com.norbevia.ccs.utility.Utilities;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import org.dom4j.Element;
import org.dom4j.QName;

public class BooleanStyleProperty extends AStyleProperty
{
	private boolean m_Value = false;

	public BooleanStyleProperty(QName qualifiedName, boolean value, Constants.NamespaceVersion ns)
	{
		super(qualifiedName, ns);
		this.m_Value = value;
	}

	public BooleanStyleProperty(Element xml, Constants.NamespaceVersion ns)
	{
		super(xml.getQName(), ns);
		m_Value = Utilities.parseXMLBoolean(xml.getText());
	}

	public Element generateXMLElement()
	{
		return generateValueElement(m_QualifiedName, m_Value);
	}

	public boolean isTrue() {
		return m_Value;
	}

	/**
	 * An absent property counts as false, so a null argument returns true.
	 */
	public static boolean isFalseOrNull(BooleanStyleProperty prop) {
		if (null != prop)
			return (!prop.isTrue());
		return true;
	}

}
