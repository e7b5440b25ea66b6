/* Stand-in for the XSLT engine's input source: a stream or reader. The callers name it with a label, not a location, so it keeps no system id. */
package jd.xml.util;

import java.io.InputStream;
import java.io.Reader;

import javax.xml.transform.stream.StreamSource;

public class XmlSource
{
    private final StreamSource m_source;

    public XmlSource(String systemId, InputStream in, boolean close)
    {
        m_source = new StreamSource(in);
    }

    public XmlSource(String systemId, Reader in, boolean close, Object entityResolver)
    {
        m_source = new StreamSource(in);
    }

    public StreamSource getSource()
    {
        return m_source;
    }
}
