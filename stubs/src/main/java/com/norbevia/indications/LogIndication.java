/* Stand-in for the platform logging's indication: the fields of one log record, written as one line. */
package com.norbevia.indications;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LogIndication
{
    final String m_component;
    int m_level;
    final Map<String, Object> m_fields = new LinkedHashMap<String, Object>();

    LogIndication(String component, int version)
    {
        m_component = component;
    }

    void set(String name, Object value)
    {
        m_fields.put(name, value);
    }

    public void setLevel(int level) { m_level = level; }
    public void setLogData(String logData) { set("logData", logData); }
    public void setOperation(String operation) { set("operation", operation); }
    public void setRequestID(String requestID) { set("requestID", requestID); }
    public void setSessionID(String sessionID) { set("sessionID", sessionID); }
    public void setStatus(String status) { set("status", status); }

    public String toString()
    {
        return m_component + " " + m_level + " " + m_fields;
    }
}
