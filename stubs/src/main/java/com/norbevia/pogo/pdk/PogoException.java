/* Stand-in for the dispatcher's handler exception. */
package com.norbevia.pogo.pdk;

public class PogoException extends Exception
{
    public PogoException(String message)
    {
        super(message);
    }
}
