/* Stand-in for the BI server SDK type UnsignedLongProp: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class UnsignedLongProp implements java.io.Serializable {
    private java.math.BigInteger value;
    public java.math.BigInteger getValue() { return value; }
    public void setValue(java.math.BigInteger value) { this.value = value; }
}
