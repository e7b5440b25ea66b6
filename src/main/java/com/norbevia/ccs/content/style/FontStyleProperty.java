/*
 * Gathers a font's family, size and five style flags in the inherited properties map under the
 * string keys below, filled either from an XML element or by the setters, and renders them as CSS
 * declarations or as an XML font element. Each setter replaces the entry for its key, and the
 * generators skip keys that have no entry. In the XML form the boolean flags are nested under a
 * font-style child, which is detached again if no flag produced output.
 */
package com.norbevia.ccs.content.style;

import com.ibm.norbevia.ccs.internal.utility.Constants;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

public class FontStyleProperty extends AComplexProperty
{
	
	private final static String STRIKETHRU_KEY		=  "strikethru";
	private final static String UNDERLINE_KEY		=  "underline";
	private final static String OVERLINE_KEY		=  "overline";
	private final static String ITALICS_KEY			=  "italics";
	private final static String BOLD_KEY 			=  "bold";
	private final static String SIZE_KEY 			=  "size";
	private final static String NAME_KEY 			=  "name";

	public FontStyleProperty(QName qualifiedName, Constants.NamespaceVersion version) 
	{
		super(qualifiedName, version);
	}
	
	public FontStyleProperty(Element element, Constants.NamespaceVersion version) 
	{
		super(element.getQName(), version);
		
		addChildStringProp(element, schema.getFontfamilyQN(), NAME_KEY);

		addChildSizeProp(element, schema.getFontSizeQN(), SIZE_KEY);
		
		// The five boolean flags are read only when the font-style wrapper child exists; without
		// it no flag key is set here.
		Element child = element.element(schema.getFontStyleQN());
		if(child != null)
		{
			addChildBooleanProp(child, schema.getFontBoldQN(), BOLD_KEY);
			addChildBooleanProp(child, schema.getFontItalicsQN(), ITALICS_KEY);
			addChildBooleanProp(child, schema.getFontOverlineQN(), OVERLINE_KEY);
			addChildBooleanProp(child, schema.getFontUnderlineQN(), UNDERLINE_KEY);
			addChildBooleanProp(child, schema.getFontStrikeQN(), STRIKETHRU_KEY);
		}
	}
	
	@Override
	public Element generateXMLElement() 
	{
		// The outer element always takes the schema's font QName, not the qualified name given to
		// a constructor, and children are added in the order name, size, then style.
		Element element = DocumentHelper.createElement(schema.getFontQN());
		
		addPropertyXML(element, NAME_KEY);
		addPropertyXML(element, SIZE_KEY);
		this.generateFontStyle(element);
		return element;
	}
	
	public String generateCSS()
	{
		// Each declaration ends with "; ", so family Arial, size 12pt and bold give
		// "font-family:Arial; font-size:12pt; font-weight:bold; ". With no properties set the
		// result is an empty string.
		StringBuffer sbCSS = new StringBuffer();
		
		/* Generate:
		 * 		font-family: <NAME_KEY>;
		 * 		font-size: <size>;
		 * 		font-weight: bold;
		 * 		font-style: italic;
		 * 		text-decoration: ...;
		 */
		generateFontFamily(sbCSS);
		generateFontSize(sbCSS);
		generateFontWeight(sbCSS);
		generateFontStyle(sbCSS);
		generateTextDecoration(sbCSS);
		
		return 	sbCSS.toString();
	}

	
	/***
	 * Creates text-decoration values in CSS only as follows:
	 * 
	 * 	text-decoration: [ underline || overline || line-through ] 
	 * 
	 * @param sbCSS
	 */
	private void generateTextDecoration(StringBuffer sbCSS)
	{
		/* text-decoration is generated only if properties are set */
		BooleanStyleProperty bProp1 = (BooleanStyleProperty)properties.get(UNDERLINE_KEY);
		BooleanStyleProperty bProp2 = (BooleanStyleProperty)properties.get(OVERLINE_KEY);
		BooleanStyleProperty bProp3 = (BooleanStyleProperty)properties.get(STRIKETHRU_KEY);
		// Written when any of the three flags is set to true. True values are listed in the order
		// underline, overline, line-through.
		if(!BooleanStyleProperty.isFalseOrNull(bProp1) || !BooleanStyleProperty.isFalseOrNull(bProp2)
				|| !BooleanStyleProperty.isFalseOrNull(bProp3))
		{
			// At least one keyword is appended after this, each followed by a blank, so the
			// deleteCharAt below always removes a blank. Underline plus strikethrough gives
			// "text-decoration:underline line-through; ".
			sbCSS.append("text-decoration:");

			if(!BooleanStyleProperty.isFalseOrNull(bProp1))
			{
				sbCSS.append("underline ");
			}

			if(!BooleanStyleProperty.isFalseOrNull(bProp2))
			{
				sbCSS.append("overline ");
			}

			if(!BooleanStyleProperty.isFalseOrNull(bProp3))
			{
				sbCSS.append("line-through ");
			}
			/* strip last blank off */
			sbCSS.deleteCharAt(sbCSS.length()-1);
			sbCSS.append("; ");
		}
	}

