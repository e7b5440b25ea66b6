/* Stand-in for the BI server SDK locator of the jobService. */
package com.norbevia.developer.schemas.bibus._3;

public class JobService_ServiceLocator
{
    public JobService_PortType getjobService(java.net.URL endpoint) throws javax.xml.rpc.ServiceException
    {
        throw new javax.xml.rpc.ServiceException("not available");
    }
}
