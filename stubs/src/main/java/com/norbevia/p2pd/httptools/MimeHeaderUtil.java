/* Stand-in for the dispatcher's HTTP tools: copies MIME headers onto a servlet response. */
package com.norbevia.p2pd.httptools;

import java.util.Enumeration;

import javax.mail.Header;
import javax.mail.internet.InternetHeaders;
import javax.servlet.http.HttpServletResponse;

public class MimeHeaderUtil
{
    public static void copyHeaders(InternetHeaders headers, HttpServletResponse response)
    {
        for (Enumeration e = headers.getAllHeaders(); e.hasMoreElements();)
        {
            Header header = (Header) e.nextElement();
            response.addHeader(header.getName(), header.getValue());
        }
    }
}
