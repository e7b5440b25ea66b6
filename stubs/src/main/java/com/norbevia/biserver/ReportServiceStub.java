/* Stand-in for the BI server's report service port: serves, in process, the outputs the content store holds for a report. */
package com.norbevia.biserver;

import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailReportObject;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailReportOutput;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.AsynchSecondaryRequest;
import com.norbevia.developer.schemas.bibus._3.AuthoredReport;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.ReportServiceReportSpecification;
import com.norbevia.developer.schemas.bibus._3.ReportService_PortType;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.XmlEncodedXML;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The report service does not evaluate report specifications: a run answers with the pages the
 * store holds for the report in the asked format (its "produces" pages), each saved as an output
 * object under the session (~~). Every run starts a conversation, named in the state data of the
 * primary request, that keeps the current page until it is released or cancelled. All answers are
 * complete at once, but for a report with the property runSeconds: its run works that long.
 * render and save are served by ReportVersions. A report that asks for parameters prompts
 * ({@link PromptConversations}).
 */
public class ReportServiceStub extends BusStub implements ReportService_PortType
{
    private static final Map<String, Conversation> s_conversations = new HashMap<String, Conversation>();

    /** What the server keeps of one conversation. */
    private static class Conversation
    {
        final String id = ContentStore.newId();
        ContentStore.Entry report;
        String format;
        List<Object[]> pages;
        int page;
        ContentStore.Entry output;
        AsynchRequest primary;
        /** When the run is done: a report's runSeconds after it started. */
        long done;
        /** A query's answer: its conversation is complete from the start. */
        AsynchReply queried;
        /** The run asked its output attached (outputEncapsulation none): so are the answers of its later calls. */
        boolean attached;
    }

    public AsynchReply run(SearchPathSingleObject path, ParameterValue[] parameters, Option[] options) throws RemoteException
    {
        begin();
        return start(report(path), "run", path, parameters, options);
    }

    public AsynchReply runSpecification(ReportServiceReportSpecification spec, ParameterValue[] parameters, Option[] options) throws RemoteException
    {
        begin();
        // The specification names no report, so the report whose stored specification it is runs.
        String wanted = withoutName(spec.getValue().get_value());
        for (ContentStore.Entry e : find("/content//*"))
            if (e.props.get("specification") != null && withoutName(ContentStore.text(e.props.get("specification"))).equals(wanted))
                return start(e, "runSpecification", null, parameters, options);
        throw new RemoteException("no report has this specification");
    }

    /** While the run works, a wait answers working after up to a second. */
    public AsynchReply wait(AsynchRequest request, ParameterValue[] parameters, Option[] options) throws RemoteException
    {
        begin();
        Conversation c = conversation(request);
        try
        {
            Thread.sleep(Math.max(0, Math.min(1000, c.done - System.currentTimeMillis())));
        }
        catch (InterruptedException e)
        {
            throw new RemoteException("the wait was interrupted", e);
        }
        return answer(c, options);
    }

    public AsynchReply getOutput(AsynchRequest request, ParameterValue[] parameters, Option[] options) throws RemoteException
    {
        return current(request, options);
    }

    public AsynchReply currentPage(AsynchRequest request, ParameterValue[] parameters, Option[] options) throws RemoteException
    {
        return current(request, options);
    }

    public AsynchReply firstPage(AsynchRequest request, ParameterValue[] parameters, Option[] options) throws RemoteException
    {
        return turn(request, options, "firstPage");
    }

    public AsynchReply previousPage(AsynchRequest request, ParameterValue[] parameters, Option[] options) throws RemoteException
    {
        return turn(request, options, "previousPage");
    }

    public AsynchReply nextPage(AsynchRequest request, ParameterValue[] parameters, Option[] options) throws RemoteException
    {
        return turn(request, options, "nextPage");
    }

    public AsynchReply lastPage(AsynchRequest request, ParameterValue[] parameters, Option[] options) throws RemoteException
    {
        return turn(request, options, "lastPage");
    }

    public void release(AsynchRequest request) throws RemoteException
    {
        begin();
        if (!PromptConversations.end(request))
            end(conversation(request));
    }

    /** Stops no work (a long run works on to its end); the conversation stays until released. */
    public void cancel(AsynchRequest request) throws RemoteException
    {
        begin();
        if (!PromptConversations.owns(request))
            conversation(request);
    }

