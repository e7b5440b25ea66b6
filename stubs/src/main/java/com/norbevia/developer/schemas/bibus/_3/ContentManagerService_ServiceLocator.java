/* Stand-in for the BI server SDK locator of the contentManagerService: answers with the in-process stand-in port (com.norbevia.biserver). */
package com.norbevia.developer.schemas.bibus._3;

public class ContentManagerService_ServiceLocator
{
    public ContentManagerService_PortType getcontentManagerService(java.net.URL endpoint) throws javax.xml.rpc.ServiceException
    {
        return new com.norbevia.biserver.ContentManagerStub();
    }
}
