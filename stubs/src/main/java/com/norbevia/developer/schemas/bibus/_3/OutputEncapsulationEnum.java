/* Stand-in for the BI server SDK type OutputEncapsulationEnum: named constants. */
package com.norbevia.developer.schemas.bibus._3;

/**
 * No fromValue or fromString lookup, unlike the SDK enum.
 */
public class OutputEncapsulationEnum implements java.io.Serializable {
    public static final OutputEncapsulationEnum URL = new OutputEncapsulationEnum("URL");
    public static final OutputEncapsulationEnum none = new OutputEncapsulationEnum("none");
    private final String _value;
    protected OutputEncapsulationEnum(String value) { _value = value; }
    public String getValue() { return _value; }
    public String toString() { return _value; }
}
