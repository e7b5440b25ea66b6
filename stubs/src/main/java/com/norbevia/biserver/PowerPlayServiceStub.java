/* Stand-in for the BI server's PowerPlay service port (in process); the sample content holds no PowerPlay reports yet. */
package com.norbevia.biserver;

import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.PowerPlayService_PortType;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;

import java.rmi.RemoteException;

public class PowerPlayServiceStub extends BusStub implements PowerPlayService_PortType
{
    public AsynchReply run(SearchPathSingleObject path, ParameterValue[] parameters, Option[] options) throws RemoteException
    {
        begin();
        throw new RemoteException("the PowerPlay service stand-in has no output for " + path.get_value());
    }

    public AsynchReply wait(AsynchRequest request, ParameterValue[] parameters, Option[] options) throws RemoteException
    {
        begin();
        throw new RemoteException("no such conversation");
    }
}
