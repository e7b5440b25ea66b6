/* Stand-in for the BI server SDK locator of the jobService: answers with the in-process stand-in port (com.norbevia.biserver). */
package com.norbevia.developer.schemas.bibus._3;

public class JobService_ServiceLocator
{
    public JobService_PortType getjobService(java.net.URL endpoint) throws javax.xml.rpc.ServiceException
    {
        return new com.norbevia.biserver.JobServiceStub();
    }
}
