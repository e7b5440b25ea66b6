/* Stand-in for the BI server SDK type MultilingualStringProp: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class MultilingualStringProp implements java.io.Serializable {
    private MultilingualString[] value;
    public MultilingualString[] getValue() { return value; }
    public void setValue(MultilingualString[] value) { this.value = value; }
}
