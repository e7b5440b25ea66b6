/* Stand-in for the application firewall library's exception. */
package com.norbevia.caf;

public class CAFLibraryException extends Exception
{
    public CAFLibraryException(String message)
    {
        super(message);
    }
}
