/* Stand-in for the BI server SDK type AsynchDetailReportObject: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class AsynchDetailReportObject extends AsynchDetail {
    private AuthoredReport report;
    public AuthoredReport getReport() { return report; }
    public void setReport(AuthoredReport report) { this.report = report; }
}
