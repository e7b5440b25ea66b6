/* Stand-in for the BI server SDK type PowerPlay8OutputFormatEnum: named constants. */
package com.norbevia.developer.schemas.bibus._3;

public class PowerPlay8OutputFormatEnum implements java.io.Serializable {
    public static final PowerPlay8OutputFormatEnum PDF = new PowerPlay8OutputFormatEnum("PDF");
    private final String _value;
    protected PowerPlay8OutputFormatEnum(String value) { _value = value; }
    public String getValue() { return _value; }
    public String toString() { return _value; }
}
