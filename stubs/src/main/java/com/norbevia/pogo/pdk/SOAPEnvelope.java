/* Stand-in for the dispatcher's SOAP envelope: a dom4j document with a header and a body. */
package com.norbevia.pogo.pdk;

import java.io.IOException;
import java.io.OutputStream;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class SOAPEnvelope extends SOAPXMLSource
{
    public static final Namespace SOAP_ENV = new Namespace("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");
    public static final String XSI_TYPE = "xsi:type";
    public static final String SOAP_ENC_ARRAY = "SOAP-ENC:Array";
    public static final String SOAP_ENC_ARRAYTYPE = "SOAP-ENC:arrayType";

    protected final Document m_document;

    protected SOAPEnvelope(Document document)
    {
        m_document = document;
    }

    protected SOAPEnvelope()
    {
        Element root = DocumentHelper.createElement(new QName("Envelope", SOAP_ENV));
        root.addNamespace("SOAP-ENC", "http://schemas.xmlsoap.org/soap/encoding/");
        root.addNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        root.addNamespace("xsd", "http://www.w3.org/2001/XMLSchema");
        root.addElement(new QName("Header", SOAP_ENV));
        root.addElement(new QName("Body", SOAP_ENV));
        m_document = DocumentHelper.createDocument(root);
    }

    public Element getEnvelope()
    {
        return m_document.getRootElement();
    }

    protected Element getSOAPHeader()
    {
        Element header = getEnvelope().element(new QName("Header", SOAP_ENV));
        if (header == null)
        {
            header = DocumentHelper.createElement(new QName("Header", SOAP_ENV));
            getEnvelope().content().add(0, header);
        }
        return header;
    }

    public Element getBody()
    {
        Element body = getEnvelope().element(new QName("Body", SOAP_ENV));
        return body != null ? body : getEnvelope().addElement(new QName("Body", SOAP_ENV));
    }

    /** Adds a SOAP fault to the body and answers it, with an empty detail element. */
    public Element createFaultElement(String code, String message)
    {
        Element fault = getBody().addElement(new QName("Fault", SOAP_ENV));
        fault.addElement("faultcode").setText(SOAP_ENV.getPrefix() + ":" + code);
        fault.addElement("faultstring").setText(message == null ? "" : message);
        fault.addElement("detail");
        return fault;
    }

    public String getAsString() throws IOException
    {
        return m_document.getRootElement().asXML();
    }

    public void writeAsXML(OutputStream out) throws IOException
    {
        XMLWriter writer = new XMLWriter(out, new OutputFormat("", false, "UTF-8"));
        writer.write(m_document);
        writer.flush();
    }
}
