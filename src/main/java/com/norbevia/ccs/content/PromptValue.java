/*
 * Wraps a ParameterValue, a named array of ParmValueItem entries, and converts it between XML
 * forms, a URL selection string and arrays of the raw type. Prompt XML enters through
 * parsePromptValue, or through parseSimplifiedPrompts for the flat '<name>Prompt' layout.
 * parsePromptValue builds an instance for a namespace version and fills m_Value through parseXML
 * and its helpers. Output goes through toXML, which writes namespaced promptValues elements using
 * GenerateSimpleValue, or through toSelValue, which builds an encoded p_ query parameter. m_Schema
 * supplies the element names used while parsing and the namespace used by toXML().
 */
package com.norbevia.ccs.content;

import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.formats.CCSFormatter;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.developer.schemas.bibus._3.BoundRangeParmValueItem;
import com.norbevia.developer.schemas.bibus._3.HierarchicalParmValueItem;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem;
import com.norbevia.developer.schemas.bibus._3.UnboundedEndRangeParmValueItem;
import com.norbevia.developer.schemas.bibus._3.UnboundedStartRangeParmValueItem;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class PromptValue {
	/**
	 * Compared against inclusive text and nil attributes; the inclusive checks also accept "1" as
	 * true.
	 */
	public static final String TRUE = "true";

    /**
     * Unwraps each element to its ParameterValue, keeping the order; a null array gives null
     * rather than an empty array.
     */
    public static ParameterValue [] toPValueArray(PromptValue[] values) {
        ParameterValue [] pValues = null;
        if (values != null) {
	        pValues = new ParameterValue [values.length];
	        for (int i = 0; i < values.length; i++)
	            pValues[i] = values[i].toPValue();
        }
        return pValues;
    }
    
    /**
     * Wraps each ParameterValue through the public constructor, so every result uses the V1
     * schema; null in gives null out.
     */
    public static PromptValue [] toPrompValueArray(ParameterValue [] values) {
        PromptValue [] promptValues = null;
        if (values != null) {
	        promptValues = new PromptValue [values.length];
	        for (int i = 0; i < values.length; i++)
	        	promptValues[i] = new PromptValue(values[i]);
        }
        return promptValues;
    }
    
    /**
     * The instance must exist before parseXML runs, because parsing reads element names from the
     * schema chosen by nsVersion; a missing required element surfaces as a CCSGeneralException
     * with status 400.
     */
    public static PromptValue parsePromptValue(Element node, Constants.NamespaceVersion nsVersion) throws CCSGeneralException {
    	PromptValue promptValue = new PromptValue(nsVersion);
    	promptValue.parseXML(node);
    	return promptValue;
    }
    
    /**
     * Reads the flat form, where each child of elem named like '<name>Prompt' holds useValue and
     * range children; children whose names do not end in Prompt are skipped, and all items built
     * here are inclusive.
     */
    public static PromptValue [] parseSimplifiedPrompts(Element elem) {
		Iterator promptElements = elem.elements().iterator();
		Vector promptValues = new Vector();
		while (promptElements.hasNext())
		{
			Element promptElement = (Element)promptElements.next();
			String promptName = promptElement.getName();
			if (!promptName.endsWith("Prompt"))
				continue;

			Vector vValues = new Vector();
			// Strips from the last 'Prompt' onward before decoding, so an element named
			// 'RegionPrompt' passes 'Region' to CCSFormatter.decodeName.
			String displayID = CCSFormatter.decodeName(promptName.substring(0, promptName.lastIndexOf("Prompt")));
			Iterator children = promptElement.elements().iterator();
			while (children.hasNext())
			{
				Element child = (Element)children.next();
				// Children other than useValue and range are ignored, so a prompt with neither
				// still yields a ParameterValue with an empty item array.
				if (child.getName().equals("useValue"))
				{
					SimpleParmValueItem item = new SimpleParmValueItem();
					item.setInclusive(new Boolean(true));
                    item.setUse(child.getStringValue());
					vValues.add(item);
				}
				else if (child.getName().equals("range"))
				{
					Element start = child.element("minUseValue");
					Element end = child.element("maxUseValue");
					// The range type follows which bounds exist: both give a bound range, only
					// minUseValue an unbounded end, only maxUseValue an unbounded start, and
					// neither adds no item.
					if (start != null && end != null)
					{
						BoundRangeParmValueItem item = new BoundRangeParmValueItem();
						item.setInclusive(new Boolean(true));
						SimpleParmValueItem startVal = new SimpleParmValueItem();
						startVal.setInclusive(new Boolean(true));
                        startVal.setUse(start.getStringValue());
						SimpleParmValueItem endVal = new SimpleParmValueItem();
                        endVal.setUse(end.getStringValue());
                        endVal.setInclusive(new Boolean(true));
						item.setStart(startVal);
						item.setEnd(endVal);
						vValues.add(item);
					}
					else if (start != null)
					{
						UnboundedEndRangeParmValueItem item = new UnboundedEndRangeParmValueItem();
						item.setInclusive(new Boolean(true));

						SimpleParmValueItem startVal = new SimpleParmValueItem();
						startVal.setInclusive(new Boolean(true));
						startVal.setUse(start.getStringValue());
						item.setStart(startVal);
						vValues.add(item);
					}
					else if (end != null)
					{
						UnboundedStartRangeParmValueItem item = new UnboundedStartRangeParmValueItem();
						item.setInclusive(new Boolean(true));
						SimpleParmValueItem endVal = new SimpleParmValueItem();
						endVal.setInclusive(new Boolean(true));
						endVal.setUse(end.getStringValue());
						item.setEnd(endVal);
                        vValues.add(item);
					}
				}
			}
            ParameterValue parameterValue = new ParameterValue();
            parameterValue.setName(displayID);
            ParmValueItem parmValueItem[] = new ParmValueItem[vValues.size()];
            // Copies into a typed ParmValueItem array because Vector.toArray returns Object[],
            // which setValue cannot take.
            System.arraycopy(vValues.toArray(), 0, parmValueItem, 0, vValues.size());
            parameterValue.setValue(parmValueItem);
			promptValues.add(parameterValue);
		}

        // Wrapping uses the public constructor, so these instances carry the V1 schema whatever
        // namespace elem uses.
        PromptValue [] returnValues = new PromptValue[promptValues.size()];
        for (int i = 0; i < returnValues.length; i++)
        	returnValues[i] = new PromptValue((ParameterValue)promptValues.get(i));
		return returnValues;
    }

    /**
     * The wrapped value; stays null after the private constructor until parseXML assigns it, and
     * every output method dereferences it.
     */
    protected ParameterValue m_Value = null;
	/**
	 * Supplies the element names parseXML looks up and the namespace toXML() writes.
	 */
	protected RDSSchema m_Schema = null;

    public PromptValue(ParameterValue value) {
        m_Value = value;
        m_Schema = RDSSchema.getInstance(Constants.NamespaceVersion.V1);
    }

    private PromptValue(Constants.NamespaceVersion nsVersion) {
    	m_Schema = RDSSchema.getInstance(nsVersion);
    }

    /**
     * Returns the wrapped object itself, so changes made to it are seen by this PromptValue.
     */
    public ParameterValue toPValue() {
        return m_Value;
    }

    /**
     * Serializes with the namespace of the schema this instance was built with.
     */
    public Element toXML() {
        return toXML(m_Schema.getRdsNamespace(), true);
    }

    /**
     * Builds a promptValues element holding name and values, with one item child per simple or
     * range entry in array order; hierarchical entries and any other item types add nothing.
     */
    public Element toXML(Namespace nspaceVersion, boolean hasResponsePrefix) {
        Element parameterValue = DocumentHelper.createElement(new QName("promptValues", nspaceVersion));
        Element parameterName = parameterValue.addElement(new QName("name", nspaceVersion));
        parameterName.setText(m_Value.getName());

        ParmValueItem parmValueItem[] = m_Value.getValue();
        Element values = parameterValue.addElement(new QName("values", nspaceVersion));

        BoundRangeParmValueItem boundRange = null;
        SimpleParmValueItem simpleParm = null;
        UnboundedEndRangeParmValueItem unboundedEndRange = null;
        UnboundedStartRangeParmValueItem unboundedStartRange = null;
        HierarchicalParmValueItem heirarchicalParm = null;

        for (int i = 0; i < parmValueItem.length; i++) {
            if (parmValueItem[i] instanceof SimpleParmValueItem) {
                simpleParm = (SimpleParmValueItem)parmValueItem[i];
                Element item = values.addElement(new QName("item", nspaceVersion));
                Element simpleParameter = item.addElement(new QName("SimplePValue", nspaceVersion));
                GenerateSimpleValue(simpleParm, simpleParameter, nspaceVersion);
            } else if (parmValueItem [i] instanceof BoundRangeParmValueItem) {
                boundRange = (BoundRangeParmValueItem)parmValueItem[i];
                Element item = values.addElement(new QName("item", nspaceVersion));
                Element range = item.addElement(new QName("RangePValue", nspaceVersion));
                Element inclusive = range.addElement(new QName("inclusive", nspaceVersion));
                inclusive.setText(new Boolean(boundRange.isInclusive()).toString());

                Element start = range.addElement(new QName("start", nspaceVersion));
                Element end = range.addElement(new QName("end", nspaceVersion));

                GenerateSimpleValue(boundRange.getStart(), start, nspaceVersion);
                GenerateSimpleValue(boundRange.getEnd(), end, nspaceVersion);
            } else if (parmValueItem[i] instanceof UnboundedStartRangeParmValueItem) {
                unboundedStartRange = (UnboundedStartRangeParmValueItem)parmValueItem[i];
                Element item = values.addElement(new QName("item", nspaceVersion));
                Element range = item.addElement(new QName("RangePValue", nspaceVersion));
                
                Element inclusive = range.addElement(new QName("inclusive", nspaceVersion));
                inclusive.setText(new Boolean(unboundedStartRange.isInclusive()).toString());
                
                Element end = range.addElement(new QName("end", nspaceVersion));
                GenerateSimpleValue(unboundedStartRange.getEnd(), end, nspaceVersion);
            } else if (parmValueItem[i] instanceof UnboundedEndRangeParmValueItem) {
                unboundedEndRange = (UnboundedEndRangeParmValueItem)parmValueItem[i];
                Element item = values.addElement(new QName("item", nspaceVersion));
                Element range = item.addElement(new QName("RangePValue", nspaceVersion));
                
                Element inclusive = range.addElement(new QName("inclusive", nspaceVersion));
                inclusive.setText(new Boolean(unboundedEndRange.isInclusive()).toString());

                Element start = range.addElement(new QName("start", nspaceVersion));
                GenerateSimpleValue(unboundedEndRange.getStart(), start, nspaceVersion);
            } else if (parmValueItem[i] instanceof HierarchicalParmValueItem) {
            }
        }

        return parameterValue;
    }

    /**
     * Builds a selectChoices fragment from the items, encodes it with Utilities.IRIEncode and
     * returns 'p_<name>=<encoded>'; the name itself is not encoded. For name Year with one simple
     * item whose use is 2020 and whose display is absent, the fragment before encoding is
     * <selectChoices><selectOption useValue="2020"/></selectChoices>.
     */
    public String toSelValue() {
        String urlPItem = new String();
        
        String selChoices = "";
        
        ParameterValue pValue = this.toPValue();
        String parameterName = pValue.getName();
        ParmValueItem [] values = pValue.getValue();
        selChoices = selChoices + "<selectChoices>";
        for (int i = 0; i < values.length; i++)
        {
        	if (values[i] instanceof SimpleParmValueItem)
        	{
        		String simpleValue = parameterValueItemXml((SimpleParmValueItem)values[i], "selectOption");
        		selChoices = selChoices + simpleValue;
        	}
        	else if (values[i] instanceof BoundRangeParmValueItem)
        	{
        		BoundRangeParmValueItem item = (BoundRangeParmValueItem)values[i];
        		// Range choices are written with selected="true" and their bounds as start and end
        		// tags; simple options carry no selected attribute, and hierarchical items add
        		// nothing.
        		selChoices = selChoices + "<selectBoundRange selected=\"true\">";
        		selChoices = selChoices + parameterValueItemXml(item.getStart(), "start");
        		selChoices = selChoices + parameterValueItemXml(item.getEnd(), "end");
        		selChoices = selChoices + "</selectBoundRange>";
        	}
        	else if (values[i] instanceof UnboundedStartRangeParmValueItem)
        	{
        		UnboundedStartRangeParmValueItem item = (UnboundedStartRangeParmValueItem)values[i];
        		boolean inclusive = item.isInclusive();
        		selChoices = selChoices + "<selectUnboundedStartRange selected=\"true\">";
        		selChoices = selChoices + parameterValueItemXml(item.getEnd(), "end");
        		selChoices = selChoices + "</selectUnboundedStartRange>";
        	}
        	else if (values[i] instanceof  UnboundedEndRangeParmValueItem)
        	{
        		UnboundedEndRangeParmValueItem item = (UnboundedEndRangeParmValueItem)values[i];
        		selChoices = selChoices + "<selectUnboundedEndRange selected=\"true\">";
        		selChoices = selChoices + parameterValueItemXml(item.getStart(), "start");
        		selChoices = selChoices + "</selectUnboundedEndRange>";
        	}
        	else if (values[i] instanceof HierarchicalParmValueItem)
        	{
        		
        	}
        	
        }
            
        selChoices = selChoices + "</selectChoices>";

        // Encoding runs once on the whole joined fragment, so the markup and the values are
        // encoded together.
        selChoices = Utilities.IRIEncode(selChoices, false);
        urlPItem = urlPItem + "p_" + parameterName + "=" + selChoices;

        return urlPItem;
    }

    /**
     * Emits a self-closing tag carrying displayValue then useValue, with the values escaped as
     * attribute text; a null display value is left out.
     */
    private String parameterValueItemXml(SimpleParmValueItem item, String tagName)
    {
    	String value = "";
    	value = value + "<" + tagName;
    	if (item.getDisplay() != null)
    		value = value + " displayValue=\"" + escapeAttr(item.getDisplay()) + "\"";
    	value = value + " useValue=\"" + escapeAttr(item.getUse()) + "\"";
    	value = value + "/>";
    	return value;
    }

    /**
     * The ampersand is replaced first so that entities added by the later replacements are not
     * escaped again: a<b becomes a&lt;b, whereas replacing & last would give a&amp;lt;b. Null
     * stays null.
     */
    private static String escapeAttr(String text)
    {
    	if (text == null)
    		return null;
    	return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
    
    /**
     * Fills m_Value from a promptValues element. The name and values children are required. Each
     * item child is decoded by its first element: sval or rval in the newer form, anything else
     * through parseLegacyPrompts.
     */
    private void parseXML(Element parameterValue) throws CCSGeneralException {
        m_Value = new ParameterValue();
        Element parameterName = parameterValue.element(m_Schema.getPNameQN().getName());
        if (parameterName == null)
            throw new CCSGeneralException("REQUEST_ERROR", 400);
        Element values = null;

        m_Value.setName(parameterName.getStringValue());
        values = parameterValue.element(m_Schema.getPItemValuesQN().getName());

        if (values == null)
            throw new CCSGeneralException("REQUEST_ERROR", 400);
        List itemList = values.elements(m_Schema.getPItemQN().getName());
        Iterator iter = itemList.iterator();

        Element simpleValue = null;
        // Sized to the item count before parsing, so entries that are never assigned stay null.
        ParmValueItem [] parameterArray = new ParmValueItem[itemList.size()];

        int position = 0;
        while (iter.hasNext()) {
            Element item = (Element)iter.next();

            // An item with no child element cannot be classified, so it is rejected with status
            // 400.
            if (item.elements().isEmpty())
                throw new CCSGeneralException("REQUEST_ERROR", 400);
            Element subItem = (Element)item.elements().get(0);
            if ( subItem.getName().equals( "sval" ) ) {
            	parameterArray[position] = parseSVal( subItem );
            }
            else if ( subItem.getName().equals( "rval" ) ) {
                Element minValue = subItem.element("min");
                Element maxValue = subItem.element("max");
                
                // Because position is not advanced, unfilled slots collect at the end of the
                // array: for items a, an empty rval and c the result is [a, c, null].
                if ( ( minValue == null ) && ( maxValue == null ) ) {
	            	// Nothing to do; the next item takes this position
	            	continue;
                }
                else if ( ( minValue == null ) && ( maxValue != null ) ) {
                	// Ranges in the rval form carry no inclusive flag, so each is marked
                	// inclusive.
                	UnboundedStartRangeParmValueItem range = new UnboundedStartRangeParmValueItem();
                	range.setInclusive( true );
                	range.setEnd( parseSVal( maxValue ) );
                	parameterArray[position] = range;
               	}
                else if ( ( minValue != null ) && ( maxValue != null ) ) {
                	BoundRangeParmValueItem range = new BoundRangeParmValueItem();
                	range.setInclusive( true );
                	range.setStart( parseSVal( minValue ) );
                	range.setEnd( parseSVal( maxValue ) );
                	parameterArray[position] = range;
                }
                else {
                	UnboundedEndRangeParmValueItem range = new UnboundedEndRangeParmValueItem();
                	range.setInclusive( true );
                	range.setStart( parseSVal( minValue ) );
                	parameterArray[position] = range;
                }
            }
            else {
                // The legacy parser writes into parameterArray at position itself and throws for
                // an item it cannot recognize.
                parseLegacyPrompts(item, parameterArray, position);
            }
            position++;
        }

        m_Value.setValue(parameterArray);
    }

    /**
     * Tries SimplePValue, then RangePValue, then TreePValue under the schema's names; a tree item
     * is accepted but leaves its slot null, and any other item is rejected with status 400.
     */
    private void parseLegacyPrompts(Element item, ParmValueItem parameterArray[], int position) throws CCSGeneralException {
        Element simplePValue = item.element(m_Schema.getSimplePValueQN().getName());

        if (simplePValue != null)
            parameterArray[position] = parseSimpleValue(item.element(m_Schema.getSimplePValueQN().getName()));
        else if (item.element(m_Schema.getRangePValueQN().getName()) != null) {
            Element rangePValue = item.element(m_Schema.getRangePValueQN().getName());
            Element start = rangePValue.element(m_Schema.getStartQN().getName());
            Element end = rangePValue.element(m_Schema.getEndQN().getName());
            Element inclusive = rangePValue.element(m_Schema.getInclusiveQN().getName());
            // Legacy ranges must state inclusive; only the text "true" or "1" makes the range
            // inclusive, and any other text makes it exclusive.
            if (inclusive == null)
                throw new CCSGeneralException("REQUEST_ERROR", 400);
            
            String inclusiveValue = inclusive.getStringValue();
            if ( ( start != null ) && ( end != null ) ) {
            	BoundRangeParmValueItem range = new BoundRangeParmValueItem();
            	range.setStart( parseSimpleValue( start ) );
            	range.setEnd( parseSimpleValue( end ) );
            	range.setInclusive( TRUE.equals( inclusiveValue ) || "1".equals( inclusiveValue ) );

            	parameterArray[position] = range;
            }
            else if ( start != null ) {
            	UnboundedEndRangeParmValueItem range = new UnboundedEndRangeParmValueItem();
            	range.setStart( parseSimpleValue( start ) );
            	range.setInclusive( TRUE.equals( inclusiveValue ) || "1".equals( inclusiveValue ) );

            	parameterArray[position] = range;
            }
            else {
            	// Reached when only end is present, or when neither bound is; in the second case
            	// parseSimpleValue(null) throws the 400 error, so a RangePValue needs at least one
            	// of start or end.
            	UnboundedStartRangeParmValueItem range = new UnboundedStartRangeParmValueItem();
            	range.setEnd( parseSimpleValue( end ) );
            	range.setInclusive( TRUE.equals( inclusiveValue ) || "1".equals( inclusiveValue ) );

            	parameterArray[position] = range;
            }
		}
        else if (item.element(m_Schema.getTreePValueQN().getName()) != null) {
        } else
            throw new CCSGeneralException("REQUEST_ERROR", 400);
    }

    /**
     * Writes inclusive, then useValue, then displayValue if the display is non-null. A null use
     * becomes an empty useValue carrying nil="true" in no namespace, which parseSimpleValue reads
     * back as null.
     */
    private void GenerateSimpleValue(SimpleParmValueItem value, Element simpleParmValueItem, Namespace nspaceVersion) {
        Element inclusiveElement = null;
        Element useValueElement = null;
        Element displayValueElement = null;
        
        inclusiveElement = simpleParmValueItem.addElement(new QName("inclusive", nspaceVersion));
        inclusiveElement.setText(new Boolean(value.isInclusive()).toString());

        useValueElement = simpleParmValueItem.addElement(new QName("useValue", nspaceVersion));
        if (value.getUse() == null)
            useValueElement.addAttribute(new QName("nil"), "true");
        else
            useValueElement.setText(value.getUse());

        if (value.getDisplay() != null)
        {
            displayValueElement = simpleParmValueItem.addElement(new QName("displayValue", nspaceVersion));
            displayValueElement.setText(value.getDisplay());
        }
    }

    /**
     * Decodes the newer sval shape, and the result is always inclusive. The use value comes from
     * the use child unless nullUse reads as true through Utilities.parseOptionalXMLBoolean with
     * default false. The display is only considered when a display child exists.
     */
    private SimpleParmValueItem parseSVal(Element element) throws CCSGeneralException {
        if (null == element) 
            throw new CCSGeneralException("REQUEST_ERROR", 400);
        
        SimpleParmValueItem value = new SimpleParmValueItem();
        
        value.setInclusive(true);
        
        String nullUse = element.elementText("nullUse");
        
        if (Utilities.parseOptionalXMLBoolean(nullUse, false)) {
	    	value.setUse(null);
	    }
        else {
        	String useValue = element.elementText( "use" );
        	value.setUse( useValue );
        }
        
        // nullDisplay is only consulted when display is present, so a nullDisplay flag on its own
        // leaves the display unset.
        if ( element.element( "display" ) != null ) {
            String nullDisplay = element.elementText("nullDisplay");
            
            if (Utilities.parseOptionalXMLBoolean(nullDisplay, false))
	    	    value.setDisplay(null);
	        else {
	        	String displayValue = element.elementText( "display" );
	        	value.setDisplay( displayValue );
	        }
        }
 
    	return value;
    }
    
    /**
     * Decodes the legacy simple form: the inclusive and useValue children are required (status 400
     * otherwise), and displayValue is optional.
     */
    private SimpleParmValueItem parseSimpleValue(Element parmValue) throws CCSGeneralException {
        SimpleParmValueItem ret = null;
        if (null == parmValue) 
            throw new CCSGeneralException("REQUEST_ERROR", 400);
        ret = new SimpleParmValueItem();
        Element inclusiveElem = parmValue.element(m_Schema.getInclusiveQN().getName());
        if (null == inclusiveElem) 
            throw new CCSGeneralException("REQUEST_ERROR", 400);
        String inclusive = inclusiveElem.getStringValue();
        ret.setInclusive(TRUE.equals(inclusive) || "1".equals(inclusive));

        Element element = parmValue.element(m_Schema.getUseValueQN().getName());

        if (null == element) 
            throw new CCSGeneralException("REQUEST_ERROR", 400);
        String value = element.getStringValue();
        // A nil="true" attribute forces null even if the element has text, matching how
        // GenerateSimpleValue writes a null use.
        if (TRUE.equals(element.attributeValue("nil")))
            value = null;

        ret.setUse(value);

        Element valueDisplay = parmValue.element(m_Schema.getDisplayValueQN().getName());
        if (valueDisplay != null) {
            value = valueDisplay.getStringValue();
            if (TRUE.equals(valueDisplay.attributeValue("nil")))
                value = null;

            ret.setDisplay(value);
        }

        return ret;
    }
}
