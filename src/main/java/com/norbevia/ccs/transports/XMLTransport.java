package com.norbevia.ccs.transports;

public class XMLTransport extends Transport
{
    /**
     * The REST reply's content type. A command sets it for its output; the responder reads it
     * when it writes the reply, so it may change after prepareResponse.
     */
    private String m_contentType = "text/xml; charset=UTF-8";

    public void setContentType(String contentType)
    {
        m_contentType = contentType;
    }

    public String getContentType()
    {
        return m_contentType;
    }
}
