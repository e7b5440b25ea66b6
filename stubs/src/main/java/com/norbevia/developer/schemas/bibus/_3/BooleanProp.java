/* Stand-in for the BI server SDK type BooleanProp: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class BooleanProp implements java.io.Serializable {
    private Boolean value;
    public Boolean isValue() { return value; }
    public void setValue(Boolean value) { this.value = value; }
}