	private void generateFontStyle(StringBuffer sbCSS)
	{
		/* Generate:
		 * 		font-style: italic;
		 */
		BooleanStyleProperty bProp = (BooleanStyleProperty)properties.get(ITALICS_KEY);
		if(!BooleanStyleProperty.isFalseOrNull(bProp))
		{
			sbCSS.append("font-style:");
			sbCSS.append("italic; ");
		}
	}

	private void generateFontWeight(StringBuffer sbCSS) 
	{
		/* Generate:
		 * 		font-weight: bold;
		 */
		BooleanStyleProperty bProp = (BooleanStyleProperty)properties.get(BOLD_KEY);
		if(!BooleanStyleProperty.isFalseOrNull(bProp))
		{
			sbCSS.append("font-weight:");
			sbCSS.append("bold; ");
		}
	}

	private void generateFontSize(StringBuffer sbCSS) 		
	{
		/* Generate:
		 * 		font-size: <size>;
		 */
		SizeStyleProperty sProp = (SizeStyleProperty)properties.get(SIZE_KEY);
		if(null != sProp)
		{
			sbCSS.append("font-size:");
			sbCSS.append(sProp.generateCSSValue());
			sbCSS.append("; ");
		}
	}

	private void generateFontFamily(StringBuffer sbCSS)
	{
		/* Generate:
		 * 		font-family: <NAME_KEY>;
		 */
		StringStyleProperty fontNameProp = (StringStyleProperty)properties.get(NAME_KEY);
		if(null != fontNameProp)
		{
			sbCSS.append("font-family:");
			// The family name is written exactly as stored, without quotes, so a multi-word name
			// such as Times New Roman appears unquoted.
			sbCSS.append(fontNameProp.getValue());
			sbCSS.append("; ");
		}
	}

	private void generateFontStyle(Element element) 
	{
		Element fontStyle;
		
		// The wrapper is attached before its children are known, and is detached afterwards when
		// every flag key is absent or generated nothing, so no empty font-style element is left in
		// the output.
		fontStyle = element.addElement(schema.getFontStyleQN());
		
		this.addPropertyXML(fontStyle, BOLD_KEY);
		this.addPropertyXML(fontStyle, ITALICS_KEY);
		this.addPropertyXML(fontStyle, UNDERLINE_KEY);
		this.addPropertyXML(fontStyle, OVERLINE_KEY);
		this.addPropertyXML(fontStyle, STRIKETHRU_KEY);
		
		if(fontStyle.elements().size() <= 0)
		{
			fontStyle.detach();
		}
	}

	private void addPropertyXML(Element element, String key)
	{
		AStyleProperty property;
		Element	child;
		
		// A key with no entry, or an entry whose generator returns null, adds nothing to the
		// element.
		property	=	this.properties.get(key);
		
		if(property	==	null)
			return;
		
		child	=	property.generateXMLElement();
		
		if(child != null)
		{
			element.add(child);
		}
	}
	
	public void setFontName(String value)
	{
		// Replaces any name read from XML or set earlier, because the map holds one property per
		// key.
		properties.put(NAME_KEY, new StringStyleProperty(schema.getFontfamilyQN(), value, namespaceVersion));
	}
	
	public void setBold(boolean blnBold)
	{
		properties.put(BOLD_KEY, new BooleanStyleProperty(schema.getFontBoldQN(), blnBold, namespaceVersion));
	}
	
	public void setItalics(boolean blnValue)
	{
		properties.put(ITALICS_KEY, new BooleanStyleProperty(schema.getFontItalicsQN(), blnValue, namespaceVersion));
	}
	
	public void setUnderline(boolean blnValue)
	{
		properties.put(UNDERLINE_KEY, new BooleanStyleProperty(schema.getFontUnderlineQN(), blnValue, namespaceVersion));
	}
	
	public void setStrikeThru(boolean blnValue)
	{
		properties.put(STRIKETHRU_KEY, new BooleanStyleProperty(schema.getFontStrikeQN(), blnValue, namespaceVersion));
	}
	
	public void setSize(String	fontSize)
	{
		// The size text is split into values and units by SizeStyleProperty at construction, so a
		// value such as "12pt" is stored as value "12" and unit "PT".
		properties.put(SIZE_KEY,  new SizeStyleProperty(schema.getFontSizeQN(), fontSize, namespaceVersion));
	}
	
	public void setOverline(boolean blnValue)
	{
		properties.put(OVERLINE_KEY, new BooleanStyleProperty(schema.getFontOverlineQN(), blnValue, namespaceVersion));
	}
}
