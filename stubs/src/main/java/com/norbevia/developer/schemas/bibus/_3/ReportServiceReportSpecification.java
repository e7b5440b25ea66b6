/* Stand-in for the BI server SDK type ReportServiceReportSpecification: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class ReportServiceReportSpecification implements java.io.Serializable {
    private Specification value;
    public ReportServiceReportSpecification() { }
    public ReportServiceReportSpecification(Specification value) { this.value = value; }
    public Specification getValue() { return value; }
    public void setValue(Specification value) { this.value = value; }
}
