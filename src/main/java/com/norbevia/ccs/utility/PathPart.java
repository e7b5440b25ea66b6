/*
 * Names the parts of a request path by the strings toString returns.
 */
package com.norbevia.ccs.utility;

public enum PathPart
{
    REPORT ("report"),
    SEARCHPATH ("searchPath"),
    STOREID("storeID"),
    PATH("path"), 
    METRICS("metrics"),
    TOPIC("topic"),
    ID("id"),
    CONVERSATIONID("conversationID"),
    CONTENT("content");
       
    private String partName;
    
    private PathPart(String name)
    {
        partName = name;
    }

    public String toString()
    {
        return partName;
    }
    
    public boolean equalsIgnoreCase (String comparisonString)
    {
        return partName.equalsIgnoreCase (comparisonString);
    }

    /**
     * Overloads rather than overrides Object.equals, so it runs only when the argument's static
     * type is String; null returns false.
     */
    public boolean equals(String comparisonString)
    {
        return partName.equals (comparisonString);
    }
}
