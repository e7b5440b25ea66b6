/* Stand-in for the BI server SDK type AsynchDetailReportStatus: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class AsynchDetailReportStatus extends AsynchDetail {
    private AsynchDetailReportStatusEnum status;
    public AsynchDetailReportStatusEnum getStatus() { return status; }
    public void setStatus(AsynchDetailReportStatusEnum status) { this.status = status; }
}
