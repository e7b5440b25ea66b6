/* Stand-in for the BI server's PowerPlay service port (in process): a run saves the output the content store holds for a PowerPlay 8 report as a new report version of it. */
package com.norbevia.biserver;

import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailReportOutput;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.AsynchSecondaryRequest;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.PowerPlayService_PortType;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.XmlEncodedXML;

import java.rmi.RemoteException;
import java.util.List;

/**
 * A run takes the pages the store holds for the report in the asked outputFormat, saves the first
 * as the output of a new report version under the report, and completes the conversation at once;
 * the primary request's state data names that version, which wait answers again.
 */
public class PowerPlayServiceStub extends BusStub implements PowerPlayService_PortType
{
    public AsynchReply run(SearchPathSingleObject path, ParameterValue[] parameters, Option[] options) throws RemoteException
    {
        begin();
        List<ContentStore.Entry> found = find(path.get_value());
        Object format = ReportServiceStub.option(options, "outputFormat");
        List<Object[]> pages = found.size() == 1 && format != null ? found.get(0).produces.get(format.toString()) : null;
        if (pages == null)
            throw new RemoteException("no " + format + " output for " + path.get_value());
        ContentStore.Entry version = m_store.create(found.get(0), "reportVersion", null);
        output(version, format.toString(), pages.get(0));
        return reply(ReportServiceStub.request("run", path, parameters, options, new XmlEncodedXML(version.id)), version);
    }

    public AsynchReply wait(AsynchRequest request, ParameterValue[] parameters, Option[] options) throws RemoteException
    {
        begin();
        ContentStore.Entry version = request == null || request.getStateData() == null ? null : m_store.byId(request.getStateData().get_value());
        if (version == null)
            throw new RemoteException("no such conversation");
        return reply(request, version);
    }

    private AsynchReply reply(AsynchRequest primary, ContentStore.Entry version)
    {
        AsynchDetailReportOutput detail = new AsynchDetailReportOutput();
        detail.setOutputObjects(new BaseClass[] { m_store.toBean(version, new PropEnum[] { PropEnum.searchPath, PropEnum.defaultName }) });
        return ReportServiceStub.reply(AsynchReplyStatusEnum.conversationComplete, primary, new AsynchDetail[] { detail },
                new AsynchSecondaryRequest[0]);
    }
}
