/* Stand-in for the SOAP plumbing the platform's annotation and task services share: reading a request from the dispatcher, the caller it carries, and writing a reply or a fault. */
package com.norbevia.collabserver;

import com.norbevia.p2pd.Dispatcher;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * A SOAP service of the dispatcher, chosen by SOAPAction. The operation is the first element of the
 * request body; the caller is the id of the CAM passport in the request's biBusHeader. A request
 * the service cannot carry out answers a SOAP fault (status 500).
 */
abstract class SoapService implements Dispatcher.Service
{
    static final Namespace SOAP_ENV = new Namespace("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");

    /** A request the service cannot carry out; its message is the fault string. */
    static class Fault extends Exception
    {
        Fault(String message)
        {
            super(message);
        }
    }

    /** Answers the operation for the caller: the element that goes in the reply body. */
    abstract Element answer(Element operation, String caller) throws Fault;

    public boolean serve(String pathInfo, String soapAction, byte[] body, HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        Document reply = DocumentHelper.createDocument();
        Element replyBody = reply.addElement(new QName("Envelope", SOAP_ENV)).addElement(new QName("Body", SOAP_ENV));
        int status = 200;
        try
        {
            Element envelope = DocumentHelper.parseText(new String(body, StandardCharsets.UTF_8)).getRootElement();
            Element requestBody = envelope.element("Body");
            if (requestBody == null || requestBody.elements().isEmpty())
                throw new Fault("no operation");
            synchronized (this)
            {
                replyBody.add(answer((Element) requestBody.elements().get(0), caller(envelope)));
            }
        }
        catch (DocumentException | Fault e)
        {
            status = 500;
            Element fault = replyBody.addElement(new QName("Fault", SOAP_ENV));
            fault.addElement("faultcode").setText("SOAP-ENV:Client");
            fault.addElement("faultstring").setText(String.valueOf(e.getMessage()));
        }
        response.setStatus(status);
        response.setContentType("text/xml; charset=utf-8");
        response.getOutputStream().write(reply.getRootElement().asXML().getBytes(StandardCharsets.UTF_8));
        return true;
    }

    /** The passport id in Header/biBusHeader/CAM/CAMPassport/id, or null. */
    private static String caller(Element envelope)
    {
        Element e = envelope;
        for (String name : new String[] { "Header", "biBusHeader", "CAM", "CAMPassport", "id" })
            if ((e = e == null ? null : e.element(name)) == null)
                return null;
        return e.getTextTrim();
    }

    /** The text of the first descendant of the given local name; the fault names it when it is missing. */
    static String required(Element parent, String name) throws Fault
    {
        String text = optional(parent, name);
        if (text == null)
            throw new Fault("missing " + name);
        return text;
    }

    /** The text of the first descendant of the given local name, or null. */
    static String optional(Element parent, String name)
    {
        Element e = (Element) parent.selectSingleNode(".//*[local-name()='" + name + "']");
        return e == null ? null : e.getText();
    }

    /** Adds a child in the parent's namespace with the given text (none when null). */
    static Element add(Element parent, String name, String text)
    {
        Element child = parent.addElement(new QName(name, parent.getNamespace()));
        if (text != null)
            child.setText(text);
        return child;
    }

    /** The reply element of the operation: its name plus Response, in its namespace. */
    static Element response(Element operation)
    {
        return DocumentHelper.createElement(new QName(operation.getName() + "Response", operation.getNamespace()));
    }

    static String now()
    {
        return Instant.now().toString();
    }
}
