/* Stand-in for the BI server's report context and drill: the context and the drilled output it serves from what the content store holds for a report. */
package com.norbevia.biserver;

import com.ibm.json.java.JSONObject;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailContext;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.XmlEncodedXML;

import java.rmi.RemoteException;
import java.util.List;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * A report's "context" property holds the context of its outputs: a root element with one Block a
 * context id (the JSON object {"id": {...}}) and a metadata element (a JSON object). Asked for
 * ids, the answer is a root with the Blocks of those ids; asked for ["metadata"], the metadata
 * element. What a drill gives is the report's "produces" pages of the conversation's format for
 * that direction.
 */
final class ReportContext
{
    private ReportContext()
    {
    }

    /** The object itself or the nearest one above it that holds a context (a saved output's report). */
    static ContentStore.Entry holder(ContentStore.Entry e)
    {
        while (e != null && e.props.get("context") == null)
            e = e.parent;
        return e;
    }

    /** The context detail for the selection option; an id the report does not hold has no Block in it. */
    static AsynchDetailContext of(ContentStore.Entry report, Option[] options) throws RemoteException
    {
        String[] ids = (String[]) ReportServiceStub.option(options, "selection");
        if (report == null || report.props.get("context") == null || ids == null)
            throw new RemoteException("no context to select from");
        try
        {
            Element stored = DocumentHelper.parseText(ContentStore.text(report.props.get("context"))).getRootElement();
            Element answer;
            if (ids.length == 1 && ids[0].equals("metadata"))
                answer = stored.element("metadata").createCopy();
            else
            {
                answer = DocumentHelper.createElement(stored.getName());
                for (String id : ids)
                    if (block(stored, id) != null)
                        answer.add(block(stored, id).createCopy());
            }
            AsynchDetailContext detail = new AsynchDetailContext();
            detail.setContext(new XmlEncodedXML(answer.asXML()));
            return detail;
        }
        catch (DocumentException e)
        {
            throw new RemoteException("cannot read the context of " + report.name, e);
        }
    }

    private static Element block(Element stored, String id)
    {
        for (Object o : stored.elements("Block"))
            if (JSONObject.parse(((Element) o).getText()).containsKey(id))
                return (Element) o;
        return null;
    }

    /** The pages a drill in the direction of the drill option gives; the option must name a value. */
    static List<Object[]> drilled(ContentStore.Entry report, String format, Option[] options) throws RemoteException
    {
        String direction = ReportServiceStub.option(options, "down") != null ? "down" : "up";
        ParameterValue[] values = (ParameterValue[]) ReportServiceStub.option(options, direction);
        List<Object[]> pages = report.produces.get(format + " drill " + direction);
        if (values == null || values.length == 0 || values[0] == null || pages == null)
            throw new RemoteException(report.name + " cannot drill " + direction + " there");
        return pages;
    }
}
