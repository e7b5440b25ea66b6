/*
 * Holds a single string and writes it as the text of one element named by the caller.
 */
package com.norbevia.ccs.auth.credential;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class StringElement implements IAuthElement
{
    protected String elementValue;

    /**
     * The value is stored as given, including null.
     */
    public StringElement(String val )
    {
        this.elementValue = val;
    }
    public Element toElement(String namespacePrefix, Namespace namespace)
    {
        Element ele = DocumentHelper.createElement(new QName(namespacePrefix,namespace));
        ele.setText(elementValue);
        return ele;
    }
    
    public String getElementValue()
    {
        return elementValue;
    }
}
