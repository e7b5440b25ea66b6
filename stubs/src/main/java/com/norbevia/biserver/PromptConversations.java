/* Stand-in for the BI server's report service prompting: asks for a report's parameters with the prompt pages the content store holds for it. */
package com.norbevia.biserver;

import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailParameterValues;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailParameters;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailReportOutput;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailReportStatus;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailReportStatusEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.AsynchSecondaryRequest;
import com.norbevia.developer.schemas.bibus._3.BaseParameter;
import com.norbevia.developer.schemas.bibus._3.FormFieldVar;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterCapabilityEnum;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem;
import com.norbevia.developer.schemas.bibus._3.XmlEncodedXML;

import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * A report that asks for parameters holds them in its property "prompts" (a parameters element):
 * each parameter names the prompt page (1-based) that asks it, is optional when optional="true", and
 * is a tree prompt when it holds node elements (use, display). Its prompt pages are the report's
 * "produces" pages of the format "prompt:" + the prompt format (layoutDataXML, XHTML), in page order.
 * <p>
 * A run prompts while a required parameter has no value. A prompt conversation shows, from the
 * page it is on, the next page that asks a parameter still without a value; past the last one it
 * is complete, with the answered values, once every required parameter has one, and otherwise shows
 * the first page asking a required parameter without one. forward with prompt=false (finish) is
 * complete as soon as the required ones have values; a reprompt (form field _promptControl=reprompt)
 * shows the current page again; back shows the page before it. LDX pages travel as the attachment,
 * XHTML pages in outputPages. A conversation is named in the state data of its primary request.
 */
final class PromptConversations
{
    private static final String PROMPT = "prompt:";
    private static final Map<String, Conversation> s_conversations = new HashMap<String, Conversation>();

    private static class Conversation
    {
        final String id = ContentStore.newId();
        ContentStore.Entry report;
        List<Element> parameters;
        String format = "layoutDataXML";
        int page = -1;
        final Map<String, ParameterValue> answers = new LinkedHashMap<String, ParameterValue>();
        AsynchRequest primary;
    }

    private PromptConversations()
    {
    }

    /** A run that has to prompt first: complete with the prompting status; null when every required parameter has a value. */
    static AsynchReply prompting(ContentStore.Entry report, AsynchRequest primary) throws RemoteException
    {
        Conversation c = new Conversation();
        c.parameters = parameters(report);
        answer(c, primary.getParameters());
        if (firstUnanswered(c) < 0)
            return null;
        AsynchDetailReportStatus status = new AsynchDetailReportStatus();
        status.setStatus(AsynchDetailReportStatusEnum.prompting);
        return ReportServiceStub.reply(AsynchReplyStatusEnum.complete, primary, new AsynchDetail[] { status }, new AsynchSecondaryRequest[0]);
    }

    /** The parameters with the values given later for the same names. */
    static ParameterValue[] merge(ParameterValue[] values, ParameterValue[] later)
    {
        Conversation c = new Conversation();
        answer(c, values);
        answer(c, later);
        return c.answers.values().toArray(new ParameterValue[0]);
    }

    static boolean owns(AsynchRequest request)
    {
        String state = request == null || request.getStateData() == null ? null : request.getStateData().get_value();
        return state != null && state.startsWith("<prompt>");
    }

    static AsynchReply collect(ReportServiceStub rs, SearchPathSingleObject path, ParameterValue[] values, Option[] options)
            throws RemoteException
    {
        Conversation c = new Conversation();
        c.report = rs.report(path);
        c.parameters = parameters(c.report);
        answer(c, values);
        format(c, options);
        c.primary = ReportServiceStub.request("collectParameterValues", path, values, options,
                new XmlEncodedXML("<prompt>" + c.id + "</prompt>"));
        synchronized (s_conversations)
        {
            s_conversations.put(c.id, c);
        }
        return show(rs, c, next(c, -1));
    }

    static AsynchReply forward(ReportServiceStub rs, AsynchRequest request, ParameterValue[] values, Option[] options)
            throws RemoteException
    {
        Conversation c = conversation(request);
        answer(c, values);
        format(c, options);
        if (reprompt(rs))
            return show(rs, c, c.page);
        return show(rs, c, Boolean.FALSE.equals(ReportServiceStub.option(options, "prompt")) ? firstUnanswered(c) : next(c, c.page));
    }