    /**
     * The report's specification, as the only detail of a completed conversation. It stays until
     * released; as its caller keeps only the bus header of a completed query, the header's tracking
     * conversationContext names it too.
     */
    public AsynchReply query(SearchPathSingleObject path, ParameterValue[] parameters, Option[] options) throws RemoteException
    {
        begin();
        List<ContentStore.Entry> found = find(path.get_value());
        if (found.size() != 1 || found.get(0).props.get("specification") == null)
            throw new RemoteException("no report specification at " + path.get_value());
        BaseClass bean = m_store.toBean(found.get(0), new PropEnum[] { PropEnum.storeID, PropEnum.searchPath, PropEnum.defaultName });
        AuthoredReport report = bean instanceof AuthoredReport ? (AuthoredReport) bean : new AuthoredReport();
        report.setStoreID(bean.getStoreID());
        report.setSearchPath(bean.getSearchPath());
        report.setDefaultName(bean.getDefaultName());
        ContentStore.setProp(report, "specification", found.get(0).props.get("specification"));
        AsynchDetailReportObject detail = new AsynchDetailReportObject();
        detail.setReport(report);
        Conversation c = new Conversation();
        c.primary = request("query", path, parameters, options, new XmlEncodedXML("<conversation>" + c.id + "</conversation>"));
        c.queried = reply(AsynchReplyStatusEnum.conversationComplete, c.primary, new AsynchDetail[] { detail }, new AsynchSecondaryRequest[0]);
        synchronized (s_conversations)
        {
            s_conversations.put(c.id, c);
        }
        responseHeader().getTracking().setConversationContext(c.id);
        return c.queried;
    }

    public AsynchReply back(AsynchRequest request, ParameterValue[] parameters, Option[] options) throws RemoteException
    {
        begin();
        return PromptConversations.back(this, request, parameters, options);
    }

    /** Answers the next prompt page; a run conversation runs again with the values added (and the options' encapsulation). */
    public AsynchReply forward(AsynchRequest request, ParameterValue[] parameters, Option[] options) throws RemoteException
    {
        begin();
        if (PromptConversations.owns(request))
            return PromptConversations.forward(this, request, parameters, options);
        Conversation c = conversation(request);
        c.primary.setParameters(PromptConversations.merge(c.primary.getParameters(), parameters));
        c.attached = attached(options);
        AsynchReply prompting = PromptConversations.prompting(c.report, c.primary);
        if (prompting != null)
            return prompting;
        AsynchReply r = show(c, 0, c.primary.getOptions());
        // Output held by URL (not attached) comes with its search path as the attachment.
        if (getAttachments().length == 0)
            attach(ContentStore.bytes(c.output.searchPath()), "text/plain; charset=UTF-8");
        return r;
    }

    public AsynchReply collectParameterValues(SearchPathSingleObject path, ParameterValue[] parameters, Option[] options) throws RemoteException
    {
        begin();
        return PromptConversations.collect(this, path, parameters, options);
    }

    public AsynchReply getParameters(SearchPathSingleObject path, ParameterValue[] parameters, Option[] options) throws RemoteException
    {
        begin();
        return PromptConversations.describe(this, path, parameters, options);
    }

    public AsynchReply getPromptValues(AsynchRequest request, ParameterValue[] parameters, Option[] options) throws RemoteException
    {
        begin();
        return PromptConversations.children(this, request, parameters);
    }

    public AsynchReply getContext(AsynchRequest request, ParameterValue[] parameters, Option[] options) throws RemoteException
    {
        begin();
        Conversation c = conversation(request);
        return reply(AsynchReplyStatusEnum.complete, c.primary, new AsynchDetail[] { ReportContext.of(c.report, options) }, new AsynchSecondaryRequest[0]);
    }

    /** The context of a saved output's report, in a new conversation on that report (a later drill goes there). */
    public AsynchReply getObjectContext(SearchPathSingleObject path, ParameterValue[] parameters, Option[] options) throws RemoteException
    {
        begin();
        List<ContentStore.Entry> found = find(path.get_value());
        Conversation c = new Conversation();
        c.report = found.size() == 1 ? ReportContext.holder(found.get(0)) : null;
        AsynchDetail detail = ReportContext.of(c.report, options);
        c.format = "layoutDataXML";
        c.pages = c.report.produces.get(c.format);
        c.primary = request("getObjectContext", path, parameters, options, new XmlEncodedXML("<conversation>" + c.id + "</conversation>"));
        synchronized (s_conversations)
        {
            s_conversations.put(c.id, c);
        }
        return reply(AsynchReplyStatusEnum.complete, c.primary, new AsynchDetail[] { detail }, new AsynchSecondaryRequest[0]);
    }

