/* Stand-in for the JSON library's object: a map that writes and reads JSON text. */
package com.ibm.json.java;

import java.util.LinkedHashMap;

public class JSONObject extends LinkedHashMap<String, Object>
{
    public static JSONObject parse(String text)
    {
        return (JSONObject) new JSONText(text).parse();
    }

    public String serialize()
    {
        return JSONText.write(this);
    }

    public String toString()
    {
        return serialize();
    }
}
