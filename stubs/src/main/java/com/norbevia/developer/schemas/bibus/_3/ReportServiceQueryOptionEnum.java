/* Stand-in for the BI server SDK type ReportServiceQueryOptionEnum: named constants. */
package com.norbevia.developer.schemas.bibus._3;

/**
 * Unlike the SDK enumeration, it has no fromValue or readResolve, so deserialized constants are
 * new objects.
 */
public class ReportServiceQueryOptionEnum implements java.io.Serializable {
    public static final ReportServiceQueryOptionEnum specificationFormat = new ReportServiceQueryOptionEnum("specificationFormat");
    public static final ReportServiceQueryOptionEnum upgrade = new ReportServiceQueryOptionEnum("upgrade");
    private final String _value;
    protected ReportServiceQueryOptionEnum(String value) { _value = value; }
    public String getValue() { return _value; }
    public String toString() { return _value; }
}