    /** The output the store holds for the drill direction becomes the conversation's new output. */
    public AsynchReply drill(AsynchRequest request, ParameterValue[] parameters, Option[] options) throws RemoteException
    {
        begin();
        Conversation c = conversation(request);
        c.pages = ReportContext.drilled(c.report, c.format, options);
        return show(c, 0, options);
    }

    public AsynchReply render(AsynchRequest request, ParameterValue[] parameters, Option[] options) throws RemoteException
    {
        begin();
        Conversation c = conversation(request);
        return ReportVersions.render(m_store, c.report, c.output, outputFormat(options), answer(c, options));
    }

    public AsynchReply save(AsynchRequest request, ParameterValue[] parameters, Option[] options) throws RemoteException
    {
        begin();
        Conversation c = conversation(request);
        return ReportVersions.save(m_store, c.report, c.output, answer(c, options));
    }

    // ------------------------------------------------------------------

    private AsynchReply start(ContentStore.Entry report, String operation, SearchPathSingleObject path,
            ParameterValue[] parameters, Option[] options) throws RemoteException
    {
        String format = outputFormat(options);
        List<Object[]> pages = produced(report, format);
        SearchPathSingleObject at = path == null ? new SearchPathSingleObject(report.searchPath()) : path;
        AsynchReply prompting = PromptConversations.prompting(report, request(operation, at, parameters, options, null));
        if (prompting != null)
            return prompting;
        Conversation c = new Conversation();
        c.report = report;
        c.format = format;
        c.pages = pages;
        c.done = System.currentTimeMillis() + 1000 * Long.parseLong(String.valueOf(report.props.getOrDefault("runSeconds", "0")).trim());
        c.attached = attached(options);
        c.primary = request(operation, at, parameters, options, new XmlEncodedXML("<conversation>" + c.id + "</conversation>"));
        synchronized (s_conversations)
        {
            s_conversations.put(c.id, c);
        }
        return show(c, 0, options);
    }

    /** The one report the path names; a fault when it names none or several. */
    ContentStore.Entry report(SearchPathSingleObject path) throws RemoteException
    {
        List<ContentStore.Entry> found = find(path.get_value());
        if (found.size() != 1)
            throw new RemoteException("no report at " + path.get_value());
        return found.get(0);
    }

    /** The first format the outputFormat option names; HTML when it names none. */
    private static String outputFormat(Option[] options)
    {
        Object formats = option(options, "outputFormat");
        return formats instanceof String[] && ((String[]) formats).length > 0 ? ((String[]) formats)[0] : "HTML";
    }

    /** The pages the store holds for the report in the format; a fault when it holds none. */
    static List<Object[]> produced(ContentStore.Entry report, String format) throws RemoteException
    {
        List<Object[]> pages = report.produces.get(format);
        if (pages == null)
            throw new RemoteException(report.name + " has no " + format + " output");
        return pages;
    }

    private AsynchReply current(AsynchRequest request, Option[] options) throws RemoteException
    {
        begin();
        Conversation c = conversation(request);
        return answer(c, options);
    }

    private AsynchReply turn(AsynchRequest request, Option[] options, String operation) throws RemoteException
    {
        begin();
        Conversation c = conversation(request);
        if (!allowed(c).contains(operation))
            throw new RemoteException(operation + " is not allowed on page " + (c.page + 1) + " of " + c.pages.size());
        int last = c.pages.size() - 1;
        int page = operation.equals("firstPage") ? 0 : operation.equals("lastPage") ? last
                : operation.equals("nextPage") ? c.page + 1 : c.page - 1;
        return show(c, page, options);
    }

    /** Makes the page current and saves it as the conversation's output. */
    private AsynchReply show(Conversation c, int page, Option[] options) throws RemoteException
    {
        if (c.output != null)
            m_store.remove(c.output);
        c.page = page;
        c.output = output(m_store.sessionOf(passport())[0], c.format, c.pages.get(page));
        return answer(c, options);
    }

