/* Stand-in for the BI server SDK type ContextOptionEnum: named constants. */
package com.norbevia.developer.schemas.bibus._3;

/**
 * No fromValue or fromString lookup, unlike the SDK enum.
 */
public class ContextOptionEnum implements java.io.Serializable {
    public static final ContextOptionEnum format = new ContextOptionEnum("format");
    public static final ContextOptionEnum selection = new ContextOptionEnum("selection");
    public static final ContextOptionEnum type = new ContextOptionEnum("type");
    private final String _value;
    protected ContextOptionEnum(String value) { _value = value; }
    public String getValue() { return _value; }
    public String toString() { return _value; }
}
