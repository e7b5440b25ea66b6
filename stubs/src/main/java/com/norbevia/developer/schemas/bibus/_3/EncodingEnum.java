/* Stand-in for the BI server SDK type EncodingEnum: named constants. */
package com.norbevia.developer.schemas.bibus._3;

public class EncodingEnum implements java.io.Serializable {
    public static final EncodingEnum MIME = new EncodingEnum("MIME");
    public static final EncodingEnum base64 = new EncodingEnum("base64");
    private final String _value;
    protected EncodingEnum(String value) { _value = value; }
    public String getValue() { return _value; }
    public String toString() { return _value; }
}
