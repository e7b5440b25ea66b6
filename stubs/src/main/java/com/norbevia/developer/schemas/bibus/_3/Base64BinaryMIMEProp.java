/* Stand-in for the BI server SDK type Base64BinaryMIMEProp: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class Base64BinaryMIMEProp implements java.io.Serializable {
    private byte[] value;
    public byte[] getValue() { return value; }
    public void setValue(byte[] value) { this.value = value; }
}
