/* Stand-in for the dispatcher's argument checks. */
package com.norbevia.pogo.util;

public class Check
{
    public static void notNull(Object value)
    {
        if (value == null)
            throw new IllegalArgumentException("a required value is null");
    }
}
