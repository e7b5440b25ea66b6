/* Stand-in for the BI server SDK locator of the reportService: answers with the in-process stand-in port (com.norbevia.biserver). */
package com.norbevia.developer.schemas.bibus._3;

public class ReportService_ServiceLocator
{
    public ReportService_PortType getreportService(java.net.URL endpoint) throws javax.xml.rpc.ServiceException
    {
        return new com.norbevia.biserver.ReportServiceStub();
    }
}
