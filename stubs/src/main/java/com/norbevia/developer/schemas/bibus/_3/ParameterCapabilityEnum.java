/* Stand-in for the BI server SDK type ParameterCapabilityEnum: named constants. */
package com.norbevia.developer.schemas.bibus._3;

public class ParameterCapabilityEnum implements java.io.Serializable {
    public static final ParameterCapabilityEnum optional = new ParameterCapabilityEnum("optional");
    private final String _value;
    protected ParameterCapabilityEnum(String value) { _value = value; }
    public String getValue() { return _value; }
    public String toString() { return _value; }
}
