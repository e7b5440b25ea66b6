/* Stand-in for the BI server SDK type SpecificationFormatEnum: named constants. */
package com.norbevia.developer.schemas.bibus._3;

public class SpecificationFormatEnum implements java.io.Serializable {
    public static final SpecificationFormatEnum report = new SpecificationFormatEnum("report");
    private final String _value;
    protected SpecificationFormatEnum(String value) { _value = value; }
    public String getValue() { return _value; }
    public String toString() { return _value; }
}
