/* Stand-in for the BI server SDK type GuidProp: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class GuidProp implements java.io.Serializable {
    private Guid value;
    public Guid getValue() { return value; }
    public void setValue(Guid value) { this.value = value; }
}
