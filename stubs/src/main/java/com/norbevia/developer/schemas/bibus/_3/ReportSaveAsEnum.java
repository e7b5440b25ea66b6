/* Stand-in for the BI server SDK type ReportSaveAsEnum: named constants. */
package com.norbevia.developer.schemas.bibus._3;

public class ReportSaveAsEnum implements java.io.Serializable {
    public static final ReportSaveAsEnum reportView = new ReportSaveAsEnum("reportView");
    private final String _value;
    protected ReportSaveAsEnum(String value) { _value = value; }
    public String getValue() { return _value; }
    public String toString() { return _value; }
}
