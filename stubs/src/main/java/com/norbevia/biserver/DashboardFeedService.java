/* Stand-in for the dispatcher's content feed service: /icd/feeds/cm/id/<storeId>?entry= answers a dashboard's specification from the content store. */
package com.norbevia.biserver;

import com.norbevia.p2pd.Dispatcher;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;

/** The entry of a dashboard: its stored specification (root dashboard) under an entry element. */
public class DashboardFeedService implements Dispatcher.Service
{
    public static final String PATH = "/icd/feeds/cm/id/";

    public boolean serve(String pathInfo, String soapAction, byte[] body, HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        ContentStore.Entry e = ContentStore.getInstance().byId(pathInfo.substring(PATH.length()));
        if (e == null || !e.cls.equals("dashboard") || e.props.get("specification") == null)
        {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return true;
        }
        try
        {
            Document entry = DocumentHelper.createDocument(DocumentHelper.createElement("entry"));
            entry.getRootElement().add(DocumentHelper.parseText(ContentStore.text(e.props.get("specification"))).getRootElement().createCopy());
            response.setContentType("text/xml; charset=UTF-8");
            response.getOutputStream().write(entry.asXML().getBytes("UTF-8"));
        }
        catch (DocumentException ex)
        {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getMessage());
        }
        return true;
    }
}
