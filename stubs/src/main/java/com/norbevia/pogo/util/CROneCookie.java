/* Stand-in for the dispatcher's session cookie of user preferences: URL-encoded name=value pairs joined by '&'. */
package com.norbevia.pogo.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class CROneCookie
{
    private final Map<String, String> m_preferences = new LinkedHashMap<String, String>();

    public CROneCookie(String cookie)
    {
        if (cookie == null)
            return;
        for (String pair : cookie.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
                m_preferences.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    public Map<String, String> getPreferences()
    {
        return m_preferences;
    }

    public String getCookieString()
    {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : m_preferences.entrySet())
        {
            if (sb.length() > 0)
                sb.append('&');
            sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
              .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }
}
