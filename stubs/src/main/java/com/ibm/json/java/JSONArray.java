/* Stand-in for the JSON library's array: a list that writes JSON text. */
package com.ibm.json.java;

import java.util.ArrayList;

public class JSONArray extends ArrayList<Object>
{
    public String toString()
    {
        return JSONText.write(this);
    }
}
