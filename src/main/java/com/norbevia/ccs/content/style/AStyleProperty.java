/*
 * Base for every style property. It keeps the property's qualified element name and namespace
 * version, and fetches the schema for that version once at construction. Subclasses implement
 * generateXMLElement and use the helpers here to read child elements and to write text-valued
 * elements.
 */
package com.norbevia.ccs.content.style;

import com.norbevia.ccs.content.RDSSchema;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

public abstract class AStyleProperty {

	protected QName m_QualifiedName;
	protected RDSSchema schema;
	protected final Constants.NamespaceVersion namespaceVersion;

	protected AStyleProperty(QName qualifiedName, Constants.NamespaceVersion ns)
	{
		m_QualifiedName = qualifiedName;
		namespaceVersion = ns;
		schema = RDSSchema.getInstance(namespaceVersion);
	}

	public abstract Element generateXMLElement();

	protected Element generateValueElement(QName name, String value)
	{
		Element el = DocumentHelper.createElement(name);
		el.setText(value);
		return el;
	}

	protected Element generateValueElement(QName name, int value)
	{
		// The value is written as decimal text, so 12 gives "12"; booleans likewise give "true" or
		// "false".
		return generateValueElement(name, String.valueOf(value));
	}

	protected Element generateValueElement(QName name, boolean value)
	{
		return generateValueElement(name, String.valueOf(value));
	}

	protected Element getChildElement(Element parent, QName name)
	{
		return getChildElement(parent, name, false);
	}

	protected Element getChildElement(Element parent, QName name, boolean isOptional)
	{
		// dom4j returns only the first matching child.
		Element retVal = parent.element(name);
		// A required child that is missing raises IllegalArgumentException with no message; an
		// optional one returns null.
		if (null == retVal && !isOptional)
			throw new IllegalArgumentException();
		return retVal;
	}

	protected java.util.List<Element> getChildrenElements(Element parent, QName name)
	{
		return getChildrenElements(parent, name, false);
	}

	protected java.util.List<Element> getChildrenElements(Element parent, QName name, boolean isOptional)
	{
		java.util.List<Element> retVal = parent.elements(name);
		// An empty list fails only when the children are not optional.
		if (retVal.isEmpty() && !isOptional)
			throw new IllegalArgumentException();
		return retVal;
	}

}
