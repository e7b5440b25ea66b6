/*
 * Represents one credential field with a name, an optional label and a value, built from a prompt
 * display object or from a request element. Both paths store the parts under fixed keys in the
 * inherited map. toElement writes the name, then the label if present, then the value. The request
 * path rejects a missing name or value element with AUTH_INVALID_CREDENTIAL and HTTP 400.
 */
package com.norbevia.ccs.auth.credential;

import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.developer.schemas.bibus._3.DisplayObject;

import javax.servlet.http.HttpServletResponse;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class CredentialElement extends AComplexElement
{
    private static final String VALUE = "value";
    private static final String LABEL = "label";
    private static final String NAME = "name";

    public CredentialElement(DisplayObject displayObject)
    {
        children.put(NAME, new StringElement(displayObject.getName()));
        // The label is stored only when a caption exists, which is why toElement checks for it.
        if( displayObject.getCaption() != null )
            children.put(LABEL, new StringElement(displayObject.getCaption()));
        children.put(VALUE, new CredentialValue(displayObject));
    }
    
    public CredentialElement(Element element ) throws CCSGeneralException
    {      
        parseStringValue(NAME, element, true);
        parseStringValue(LABEL, element, false);
        parseCredentialValue(element);
    }

    public Element toElement(String namespacePrefix, Namespace namespace)
    {
        Element ele = DocumentHelper.createElement(new QName(namespacePrefix,namespace));
        ele.add(getChild(NAME).toElement(NAME, namespace));
        if( children.containsKey(LABEL))
            ele.add(getChild(LABEL).toElement(LABEL, namespace));
        ele.add(getChild(VALUE).toElement(VALUE, namespace));
        return ele;
    }

    private void parseCredentialValue(Element element) throws CCSGeneralException 
    {
        Element valueElement = getChildElement(VALUE, element,true);
        children.put(VALUE, new CredentialValue(valueElement));
    }

    private void parseStringValue(String elementName, Element element, boolean mandatory) throws CCSGeneralException
    {
        Element next = getChildElement(elementName, element, mandatory);
        // An absent optional element leaves no map entry, so callers test with containsKey and not
        // for a null child.
        if( null != next)
            children.put(elementName, new StringElement (next.getText()));
    }
    
    private Element getChildElement(String elementName, Element element, boolean mandatory) throws CCSGeneralException{
        // element(name) returns the first direct child with that name, or null.
        Element next = element.element(elementName);
        if( mandatory && null == next)
            throw new CCSGeneralException( "AUTH_INVALID_CREDENTIAL", HttpServletResponse.SC_BAD_REQUEST );
        return next;
    }
    public boolean hasValueSet()
    {
        CredentialValue credValue = (CredentialValue)getChild(VALUE);
        return credValue.hasValueSet();
    }
    public String getName()
    {
        return ((StringElement)getChild(NAME)).getElementValue();
    }
    /**
     * Call this only when hasValueSet is true: for a missing value, getActualValue returns null
     * and this call throws NullPointerException.
     */
    public String getValue()
    {
        CredentialValue cv = ((CredentialValue)getChild(VALUE));
        return cv.getActualValue().getElementValue();
    }
}
