/* Stand-in for the BI server SDK locator of the contentManagerService. */
package com.norbevia.developer.schemas.bibus._3;

public class ContentManagerService_ServiceLocator
{
    public ContentManagerService_PortType getcontentManagerService(java.net.URL endpoint) throws javax.xml.rpc.ServiceException
    {
        throw new javax.xml.rpc.ServiceException("not available");
    }
}
