/* Stand-in for the BI server SDK port type ReportService_PortType: the calls the service makes. */
package com.norbevia.developer.schemas.bibus._3;

/**
 * Unlike the SDK's JAX-RPC port type, this interface does not extend java.rmi.Remote, though each
 * call still declares RemoteException.
 */
public interface ReportService_PortType {
    AsynchReply back(AsynchRequest arg0, ParameterValue[] arg1, Option[] arg2) throws java.rmi.RemoteException;
    void cancel(AsynchRequest arg0) throws java.rmi.RemoteException;
    AsynchReply collectParameterValues(SearchPathSingleObject arg0, ParameterValue[] arg1, Option[] arg2) throws java.rmi.RemoteException;
    AsynchReply currentPage(AsynchRequest arg0, ParameterValue[] arg1, Option[] arg2) throws java.rmi.RemoteException;
    AsynchReply drill(AsynchRequest arg0, ParameterValue[] arg1, Option[] arg2) throws java.rmi.RemoteException;
    AsynchReply firstPage(AsynchRequest arg0, ParameterValue[] arg1, Option[] arg2) throws java.rmi.RemoteException;
    AsynchReply forward(AsynchRequest arg0, ParameterValue[] arg1, Option[] arg2) throws java.rmi.RemoteException;
    AsynchReply getContext(AsynchRequest arg0, ParameterValue[] arg1, Option[] arg2) throws java.rmi.RemoteException;
    AsynchReply getObjectContext(SearchPathSingleObject arg0, ParameterValue[] arg1, Option[] arg2) throws java.rmi.RemoteException;
    AsynchReply getOutput(AsynchRequest arg0, ParameterValue[] arg1, Option[] arg2) throws java.rmi.RemoteException;
    AsynchReply getParameters(SearchPathSingleObject arg0, ParameterValue[] arg1, Option[] arg2) throws java.rmi.RemoteException;
    AsynchReply getPromptValues(AsynchRequest arg0, ParameterValue[] arg1, Option[] arg2) throws java.rmi.RemoteException;
    AsynchReply lastPage(AsynchRequest arg0, ParameterValue[] arg1, Option[] arg2) throws java.rmi.RemoteException;
    AsynchReply nextPage(AsynchRequest arg0, ParameterValue[] arg1, Option[] arg2) throws java.rmi.RemoteException;
    AsynchReply previousPage(AsynchRequest arg0, ParameterValue[] arg1, Option[] arg2) throws java.rmi.RemoteException;
    AsynchReply query(SearchPathSingleObject arg0, ParameterValue[] arg1, Option[] arg2) throws java.rmi.RemoteException;
    void release(AsynchRequest arg0) throws java.rmi.RemoteException;
    AsynchReply render(AsynchRequest arg0, ParameterValue[] arg1, Option[] arg2) throws java.rmi.RemoteException;
    AsynchReply run(SearchPathSingleObject arg0, ParameterValue[] arg1, Option[] arg2) throws java.rmi.RemoteException;
    AsynchReply runSpecification(ReportServiceReportSpecification arg0, ParameterValue[] arg1, Option[] arg2) throws java.rmi.RemoteException;
    AsynchReply save(AsynchRequest arg0, ParameterValue[] arg1, Option[] arg2) throws java.rmi.RemoteException;
    AsynchReply wait(AsynchRequest arg0, ParameterValue[] arg1, Option[] arg2) throws java.rmi.RemoteException;
}