    static AsynchReply back(ReportServiceStub rs, AsynchRequest request, ParameterValue[] values, Option[] options)
            throws RemoteException
    {
        Conversation c = conversation(request);
        answer(c, values);
        return show(rs, c, Math.max(c.page - 1, 0));
    }

    /** The children of the tree prompt node the value names (the top nodes for no value), as XML. */
    @SuppressWarnings("unchecked")
    static AsynchReply children(ReportServiceStub rs, AsynchRequest request, ParameterValue[] values) throws RemoteException
    {
        Conversation c = conversation(request);
        ParameterValue value = values == null || values.length == 0 ? null : values[0];
        Element tree = value == null ? null : parameter(c, value.getName());
        if (tree == null)
            throw new RemoteException("no tree prompt " + (value == null ? "" : value.getName()));
        String use = answered(value) && value.getValue()[0] instanceof SimpleParmValueItem
                ? ((SimpleParmValueItem) value.getValue()[0]).getUse() : null;
        List<Element> nodes = use == null ? tree.elements("node") : new ArrayList<Element>();
        for (Object o : tree.selectNodes(".//node"))
            if (((Element) o).attributeValue("use").equals(use))
                nodes = ((Element) o).elements("node");
        Element children = DocumentHelper.createElement("nodes").addAttribute("parameter", value.getName());
        for (Element node : nodes)
            children.addElement("node").addAttribute("use", node.attributeValue("use")).addAttribute("display",
                    node.attributeValue("display")).addAttribute("children", String.valueOf(node.elements("node").size()));
        rs.attach(ContentStore.bytes(children.asXML()), "text/xml; charset=UTF-8");
        return ReportServiceStub.reply(AsynchReplyStatusEnum.complete, c.primary,
                new AsynchDetail[] { new AsynchDetailReportOutput() }, secondary(c, false));
    }

    /** The report's parameters, optional ones with the optional capability. */
    static AsynchReply describe(ReportServiceStub rs, SearchPathSingleObject path, ParameterValue[] values, Option[] options)
            throws RemoteException
    {
        List<BaseParameter> list = new ArrayList<BaseParameter>();
        for (Element e : parameters(rs.report(path)))
        {
            BaseParameter p = new BaseParameter();
            p.setName(e.attributeValue("name"));
            p.setCapabilities("true".equals(e.attributeValue("optional"))
                    ? new ParameterCapabilityEnum[] { ParameterCapabilityEnum.optional } : new ParameterCapabilityEnum[0]);
            list.add(p);
        }
        AsynchDetailParameters detail = new AsynchDetailParameters();
        detail.setParameters(list.toArray(new BaseParameter[0]));
        return ReportServiceStub.reply(AsynchReplyStatusEnum.complete,
                ReportServiceStub.request("getParameters", path, values, options, null), new AsynchDetail[] { detail },
                new AsynchSecondaryRequest[0]);
    }

    /** Ends the prompt conversation the request names; false when it names none. */
    static boolean end(AsynchRequest request) throws RemoteException
    {
        if (!owns(request))
            return false;
        synchronized (s_conversations)
        {
            s_conversations.remove(conversation(request).id);
        }
        return true;
    }

    // ------------------------------------------------------------------

