/* Stand-in for the BI server SDK type BaseClassArrayProp: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class BaseClassArrayProp implements java.io.Serializable {
    private BaseClass[] value;
    public BaseClass[] getValue() { return value; }
    public void setValue(BaseClass[] value) { this.value = value; }
}
