/* Stand-in for the BI server SDK type PromptOption: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class PromptOption implements java.io.Serializable {
    private String id;
    private String value;
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
