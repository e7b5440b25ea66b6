/* Stand-in for the JSON library's object that keeps its keys in insertion order. */
package com.ibm.json.java;

public class OrderedJSONObject extends JSONObject
{
}
