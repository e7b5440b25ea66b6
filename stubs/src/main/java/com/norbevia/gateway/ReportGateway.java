/* Stand-in for the PowerPlay gateway, the dispatcher's PowerPlay actions (b_action=powerplayldx, powerPlayService) and the Metrics Manager gateway, served by the dispatcher stand-in. */
package com.norbevia.gateway;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.norbevia.biserver.ContentStore;
import com.norbevia.p2pd.Dispatcher;

/**
 * Answers a GET with what the content store holds for the object its crnobj (a search path) names:
 * the PowerPlay gateway (where the settings' rdsGatewayMappings put it) its crosstab (cnct=24,
 * format dataXML) or chart (cnct=22, chartXML); powerPlayService the same, or its CSV (RA=1) or
 * XLS (RA=11); powerplayldx and the Metrics Manager (b_action=metricsManager) its layoutDataXML.
 */
public class ReportGateway implements Dispatcher.Service
{
    /** The keys it is registered under: a path of the dispatcher, then actions on the dispatcher or gateway URL. */
    public static final String[] KEYS = { "/ppgateway?", "?b_action=powerplayldx&", "?b_action=powerPlayService&", "?b_action=metricsManager&" };

    public boolean serve(String pathInfo, String soapAction, byte[] body, HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        String action = request.getParameter("b_action"), ra = request.getParameter("RA"), cnct = request.getParameter("cnct");
        String format = "powerplayldx".equals(action) || "metricsManager".equals(action) ? "layoutDataXML"
                : "1".equals(ra) ? "CSV" : "11".equals(ra) ? "XLS" : "24".equals(cnct) ? "dataXML" : "22".equals(cnct) ? "chartXML" : null;
        String passport = Dispatcher.ANONYMOUS;
        for (int i = 0; request.getCookies() != null && i < request.getCookies().length; i++)
            if ("cam_passport".equals(request.getCookies()[i].getName()))
                passport = request.getCookies()[i].getValue();
        List<ContentStore.Entry> found;
        try
        {
            found = ContentStore.getInstance().query(request.getParameter("crnobj"), passport);
        }
        catch (RuntimeException e)
        {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "not a search path: " + request.getParameter("crnobj"));
            return true;
        }
        List<Object[]> pages = found.size() == 1 ? found.get(0).produces.get(format) : null;
        if (pages == null)
        {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "no " + format + " output for " + request.getParameter("crnobj"));
            return true;
        }
        byte[] data = (byte[]) pages.get(0)[0];
        response.setContentType((String) pages.get(0)[1]);
        response.setContentLength(data.length);
        response.getOutputStream().write(data);
        return true;
    }
}
