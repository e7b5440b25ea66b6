/*
 * Base for style properties made of named child properties. Subclass constructors call the
 * addChild methods to turn optional child elements into typed properties, each stored under an
 * internal string key. The typed getters read them back by key. A key whose child element was
 * absent stays unset, so its getter returns null.
 */
package com.norbevia.ccs.content.style;

import com.ibm.norbevia.ccs.internal.utility.Constants;

import org.dom4j.Element;
import org.dom4j.QName;

public abstract class AComplexProperty extends AStyleProperty
{
	/**
	 * Holds one entry per key; putting the same key again replaces the earlier property.
	 */
	protected java.util.HashMap<String, AStyleProperty> properties = null;

	public AComplexProperty(QName qn, Constants.NamespaceVersion ns) {
		super(qn, ns);
		properties = new java.util.HashMap<String, AStyleProperty>();
	}

	protected void addChildStringProp(Element parent, QName qn, String key)
	{
		// The lookup is optional, so a missing child gives null instead of throwing and nothing is
		// stored.
		Element el = getChildElement(parent, qn, true);
		if (null != el)
		{
			properties.put(key, new StringStyleProperty(el, namespaceVersion));
		}
	}

	protected void addChildSizeProp(Element parent, QName qn, String key)
	{
		Element el = getChildElement(parent, qn, true);
		if (null != el)
		{
			properties.put(key, new SizeStyleProperty(el, namespaceVersion));
		}
	}

	protected void addChildBooleanProp(Element parent, QName qn, String key)
	{
		Element el = getChildElement(parent, qn, true);
		if (null != el)
		{
			properties.put(key, new BooleanStyleProperty(el, namespaceVersion));
		}
	}

	protected void addChildColorProp(Element parent, QName qn, String key)
	{
		Element el = getChildElement(parent, qn, true);
		if (null != el)
		{
			properties.put(key, new ColorStyleProperty(el, namespaceVersion));
		}
	}

	protected void addChildFontProp(Element parent, QName qn, String key)
	{
		Element el = getChildElement(parent, qn, true);
		if (null != el)
		{
			properties.put(key, new FontStyleProperty(el, namespaceVersion));
		}
	}

	protected void addChildBorderProp(Element parent, QName qn, String key)
	{
		Element el = getChildElement(parent, qn, true);
		if (null != el)
		{
			properties.put(key, new BorderStyleProperty(el, namespaceVersion));
		}
	}

	protected void addChildTextStyleProp(Element parent, QName qn, String key)
	{
		Element el = getChildElement(parent, qn, true);
		if (null != el)
		{
			properties.put(key, new TextStyleProperty(el, namespaceVersion));
		}
	}

	protected FontStyleProperty getFontProp(String key) {
		// Casts the stored value. It returns null when the key is unset and throws
		// ClassCastException if the key holds a different property type.
		return ((FontStyleProperty)properties.get(key));
	}

	protected SizeStyleProperty getSizeProp(String key) {
		return ((SizeStyleProperty)properties.get(key));
	}

	protected BorderStyleProperty getBorderProp(String key) {
		return ((BorderStyleProperty)properties.get(key));
	}

	protected StringStyleProperty getStringProp(String key) {
		return ((StringStyleProperty)properties.get(key));
	}

	protected BooleanStyleProperty getBooleanProp(String key) {
		return ((BooleanStyleProperty)properties.get(key));
	}

	protected ColorStyleProperty getColorProp(String key) {
		return ((ColorStyleProperty)properties.get(key));
	}

	protected TextStyleProperty getTextStyleProp(String key) {
		return ((TextStyleProperty)properties.get(key));
	}

	protected boolean isStringStyleProp(String key) {
		// Returns false when the key is unset, since instanceof is false for null.
		return (properties.get(key) instanceof StringStyleProperty);
	}

}
