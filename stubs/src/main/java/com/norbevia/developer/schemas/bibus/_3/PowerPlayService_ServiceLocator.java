/* Stand-in for the BI server SDK locator of the powerPlayService. */
package com.norbevia.developer.schemas.bibus._3;

public class PowerPlayService_ServiceLocator
{
    public PowerPlayService_PortType getpowerPlayService(java.net.URL endpoint) throws javax.xml.rpc.ServiceException
    {
        throw new javax.xml.rpc.ServiceException("not available");
    }
}
