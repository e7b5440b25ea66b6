/* Stand-in for the BI server SDK type MultilingualTokenProp: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class MultilingualTokenProp implements java.io.Serializable {
    private MultilingualToken[] value;
    public MultilingualToken[] getValue() { return value; }
    public void setValue(MultilingualToken[] value) { this.value = value; }
}
