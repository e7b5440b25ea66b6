/*
 * Base for auth elements that keep named child elements in a map, which subclasses fill and then
 * serialize by name.
 */
package com.norbevia.ccs.auth.credential;

import java.util.HashMap;

import org.dom4j.Element;
import org.dom4j.Namespace;

public abstract class AComplexElement implements IAuthElement
{

    HashMap children = new HashMap();

    public IAuthElement getChild(String name)
    { 
        // Returns null when no child is stored under that name.
        return (IAuthElement)children.get(name);
    }

    public abstract Element toElement(String name, Namespace namespace);
}
