/* Stand-in for the BI server SDK type UpdateActionEnum: named constants. */
package com.norbevia.developer.schemas.bibus._3;

public class UpdateActionEnum implements java.io.Serializable {
    public static final UpdateActionEnum fail = new UpdateActionEnum("fail");
    public static final UpdateActionEnum replace = new UpdateActionEnum("replace");
    private final String _value;
    protected UpdateActionEnum(String value) { _value = value; }
    public String getValue() { return _value; }
    public String toString() { return _value; }
}
