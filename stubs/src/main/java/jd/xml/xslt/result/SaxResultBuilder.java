/* Stand-in for the XSLT engine's SAX result builder: the result is written as SAX events into a content handler. */
package jd.xml.xslt.result;

import org.xml.sax.ContentHandler;

public class SaxResultBuilder
{
    private final ContentHandler m_handler;

    public SaxResultBuilder(Object owner, ContentHandler handler)
    {
        m_handler = handler;
    }

    public ContentHandler getContentHandler()
    {
        return m_handler;
    }
}