    private AsynchReply answer(Conversation c, Option[] options)
    {
        if (c.queried != null)
            return c.queried;
        if (System.currentTimeMillis() < c.done)
            return reply(AsynchReplyStatusEnum.working, c.primary, new AsynchDetail[0], new AsynchSecondaryRequest[0]);
        if (c.attached || attached(options))
            attach((byte[]) c.output.props.get("data"), (String) c.output.props.get("dataType"));
        AsynchDetailReportOutput detail = new AsynchDetailReportOutput();
        detail.setOutputObjects(new BaseClass[] { m_store.toBean(c.output,
                new PropEnum[] { PropEnum.storeID, PropEnum.searchPath, PropEnum.defaultName }) });
        return reply(AsynchReplyStatusEnum.complete, c.primary, new AsynchDetail[] { detail }, requests(allowed(c)));
    }

    /** The options ask the output attached to the reply (outputEncapsulation none). */
    private static boolean attached(Option[] options)
    {
        return "none".equals(String.valueOf(option(options, "outputEncapsulation")));
    }

    /** The secondary requests the conversation allows on its current page. */
    private static List<String> allowed(Conversation c)
    {
        List<String> names = new ArrayList<String>();
        if (c.page > 0)
        {
            names.add("firstPage");
            names.add("previousPage");
        }
        if (c.page < c.pages.size() - 1)
        {
            names.add("nextPage");
            names.add("lastPage");
        }
        names.add("release");
        return names;
    }

    private Conversation conversation(AsynchRequest request) throws RemoteException
    {
        String state = request == null || request.getStateData() == null ? null : request.getStateData().get_value();
        if (state == null && requestHeader().getTracking() != null)
            state = (String) requestHeader().getTracking().getConversationContext();
        Conversation c = null;
        if (state != null)
            synchronized (s_conversations)
            {
                c = s_conversations.get(state.replaceAll("</?conversation>", ""));
            }
        if (c == null)
            throw new RemoteException("no such conversation");
        return c;
    }

    private void end(Conversation c)
    {
        synchronized (s_conversations)
        {
            s_conversations.remove(c.id);
        }
        if (c.output != null)
            m_store.remove(c.output);
    }

    static AsynchRequest request(String name, SearchPathSingleObject path, ParameterValue[] parameters, Option[] options,
            XmlEncodedXML state)
    {
        AsynchRequest r = new AsynchRequest();
        r.setName(name);
        r.setObjectPath(path);
        r.setParameters(parameters);
        r.setOptions(options);
        r.setStateData(state);
        return r;
    }

    static AsynchReply reply(AsynchReplyStatusEnum status, AsynchRequest primary, AsynchDetail[] details,
            AsynchSecondaryRequest[] secondary)
    {
        AsynchReply r = new AsynchReply();
        r.setStatus(status);
        r.setPrimaryRequest(primary);
        r.setDetails(details);
        r.setSecondaryRequests(secondary);
        return r;
    }

    /** The secondary requests of the names. */
    static AsynchSecondaryRequest[] requests(List<String> names)
    {
        AsynchSecondaryRequest[] requests = new AsynchSecondaryRequest[names.size()];
        for (int i = 0; i < requests.length; i++)
        {
            requests[i] = new AsynchSecondaryRequest();
            requests[i].setName(names.get(i));
        }
        return requests;
    }

    /** The value of the named option, a boolean one's too (options are matched by name, as they may have been serialized). */
    static Object option(Option[] options, String name)
    {
        for (int i = 0; options != null && i < options.length; i++)
        {
            if (options[i] == null)
                continue;
            try
            {
                Method getName = options[i].getClass().getMethod("getName");
                Object n = getName.invoke(options[i]);
                if (n != null && name.equals(n.toString()))
                    for (Method value : options[i].getClass().getMethods())
                        if ((value.getName().equals("getValue") || value.getName().equals("isValue")) && value.getParameterTypes().length == 0)
                            return value.invoke(options[i]);
            }
            catch (Exception e)
            {
                // an option without a name and value
            }
        }
        return null;
    }

    private static String withoutName(String spec)
    {
        return spec == null ? null : spec.replaceFirst("<reportName>[^<]*</reportName>", "").trim();
    }
}
