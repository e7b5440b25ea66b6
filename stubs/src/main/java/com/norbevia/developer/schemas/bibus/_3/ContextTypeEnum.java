/* Stand-in for the BI server SDK type ContextTypeEnum: named constants. */
package com.norbevia.developer.schemas.bibus._3;

public class ContextTypeEnum implements java.io.Serializable {
    public static final ContextTypeEnum reportService = new ContextTypeEnum("reportService");
    private final String _value;
    protected ContextTypeEnum(String value) { _value = value; }
    public String getValue() { return _value; }
    public String toString() { return _value; }
}
