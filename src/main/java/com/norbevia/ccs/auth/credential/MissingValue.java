/*
 * Describes an unfilled prompt as its value type plus any enumerated choices. It is built either
 * from a display object's type and prompt options or from a request element's valueType and
 * enumeration children. In both cases the enumeration array ends up non-null, possibly empty, so
 * toElement can loop over it without a check. The output lists valueType first, then one
 * enumeration element per choice in source order.
 */
package com.norbevia.ccs.auth.credential;

import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.developer.schemas.bibus._3.DisplayObject;
import com.norbevia.developer.schemas.bibus._3.PromptOption;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class MissingValue implements IAuthElement
{
    private final static String ENUMERATION = "enumeration";
    private StringElement valueType;
    private final static String VALUE_TYPE = "valueType";
    private EnumerationElement[] enumeration;


    public MissingValue(DisplayObject displayObject)
    {
        valueType = new StringElement(displayObject.getType());
        parseEnumerations(displayObject.getPromptOptions());
    }
    
    public MissingValue(Element element) throws CCSGeneralException
    {
        parseValueType(element);
        parseEnumerations(element);
    }

    private void parseValueType(Element element) throws CCSGeneralException 
    {
        Element vt = element.element(VALUE_TYPE);
        // valueType is mandatory in a request; without it, AUTH_INVALID_CREDENTIAL with HTTP 400
        // is raised.
        if( null == vt)
            throw new CCSGeneralException( "AUTH_INVALID_CREDENTIAL", HttpServletResponse.SC_BAD_REQUEST );
        valueType = new StringElement(vt.getText());
    }

    private void parseEnumerations(PromptOption[] enums) 
    {
        if(enums != null)
        {
            // Example: three prompt options give a three-slot array filled index by index.
            enumeration = new EnumerationElement[enums.length];
            
            for(int i=0;i<enums.length;i++)
            {
                enumeration[i] = new EnumerationElement(enums[i]);
            }
        }
        else
            enumeration = new EnumerationElement[0];
    }

    private void parseEnumerations(Element element) throws CCSGeneralException {
        // Each enumeration child needs label and value children, or the EnumerationElement
        // constructor throws and the whole MissingValue fails.
        List elements = element.elements(ENUMERATION);
        if(elements != null)
        {
            enumeration = new EnumerationElement[elements.size()];
            
            for(int i=0;i<elements.size();i++)
            {
                Element el = (Element)elements.get(i);
                enumeration[i] = new EnumerationElement(el);
            }
        }
        else
            enumeration = new EnumerationElement[0];
    }

    public Element toElement(String namespacePrefix, Namespace namespace)
    {
        Element ele = DocumentHelper.createElement(new QName(namespacePrefix,namespace));
        ele.add(valueType.toElement(VALUE_TYPE, namespace));
        for(int i = 0; i< enumeration.length; i++){
            ele.add(enumeration[i].toElement(ENUMERATION, namespace));
        }
        return ele;
    }
}
