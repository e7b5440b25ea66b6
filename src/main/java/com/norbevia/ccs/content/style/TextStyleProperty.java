/*
 * Holds one optional boolean wrapping setting in the inherited property map under WRAPPING_KEY.
 * The setting is filled from an XML element, from setWrapping, or not at all. generateCSS and
 * generateXMLElement both read that entry back and emit output only when it exists, so an unset
 * wrapping gives an empty CSS string and a text-style element with no child.
 */
package com.norbevia.ccs.content.style;

import com.ibm.norbevia.ccs.internal.utility.Constants;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

public class TextStyleProperty extends AComplexProperty
{
	private static final String WRAPPING_KEY = "wrapping";

	public TextStyleProperty(QName qname, Constants.NamespaceVersion version)
	{
		super(qname, version);
	}

	public TextStyleProperty(Element element, Constants.NamespaceVersion version)
	{
		super(element.getQName(), version);

		addChildBooleanProp(element, schema.getWrappingQN(), WRAPPING_KEY );
	}

	public String generateCSS(String element)
	{
		StringBuffer css = new StringBuffer();

		BooleanStyleProperty wrapping = (BooleanStyleProperty) properties.get(WRAPPING_KEY);

		// Only an explicit false writes output: for element "white-space" the result is
		// "white-space:nowrap; ", while true or unset gives "".
		if (null != wrapping && !wrapping.isTrue())
		{
			css.append(element);
			css.append(":");
			css.append("nowrap"); 
			css.append("; ");
		}
		return css.toString();
	}

	/*
	 * XML Generators
	 */

	@Override
	public Element generateXMLElement()
	{
		Element element = DocumentHelper.createElement(schema.getTextStyleQN());

		addPropertyXML(element, WRAPPING_KEY );

		return element;
	}

	/*
	 * Modifiers 
	 */

	public void setWrapping(boolean wrapping)
	{
		// Replaces any earlier value stored under the same key.
		properties.put(WRAPPING_KEY, new BooleanStyleProperty(schema.getWrappingQN(), wrapping, namespaceVersion));
	}

	/*
	 * Helpers 
	 */

	private void addPropertyXML(Element e, String key)
	{
		// If not present, simply leave out of XML
		AStyleProperty prop = properties.get(key);

		if (null != prop)
		{
			Element p = prop.generateXMLElement();
			if (p != null)
			{
				e.add(p);
			}
		}
	}
}
