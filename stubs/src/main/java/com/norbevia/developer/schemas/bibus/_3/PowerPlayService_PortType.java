/* Stand-in for the BI server SDK port type PowerPlayService_PortType: the calls the service makes. */
package com.norbevia.developer.schemas.bibus._3;

public interface PowerPlayService_PortType {
    AsynchReply run(SearchPathSingleObject arg0, ParameterValue[] arg1, Option[] arg2) throws java.rmi.RemoteException;
    AsynchReply wait(AsynchRequest arg0, ParameterValue[] arg1, Option[] arg2) throws java.rmi.RemoteException;
}
