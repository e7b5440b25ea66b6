/* Stand-in for the BI server SDK type StringProp: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class StringProp implements java.io.Serializable {
    private String value;
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
