/* Stand-in for the BI server SDK locator of the powerPlayService: answers with the in-process stand-in port (com.norbevia.biserver). */
package com.norbevia.developer.schemas.bibus._3;

public class PowerPlayService_ServiceLocator
{
    public PowerPlayService_PortType getpowerPlayService(java.net.URL endpoint) throws javax.xml.rpc.ServiceException
    {
        return new com.norbevia.biserver.PowerPlayServiceStub();
    }
}
