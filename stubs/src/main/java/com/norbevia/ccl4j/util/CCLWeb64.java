/* Stand-in for the platform's web-safe base64 codec ('-' and '_' in place of '+' and '/', no padding). */
package com.norbevia.ccl4j.util;

import java.util.Base64;

public class CCLWeb64
{
    public static class InvalidWeb64Exception extends Exception
    {
        public InvalidWeb64Exception(String message)
        {
            super(message);
        }
    }

    public static String encode(byte[] data)
    {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    public static byte[] decode(String text) throws InvalidWeb64Exception
    {
        try
        {
            return Base64.getUrlDecoder().decode(text.trim());
        }
        catch (IllegalArgumentException e)
        {
            throw new InvalidWeb64Exception(e.getMessage());
        }
    }
}
