/*
 * Holds either an actual string value or a description of the value still needed, never both, and
 * writes whichever is present. A display object with a value gives an actualValue child; otherwise
 * a missingValue child describes the prompt. From a request element, actualValue is used when
 * present. If neither is present, the request is rejected with AUTH_INVALID_CREDENTIAL and HTTP
 * 400.
 */
package com.norbevia.ccs.auth.credential;

import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.developer.schemas.bibus._3.DisplayObject;

import javax.servlet.http.HttpServletResponse;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class CredentialValue extends AComplexElement
{
    private static final String MISSING_VALUE = "missingValue";
    private static final String ACTUAL_VALUE = "actualValue";
    
    public CredentialValue(DisplayObject displayObject)
    {
        if( displayObject.getValue() != null )
            children.put(ACTUAL_VALUE, new StringElement(displayObject.getValue()));
        else
            children.put(MISSING_VALUE, new MissingValue(displayObject));
    }
    
    public CredentialValue(Element element ) throws CCSGeneralException
    {
        // If both actualValue and missingValue appear, missingValue is ignored.
        if (!addActual(element))
            addMissing(element);
    }

    private boolean addActual(Element element) throws CCSGeneralException {
        Element actual = element.element(ACTUAL_VALUE);
        if( null != actual)
        {
            children.put(ACTUAL_VALUE, new StringElement (actual.getText()));
            return true;
        } 
        return false;   
    }

    private void addMissing(Element element) throws CCSGeneralException {
        Element m = element.element(MISSING_VALUE);
        if( null != m)
        {
            children.put(MISSING_VALUE, new MissingValue (m));
        }
        else 
            throw new CCSGeneralException( "AUTH_INVALID_CREDENTIAL", HttpServletResponse.SC_BAD_REQUEST );
    }

    public Element toElement(String namespacePrefix, Namespace namespace)
    {
        Element ele = DocumentHelper.createElement(new QName(namespacePrefix,namespace));
        // Both keys are tried, but the constructors store exactly one, so exactly one child is
        // written.
        addElementIfExists(ACTUAL_VALUE, namespace, ele);
        addElementIfExists(MISSING_VALUE, namespace, ele);
        return ele;
    }

    private void addElementIfExists(String element, Namespace namespace, Element ele){
        if (children.containsKey(element))
            ele.add(getChild(element).toElement(element,namespace)); 
    }
    public boolean hasValueSet()
    {
        // True exactly when an actual value was supplied, which is when getActualValue returns
        // non-null.
        return children.containsKey(ACTUAL_VALUE);
    }
    public StringElement getActualValue()
    {
        return (StringElement)getChild(ACTUAL_VALUE);
    }
}
