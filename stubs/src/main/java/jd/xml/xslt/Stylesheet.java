/* Stand-in for the XSLT engine's compiled stylesheet: hands on to the JDK's own XSLT processor. */
package jd.xml.xslt;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

import jd.xml.util.XmlSource;
import jd.xml.xslt.parser.XsltParseException;

import org.xml.sax.SAXException;

public class Stylesheet
{
    private Templates m_templates;
    private final Map<String, String> m_parameters = new LinkedHashMap<String, String>();

    public void setup(XmlSource source) throws IOException, SAXException, XsltParseException
    {
        try
        {
            m_templates = TransformerFactory.newInstance().newTemplates(source.getSource());
        }
        catch (TransformerConfigurationException e)
        {
            throw new XsltParseException(e.getMessageAndLocation(), e);
        }
    }

    public void setParameter(String name, String value)
    {
        m_parameters.put(name, value);
    }

    public void clearParameters()
    {
        m_parameters.clear();
    }

    public void transform(XmlSource source, XsltResult result) throws XsltException, IOException, SAXException
    {
        if (m_templates == null)
            throw new XsltException("the stylesheet was not set up", null);
        try
        {
            Transformer transformer = m_templates.newTransformer();
            for (Map.Entry<String, String> e : m_parameters.entrySet())
                transformer.setParameter(e.getKey(), e.getValue());
            transformer.transform(source.getSource(), result.getResult());
        }
        catch (TransformerException e)
        {
            // an input stream's own failure (such as a data limit) keeps its type
            for (Throwable cause = e; cause != null; cause = cause.getCause())
            {
                if (cause instanceof IOException)
                    throw (IOException) cause;
                if (cause instanceof SAXException && ((SAXException) cause).getException() instanceof IOException)
                    throw (IOException) ((SAXException) cause).getException();
            }
            throw new XsltException(e.getMessageAndLocation(), e);
        }
    }
}
