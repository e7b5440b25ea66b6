/* Stand-in for the platform logging's audit record of an access to an object. */
package com.norbevia.indications;

public class LogAuditAccessIndication extends LogIndication
{
    public LogAuditAccessIndication(String component, int version)
    {
        super(component, version);
    }

    public void setErrorMessage(String message) { set("errorMessage", message); }
    public void setObjectType(String objectType) { set("objectType", objectType); }
}
