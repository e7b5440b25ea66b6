/*
 * Supplies the UTF-8 XML content type that Transport puts on each response.
 */
package com.norbevia.ccs.transports;

public class SOAPTransport extends Transport
{
    private static final String XML_TYPE = "text/xml; charset=UTF-8";

    public String getContentType()
    {
        return XML_TYPE;       
    }
}
