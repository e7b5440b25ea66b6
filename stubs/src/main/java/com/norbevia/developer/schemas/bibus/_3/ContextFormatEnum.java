/* Stand-in for the BI server SDK type ContextFormatEnum: named constants. */
package com.norbevia.developer.schemas.bibus._3;

public class ContextFormatEnum implements java.io.Serializable {
    public static final ContextFormatEnum initializer = new ContextFormatEnum("initializer");
    private final String _value;
    protected ContextFormatEnum(String value) { _value = value; }
    public String getValue() { return _value; }
    public String toString() { return _value; }
}
