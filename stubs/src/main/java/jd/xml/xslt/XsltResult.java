/* Stand-in for the XSLT engine's result target. */
package jd.xml.xslt;

import javax.xml.transform.sax.SAXResult;

import jd.xml.xslt.result.SaxResultBuilder;

public class XsltResult
{
    private final SAXResult m_result;

    public XsltResult(SaxResultBuilder builder)
    {
        m_result = new SAXResult(builder.getContentHandler());
        if (builder.getContentHandler() instanceof org.xml.sax.ext.LexicalHandler)
            m_result.setLexicalHandler((org.xml.sax.ext.LexicalHandler) builder.getContentHandler());
    }

    public SAXResult getResult()
    {
        return m_result;
    }
}
