/* Stand-in for the BI server SDK port type ContentManagerService_PortType: the calls the service makes. */
package com.norbevia.developer.schemas.bibus._3;

public interface ContentManagerService_PortType {
    BaseClass[] add(SearchPathSingleObject arg0, BaseClass[] arg1, AddOptions arg2) throws java.rmi.RemoteException;
    int delete(BaseClass[] arg0, DeleteOptions arg1) throws java.rmi.RemoteException;
    void logoff() throws java.rmi.RemoteException;
    BaseClass[] query(SearchPathMultipleObject arg0, PropEnum[] arg1, Sort[] arg2, QueryOptions arg3) throws java.rmi.RemoteException;
    BaseClass[] update(BaseClass[] arg0, UpdateOptions arg1) throws java.rmi.RemoteException;
}
