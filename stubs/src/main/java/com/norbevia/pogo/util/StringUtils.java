/* Stand-in for the dispatcher's string utilities. */
package com.norbevia.pogo.util;

import java.util.UUID;

public class StringUtils
{
    public static String getUniqueValue()
    {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
