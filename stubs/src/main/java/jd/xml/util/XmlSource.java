/* Stand-in for the XSLT engine's input source: a stream or reader with its system id. */
package jd.xml.util;

import java.io.InputStream;
import java.io.Reader;
import java.net.URI;

import javax.xml.transform.stream.StreamSource;

public class XmlSource
{
    private final StreamSource m_source;

    public XmlSource(String systemId, InputStream in, boolean close)
    {
        m_source = new StreamSource(in);
        setSystemId(systemId);
    }

    public XmlSource(String systemId, Reader in, boolean close, Object entityResolver)
    {
        m_source = new StreamSource(in);
        setSystemId(systemId);
    }

    private void setSystemId(String systemId)
    {
        try
        {
            if (systemId != null && new URI(systemId).isAbsolute())
                m_source.setSystemId(systemId);
        }
        catch (Exception notAUri)
        {
            // a label rather than a location: the source keeps no system id
        }
    }

    public StreamSource getSource()
    {
        return m_source;
    }
}
