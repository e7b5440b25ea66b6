/*
 * Models a border as up to three child properties: line color, line style and line width. They are
 * read from child elements or set from strings. They are written back either as XML in color,
 * style, width order, or as CSS declarations prefixed with a property name the caller supplies.
 */
package com.norbevia.ccs.content.style;

import com.ibm.norbevia.ccs.internal.utility.Constants;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

public class BorderStyleProperty extends AComplexProperty
{
	//internal keys
	private static final String LINEWIDTH_KEY = "linewidth";
	private static final String LINESTYLE_KEY = "linestyle";
	private static final String LINECOLOR_KEY = "linecolor";

	public BorderStyleProperty(QName qualifiedName, Constants.NamespaceVersion ns)
	{
		super(qualifiedName, ns);
	}

	public BorderStyleProperty(Element xml, Constants.NamespaceVersion ns)
	{
		super(xml.getQName(), ns);

		addChildColorProp(xml, schema.getLineColorQN(), LINECOLOR_KEY);
		addChildStringProp(xml, schema.getLineStyleQN(), LINESTYLE_KEY);
		addChildSizeProp(xml, schema.getWidthQN(), LINEWIDTH_KEY);
	}

	public Element generateXMLElement()
	{
		Element el = DocumentHelper.createElement(m_QualifiedName);

		//add the properties
		addPropertyXML(LINECOLOR_KEY, el);
		addPropertyXML(LINESTYLE_KEY, el);
		addPropertyXML(LINEWIDTH_KEY, el);
		return el;
	}

	public String generateCSS(String uniqueCSSId)
	{
		StringBuffer retVal = new StringBuffer();
		ColorStyleProperty linecolor = (ColorStyleProperty)properties.get(LINECOLOR_KEY);
		SizeStyleProperty linewidth = (SizeStyleProperty)properties.get(LINEWIDTH_KEY);
		StringStyleProperty linestyle = (StringStyleProperty)properties.get(LINESTYLE_KEY);

		// When all three parts are present, one shorthand declaration is written; otherwise each
		// part is written separately.
		if (null != linecolor && null != linewidth && null != linestyle)
		{
			generateCompleteBorder(uniqueCSSId, retVal, linecolor, linewidth, linestyle);
		} else {
			// In the split case, width and color are omitted when absent, but style is always
			// written and falls back to "none".
			generateLineWidth(uniqueCSSId, retVal, linewidth);
			generateLineColor(uniqueCSSId, retVal, linecolor);
			generateLineStyle(uniqueCSSId, retVal, linestyle);
		}
		return retVal.toString();
	}

	private void generateLineStyle(String uniqueCSSId, StringBuffer retVal, StringStyleProperty linestyle) {
		if (linestyle != null)
		{
			retVal.append(uniqueCSSId);
			retVal.append("-style:");
			retVal.append(linestyle.getValue().toLowerCase());
			retVal.append("; ");
		}
		else
		{
			retVal.append(uniqueCSSId);
			retVal.append("-style:none; ");
		}
	}

	private void generateLineColor(String uniqueCSSId, StringBuffer retVal, ColorStyleProperty linecolor) {
		if (linecolor != null)
		{
			retVal.append(uniqueCSSId);
			retVal.append("-color:");
			retVal.append(linecolor.generateCSSValue());
			retVal.append("; ");
		}
	}

	private void generateLineWidth(String uniqueCSSId, StringBuffer retVal, SizeStyleProperty linewidth) {
		if (linewidth != null)
		{
			retVal.append(uniqueCSSId);
			retVal.append("-width:");
			retVal.append(linewidth.generateCSSValue());
			retVal.append("; ");
		}
	}

	private void generateCompleteBorder(String uniqueCSSId, StringBuffer retVal, ColorStyleProperty linecolor, SizeStyleProperty linewidth, StringStyleProperty linestyle) {
		// The shorthand order is width, style, color. With id "border-top" and style "SOLID", the
		// output is "border-top:" + the width's CSS + " solid " + the color's CSS + "; ".
		retVal.append(uniqueCSSId);
		retVal.append(":");
		retVal.append(linewidth.generateCSSValue());
		retVal.append(" ");
		retVal.append(linestyle.getValue().toLowerCase());
		retVal.append(" ");
		retVal.append(linecolor.generateCSSValue());
		retVal.append("; ");
	}

	private void addPropertyXML(String key, Element parent)
	{
		AStyleProperty prop = properties.get(key);
		// Absent keys and null elements are skipped, so the output holds only the parts that are
		// set.
		if (null != prop)
		{
			Element el = prop.generateXMLElement();
			if (null != el)
				parent.add(el);
		}
	}

	/**
	 * The stored style is upper case while CSS output lower-cases it, so "Dashed" becomes "DASHED"
	 * in XML and "dashed" in CSS. A null value throws NullPointerException.
	 */
	public void setLineStyle(String value) {
		// upper case the value
		properties.put(LINESTYLE_KEY, new StringStyleProperty(schema.getLineStyleQN(), value.toUpperCase(), namespaceVersion));
	}

	public void setLineWidth(String value) {
		properties.put(LINEWIDTH_KEY, new SizeStyleProperty(schema.getWidthQN(), value, namespaceVersion));
	}

	public void setLineColor(String value) {
		properties.put(LINECOLOR_KEY, new ColorStyleProperty(schema.getLineColorQN(), value, namespaceVersion));
	}
}
