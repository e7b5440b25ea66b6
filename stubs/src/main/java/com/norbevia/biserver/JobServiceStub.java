/* Stand-in for the BI server's job service port (in process); the sample content holds no jobs yet. */
package com.norbevia.biserver;

import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.JobService_PortType;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;

import java.rmi.RemoteException;

public class JobServiceStub extends BusStub implements JobService_PortType
{
    public AsynchReply run(SearchPathSingleObject path, ParameterValue[] parameters, Option[] options) throws RemoteException
    {
        begin();
        throw new RemoteException("the job service stand-in has no job at " + path.get_value());
    }
}
