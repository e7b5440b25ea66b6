package com.norbevia.ccs.auth.credential;

import org.dom4j.Element;
import org.dom4j.Namespace;

/**
 *
 * An authentication object that can be written out as an XML element.
 * 
 */

public interface IAuthElement
{
    /**
     * namespacePrefix becomes the element's local name, qualified by namespace.
     */
    public Element toElement(String namespacePrefix, Namespace namespace);
}
