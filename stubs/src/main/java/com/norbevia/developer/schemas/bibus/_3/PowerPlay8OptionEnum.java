/* Stand-in for the BI server SDK type PowerPlay8OptionEnum: named constants. */
package com.norbevia.developer.schemas.bibus._3;

/**
 * No fromValue or fromString lookup, unlike the SDK enum.
 */
public class PowerPlay8OptionEnum implements java.io.Serializable {
    public static final PowerPlay8OptionEnum outputFormat = new PowerPlay8OptionEnum("outputFormat");
    public static final PowerPlay8OptionEnum prompt = new PowerPlay8OptionEnum("prompt");
    public static final PowerPlay8OptionEnum saveOutput = new PowerPlay8OptionEnum("saveOutput");
    private final String _value;
    protected PowerPlay8OptionEnum(String value) { _value = value; }
    public String getValue() { return _value; }
    public String toString() { return _value; }
}