    /** The page, or complete (the answers, and the current XHTML page) when page is -1. */
    private static AsynchReply show(ReportServiceStub rs, Conversation c, int page)
    {
        List<Object[]> pages = c.report.produces.get(PROMPT + c.format);
        boolean xhtml = c.format.equals("XHTML");
        AsynchDetailReportOutput output = new AsynchDetailReportOutput();
        if (page < 0)
        {
            AsynchDetailParameterValues values = new AsynchDetailParameterValues();
            List<ParameterValue> answered = new ArrayList<ParameterValue>();
            for (ParameterValue v : c.answers.values())
                if (answered(v))
                    answered.add(v);
            values.setParameters(answered.toArray(new ParameterValue[0]));
            if (xhtml && c.page >= 0)
                output.setOutputPages(new String[] { ContentStore.text(pages.get(c.page)[0]) });
            return ReportServiceStub.reply(AsynchReplyStatusEnum.conversationComplete, c.primary, output.getOutputPages() == null
                    ? new AsynchDetail[] { values } : new AsynchDetail[] { values, output }, secondary(c, true));
        }
        c.page = page;
        if (xhtml)
            output.setOutputPages(new String[] { ContentStore.text(pages.get(page)[0]) });
        else
            rs.attach((byte[]) pages.get(page)[0], (String) pages.get(page)[1]);
        return ReportServiceStub.reply(AsynchReplyStatusEnum.complete, c.primary, new AsynchDetail[] { output }, secondary(c, false));
    }

    /** forward, back (past the first page), finish and release on a page; release once complete. */
    private static AsynchSecondaryRequest[] secondary(Conversation c, boolean complete)
    {
        List<String> names = new ArrayList<String>();
        if (!complete)
        {
            names.add("forward");
            if (c.page > 0)
                names.add("back");
            names.add("finish");
        }
        names.add("release");
        return ReportServiceStub.requests(names);
    }

    /** The first page after from that asks a parameter without a value, else firstUnanswered. */
    private static int next(Conversation c, int from)
    {
        int next = -1;
        for (Element e : c.parameters)
        {
            int page = page(e);
            if (page > from && (next < 0 || page < next) && !answered(c.answers.get(e.attributeValue("name"))))
                next = page;
        }
        return next < 0 ? firstUnanswered(c) : next;
    }

    /** The first page asking a required parameter without a value; -1 when there is none. */
    private static int firstUnanswered(Conversation c)
    {
        int first = -1;
        for (Element e : c.parameters)
        {
            int page = page(e);
            if (!"true".equals(e.attributeValue("optional")) && !answered(c.answers.get(e.attributeValue("name")))
                    && (first < 0 || page < first))
                first = page;
        }
        return first;
    }

    private static int page(Element parameter)
    {
        return Integer.parseInt(parameter.attributeValue("page")) - 1;
    }

    private static boolean answered(ParameterValue v)
    {
        return v != null && v.getValue() != null && v.getValue().length > 0;
    }

    private static void answer(Conversation c, ParameterValue[] values)
    {
        for (int i = 0; values != null && i < values.length; i++)
            c.answers.put(values[i].getName(), values[i]);
    }

    private static void format(Conversation c, Option[] options)
    {
        Object format = ReportServiceStub.option(options, "promptFormat");
        if (format != null)
            c.format = format.toString();
    }

    /** Whether the request's form fields ask for a reprompt; they are the request's own and do not come back in the response header. */
    private static boolean reprompt(ReportServiceStub rs)
    {
        FormFieldVar[] fields = rs.requestHeader().getHdrSession() == null ? null : rs.requestHeader().getHdrSession().getFormFieldVars();
        rs.responseHeader().getHdrSession().setFormFieldVars(null);
        for (int i = 0; fields != null && i < fields.length; i++)
            if (fields[i] != null && "_promptControl".equals(fields[i].getName()) && "reprompt".equals(fields[i].getValue()))
                return true;
        return false;
    }

    private static Element parameter(Conversation c, String name)
    {
        for (Element e : c.parameters)
            if (e.attributeValue("name").equals(name))
                return e;
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Element> parameters(ContentStore.Entry report) throws RemoteException
    {
        Object prompts = report.props.get("prompts");
        if (prompts == null)
            return Collections.emptyList();
        try
        {
            return new SAXReader().read(new StringReader(ContentStore.text(prompts))).getRootElement().elements("parameter");
        }
        catch (DocumentException e)
        {
            throw new RemoteException("cannot read the prompts of " + report.name, e);
        }
    }

    private static Conversation conversation(AsynchRequest request) throws RemoteException
    {
        Conversation c = null;
        if (owns(request))
            synchronized (s_conversations)
            {
                c = s_conversations.get(request.getStateData().get_value().replaceAll("</?prompt>", ""));
            }
        if (c == null)
            throw new RemoteException("no such prompt conversation");
        return c;
    }
}
