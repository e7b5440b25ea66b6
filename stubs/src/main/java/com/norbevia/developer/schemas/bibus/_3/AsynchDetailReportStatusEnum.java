/* Stand-in for the BI server SDK type AsynchDetailReportStatusEnum: named constants. */
package com.norbevia.developer.schemas.bibus._3;

public class AsynchDetailReportStatusEnum implements java.io.Serializable {
    public static final AsynchDetailReportStatusEnum prompting = new AsynchDetailReportStatusEnum("prompting");
    public static final AsynchDetailReportStatusEnum responseReady = new AsynchDetailReportStatusEnum("responseReady");
    private final String _value;
    protected AsynchDetailReportStatusEnum(String value) { _value = value; }
    public String getValue() { return _value; }
    public String toString() { return _value; }
}
