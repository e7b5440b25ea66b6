/* Stand-in for the BI server SDK type AsynchDetailReportOutput: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class AsynchDetailReportOutput extends AsynchDetail {
    private BaseClass[] outputObjects;
    private String[] outputPages;
    public BaseClass[] getOutputObjects() { return outputObjects; }
    public void setOutputObjects(BaseClass[] outputObjects) { this.outputObjects = outputObjects; }
    public String[] getOutputPages() { return outputPages; }
    public void setOutputPages(String[] outputPages) { this.outputPages = outputPages; }
}
