/* Stand-in for the dispatcher's message context: the property bag of one request and its reply. */
package com.norbevia.pogo.pdk;

import java.util.HashMap;
import java.util.Map;

public class MessageContext
{
    private final Map<String, Object> m_properties = new HashMap<String, Object>();
    private Fault m_fault;
    private String m_responseName = "response";

    public Object getProperty(String name)
    {
        return m_properties.get(name);
    }

    public void setProperty(String name, Object value)
    {
        m_properties.put(name, value);
    }

    public String getStrProperty(String name)
    {
        Object value = m_properties.get(name);
        return value == null ? null : value.toString();
    }

    public int getIntProperty(String name, int defaultValue)
    {
        Object value = m_properties.get(name);
        if (value instanceof Number)
            return ((Number) value).intValue();
        try
        {
            return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    public Fault getFault()
    {
        return m_fault;
    }

    public void setFault(Fault fault)
    {
        m_fault = fault;
    }

    public String getResponseName()
    {
        return m_responseName;
    }

    public void setResponseName(String name)
    {
        m_responseName = name;
    }
}
