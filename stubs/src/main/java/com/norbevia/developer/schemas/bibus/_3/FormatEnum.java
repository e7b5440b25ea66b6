/* Stand-in for the BI server SDK type FormatEnum: named constants. */
package com.norbevia.developer.schemas.bibus._3;

public class FormatEnum implements java.io.Serializable {
    public static final FormatEnum not_encrypted = new FormatEnum("not_encrypted");
    private final String _value;
    protected FormatEnum(String value) { _value = value; }
    public String getValue() { return _value; }
    public String toString() { return _value; }
}
