/* Stand-in for the application firewall's exception. */
package com.norbevia.caf.common;

public class CAFException extends Exception
{
    public CAFException(String message)
    {
        super(message);
    }
}
