/*
 * Stand-in for the dispatcher's default responder: writes the reply envelope with its status and
 * headers, or the context's fault as a SOAP fault.
 */
package com.norbevia.pogo.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.mail.Header;
import javax.mail.internet.InternetHeaders;
import javax.servlet.http.HttpServletResponse;

import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.Fault;
import com.norbevia.pogo.pdk.MessageContext;
import com.norbevia.pogo.pdk.SOAPEnvelope;

public class PogoSOAPMessageResponder extends PogoResponder
{
    protected boolean respondImpl(HttpServletResponse response, MessageContext ctx, String varBase) throws IOException
    {
        SOAPEnvelope envelope = (SOAPEnvelope) ctx.getProperty(varBase + ".envelope");
        int status = ctx.getIntProperty(varBase + ".status_code", 200);
        Fault fault = ctx.getFault();
        if (fault != null)
        {
            envelope = fault.generateEnvelope((BIBusEnvelope) ctx.getProperty("request.envelope"));
            status = fault.getEnvelope() != null ? HttpServletResponse.SC_SERVICE_UNAVAILABLE : HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        }
        else if (envelope == null)
        {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "No response was generated.");
            return true;
        }
        InternetHeaders headers = (InternetHeaders) ctx.getProperty(varBase + ".headers");
        if (fault == null && headers != null)
        {
            for (Enumeration e = headers.getAllHeaders(); e.hasMoreElements();)
            {
                Header header = (Header) e.nextElement();
                if (!"Content-Length".equalsIgnoreCase(header.getName()))
                    response.addHeader(header.getName(), header.getValue());
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        envelope.writeAsXML(body);
        response.setStatus(status);
        if (response.getContentType() == null || fault != null)
            response.setContentType("text/xml; charset=UTF-8");
        response.setContentLength(body.size());
        body.writeTo(response.getOutputStream());
        return true;
    }
}
