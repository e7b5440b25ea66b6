package com.norbevia.ccs.content.style;

import com.ibm.norbevia.ccs.internal.utility.Constants;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * Holds one or more value/unit pairs in two parallel lists. Index i of m_val goes with index i of
 * m_unit, and both lists must stay the same length.
 */
public class SizeStyleProperty extends AStyleProperty 
{
	private static final String LDX_PERCENT = "PERCENT";
	private static final String CSS_PERCENT = "%";

	private ArrayList<StringStyleProperty>	m_val = new ArrayList<StringStyleProperty>();
	private ArrayList<StringStyleProperty>	m_unit = new ArrayList<StringStyleProperty>();

	/* CSS length units recognised in size values */
	private final String SUPPORTED_UNITS[] = { "pt", "%", "px", "in", "cm", "mm", "pc", "em", "ex"};
	
	public SizeStyleProperty(QName qualifiedName, String value, Constants.NamespaceVersion version) 
	{
		super(qualifiedName, version);
		parseValue(value);
	}

	public SizeStyleProperty(Element element, Constants.NamespaceVersion version) 
	{
		super(element.getQName(), version);
		parseElement(element);
	}

	@Override
	public Element generateXMLElement() 
	{
		Element parent = DocumentHelper.createElement(m_QualifiedName);
		
		for(int i=0; i<m_val.size(); i++)
		{
			parent.add(m_val.get(i).generateXMLElement());
			parent.add(m_unit.get(i).generateXMLElement());
		}
		
		return parent;
	}

	public String generateCSSValue()
	{
		StringBuffer sbVal = new StringBuffer();

		for(int i=0; i<m_val.size(); i++)
		{
			if(i > 0)
			{
				sbVal.append(" ");
			}
			sbVal.append(m_val.get(i).getValue());
			
			StringStyleProperty sProp = m_unit.get(i);
			// Only the exact uppercase "PERCENT" maps back to "%"; other units are lowercased. For
			// example, ("12", "PT") gives "12pt", and pairs are joined by a space, as in "1em
			// 50%".
			if(sProp.getValue().equals(LDX_PERCENT))
			{
				sbVal.append(CSS_PERCENT);
			}else{
				sbVal.append(sProp.getValue().toLowerCase());
			}
		}
		
		return sbVal.toString();
	}

	private void parseElement(Element element)
	{
		List valList = getChildrenElements(element, schema.getSizeValQN());
		List unitList = getChildrenElements(element, schema.getSizeUnitQN());
		
		// At least one value child and one unit child are required, since get(0) throws on an
		// empty list.
		m_val.add(new StringStyleProperty((Element)valList.get(0), namespaceVersion));
		m_unit.add(new StringStyleProperty((Element)unitList.get(0), namespaceVersion));
		
		// There can be up to two values per property.  This is a simplified
		// model.  We will only take the first two.
		if((valList.size() >= 2) && (unitList.size() >= 2))
		{
			m_val.add(new StringStyleProperty((Element)valList.get(1), namespaceVersion));
			m_unit.add(new StringStyleProperty((Element)unitList.get(1), namespaceVersion));
		}
	}

	private void parseValue(String value) 
	{
		// Every supported unit found in the string adds its own pair, and text with no listed unit
		// adds none. The value is the untrimmed text before the unit, and the unit is the rest of
		// the string uppercased: "50%" gives ("50", "PERCENT") and "12pt" gives ("12", "PT").
		for(int i = 0; i < SUPPORTED_UNITS.length; i++)
		{
			/* Check to see if string contains a unit */
			int indexUnit = value.indexOf(SUPPORTED_UNITS[i]);
			
			if(-1 != indexUnit)
			{
				/* Get the numeric value */
				m_val.add(new StringStyleProperty(schema.getSizeValQN(), value.substring(0, indexUnit), namespaceVersion));
				
				/* Get units.  If % then must map to PERCENT for LDX */
                String sUnit = value.substring(indexUnit).toUpperCase();
                if(sUnit.equals(CSS_PERCENT))
                {
                	/* Only % is mapped to PERCENT.  Any other value will pass
                	 * through unchanged
                	 */
                	sUnit = LDX_PERCENT;
                }
				m_unit.add(new StringStyleProperty(schema.getSizeUnitQN(), sUnit, namespaceVersion));
			}
		}
	}
}
