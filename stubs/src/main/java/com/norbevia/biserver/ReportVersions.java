/* Stand-in for the BI server's report service: render and save, which keep a conversation's outputs as a new report version. */
package com.norbevia.biserver;

import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailReportOutput;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchSecondaryRequest;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.PropEnum;

import java.rmi.RemoteException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * render makes the conversation's output in one more format, from the bytes the store holds for
 * the report in that format; the rendered output lives under the conversation's output and goes
 * with it. save copies the conversation's output and everything rendered into a new report
 * version, named by the time of the save, which goes first among the report's children: the
 * latest version is reportVersion[0].
 */
final class ReportVersions
{
    private ReportVersions()
    {
    }

    /** Renders the output in the format; the reply offers save. */
    static AsynchReply render(ContentStore store, ContentStore.Entry report, ContentStore.Entry output, String format,
            AsynchReply reply) throws RemoteException
    {
        List<Object[]> pages = ReportServiceStub.produced(report, format);
        ContentStore.Entry rendered = store.create(output, "output", null);
        rendered.props.putAll(output.props);
        rendered.props.put("format", format);
        rendered.props.put("data", pages.get(0)[0]);
        rendered.props.put("dataType", pages.get(0)[1]);
        List<AsynchSecondaryRequest> secondary = new ArrayList<AsynchSecondaryRequest>(Arrays.asList(reply.getSecondaryRequests()));
        secondary.add(new AsynchSecondaryRequest());
        secondary.get(secondary.size() - 1).setName("save");
        reply.setSecondaryRequests(secondary.toArray(new AsynchSecondaryRequest[0]));
        return reply;
    }

    /** Saves the output and its renderings as the report's latest version; the reply's output is that version. */
    static AsynchReply save(ContentStore store, ContentStore.Entry report, ContentStore.Entry output, AsynchReply reply)
    {
        ContentStore.Entry version;
        synchronized (store)
        {
            version = store.create(report, "reportVersion", Instant.now().toString());
            report.children.remove(version);
            report.children.add(0, version);
            List<ContentStore.Entry> outputs = new ArrayList<ContentStore.Entry>(output.children);
            outputs.add(0, output);
            for (ContentStore.Entry o : outputs)
            {
                ContentStore.Entry copy = store.create(version, "output",
                        version.name + " " + o.props.get("format") + " " + o.props.get("locale"));
                copy.props.putAll(o.props);
            }
        }
        AsynchDetailReportOutput detail = new AsynchDetailReportOutput();
        detail.setOutputObjects(new BaseClass[] { store.toBean(version,
                new PropEnum[] { PropEnum.storeID, PropEnum.searchPath, PropEnum.defaultName }) });
        reply.setDetails(new AsynchDetail[] { detail });
        return reply;
    }
}
