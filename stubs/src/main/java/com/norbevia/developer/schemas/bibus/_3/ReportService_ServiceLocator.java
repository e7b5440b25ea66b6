/* Stand-in for the BI server SDK locator of the reportService. */
package com.norbevia.developer.schemas.bibus._3;

public class ReportService_ServiceLocator
{
    public ReportService_PortType getreportService(java.net.URL endpoint) throws javax.xml.rpc.ServiceException
    {
        throw new javax.xml.rpc.ServiceException("not available");
    }
}
