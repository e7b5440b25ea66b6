/* Stand-in for the platform logging's audit record. */
package com.norbevia.indications;

public class LogAuditIndication extends LogIndication
{
    public LogAuditIndication(String component, int version)
    {
        super(component, version);
    }
}
