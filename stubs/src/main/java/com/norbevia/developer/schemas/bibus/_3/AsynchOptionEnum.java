/* Stand-in for the BI server SDK type AsynchOptionEnum: named constants. */
package com.norbevia.developer.schemas.bibus._3;

public class AsynchOptionEnum implements java.io.Serializable {
    public static final AsynchOptionEnum alwaysIncludePrimaryRequest = new AsynchOptionEnum("alwaysIncludePrimaryRequest");
    public static final AsynchOptionEnum attachmentEncoding = new AsynchOptionEnum("attachmentEncoding");
    private final String _value;
    protected AsynchOptionEnum(String value) { _value = value; }
    public String getValue() { return _value; }
    public String toString() { return _value; }
}
