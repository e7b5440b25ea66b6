/* Stand-in for the platform configuration API's exception. */
package com.norbevia.cclcfgapi;

public class CCLConfigurationException extends Exception
{
    public CCLConfigurationException(String message)
    {
        super(message);
    }

    public CCLConfigurationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
