/* Stand-in for the BI server SDK type AsynchSecondaryRequest: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class AsynchSecondaryRequest implements java.io.Serializable {
    private String name;
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
