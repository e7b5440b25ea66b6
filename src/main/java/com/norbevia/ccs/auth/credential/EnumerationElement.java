/*
 * Represents one choice of an enumerated prompt as a label and a value. From a prompt option, the
 * label comes from the option's value and the value from its id. From a request element, both are
 * read from the label and value children, and a missing one raises AUTH_INVALID_CREDENTIAL with
 * HTTP 400. Serialization writes the label before the value.
 */
package com.norbevia.ccs.auth.credential;

import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.developer.schemas.bibus._3.PromptOption;

import javax.servlet.http.HttpServletResponse;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class EnumerationElement implements IAuthElement
{
    private static final String VALUE = "value";
    private static final String LABEL = "label";

    StringElement enumerationLabel;
    StringElement enumerationValue;
    public EnumerationElement(PromptOption po)
    {
        enumerationLabel = new StringElement(po.getValue());
        enumerationValue = new StringElement(po.getId());
    }
    public EnumerationElement(Element element) throws CCSGeneralException
    {
        // The label lookup runs first, so when both children are missing the error comes from the
        // label check.
        enumerationLabel = new StringElement(getChildElement(LABEL, element).getText());
        enumerationValue = new StringElement(getChildElement(VALUE, element).getText());
    }

    private Element getChildElement(String elementName, Element element) throws CCSGeneralException{
        Element next = element.element(elementName);
        if( null == next)
            throw new CCSGeneralException( "AUTH_INVALID_CREDENTIAL", HttpServletResponse.SC_BAD_REQUEST );
        return next;
    }

    public Element toElement(String namespacePrefix, Namespace namespace)
    {
        Element ele = DocumentHelper.createElement(new QName(namespacePrefix,namespace));
        ele.add(enumerationLabel.toElement(LABEL, namespace));
        ele.add(enumerationValue.toElement(VALUE, namespace));
        return ele;
    }
}
