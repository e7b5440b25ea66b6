/* Stand-in for the dispatcher's view of the user capabilities cache held in the bus header. */
package com.norbevia.pogo.pdk.common;

import java.util.ArrayList;

import org.dom4j.Element;

public class UserCapabilityCache
{
    private final Element m_cache;

    public UserCapabilityCache(Element cache)
    {
        m_cache = cache;
    }

    public void addCapabilities(ArrayList<String> capabilities)
    {
        Element list = m_cache.element("userCapabilities");
        if (list == null)
            list = m_cache.addElement("userCapabilities");
        for (String capability : capabilities)
            list.addElement("item").setText(capability);
    }

    public void addSignature(String signature)
    {
        Element old = m_cache.element("signature");
        if (old != null)
            old.detach();
        m_cache.addElement("signature").setText(signature);
    }
}
