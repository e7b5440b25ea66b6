package com.norbevia.ccs.formats.html;

import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.ccs.transports.IHTTPClientExecution;
import com.norbevia.ccs.utility.Utilities;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.axis.encoding.Base64;
import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;

public class AHTMLImageBase64DataURI {
    private final IHTTPClientExecution m_httpClientExecution;

    public AHTMLImageBase64DataURI(IHTTPClientExecution httpClientExecutionParam) {
        m_httpClientExecution = httpClientExecutionParam;
    }

    /**
     * Fetches a linked image and encodes it as a base64 data URI. The plain
     * URL is returned when the response is not an image or its
     * Content-Length exceeds ConfigMgr.getInstance().getDataLimit().
     * 
     * @return the image URL, or its base64 encoded version (data URI format) of
     *         the image
     * @throws IOException
     * @throws HttpException
     * @throws CCSGeneralException
     */
    public String encodeImage() throws IOException, HttpException,
            CCSGeneralException {
        
        final IHTTPClientExecution httpClientExecution = m_httpClientExecution;
        
        String strURL = httpClientExecution.url( );
            
        String sReturn = null;

        URI url = null;

        try {
            url = new URI(strURL);
        } catch (Exception e) {
            e.printStackTrace();
            return strURL;
        }

        HttpClient httpClient = httpClientExecution.httpClient( url );

        String strIRI = url.toString();

        HttpMethodBase httpMethodBase = httpClientExecution.httpMethodBase( strIRI );

        // request headers
        httpMethodBase.setRequestHeader("Accept", "image/*");

        httpMethodBase
                .setRequestHeader(
                        "User-Agent",
                        "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)");

        final Cookie[] cookies = httpClientExecution.cookies( );

        if ( cookies != null ) {
            Utilities.addCookiesToMethod(httpMethodBase, cookies);
        }

        httpClientExecution.execute(httpClient, httpMethodBase);

        // response headers
        Header HeaderContentType = httpMethodBase
                .getResponseHeader("Content-Type");
        String contentType = HeaderContentType == null ? null
                : HeaderContentType.getValue();

        boolean readImageIntoStream = ( null == contentType || contentType
                .startsWith("image/"));

        if (!readImageIntoStream) {
            httpMethodBase.releaseConnection();
        } else {
          //inspect Content-Length header
            Header HeaderContentLength = httpMethodBase
                    .getResponseHeader("Content-Length");
    
            if( HeaderContentLength != null ) {
                long limit = ConfigMgr.getInstance( ).getDataLimit( );
                // skip the Base64 encoding if the image exceeds the limit
                long contentLength = Long.parseLong(HeaderContentLength
                        .getValue());
                if (contentLength > limit) {
                    //skip the Base64 encoding
                    readImageIntoStream  = false;
                    //close the connection
                    httpMethodBase.releaseConnection();
                }                
            }
            
        }


        if (readImageIntoStream) {
           
            InputStream s = httpMethodBase.getResponseBodyAsStream();

            if (null != s) {
                //read it
                BufferedInputStream bs = new BufferedInputStream(s);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                for (int i = bs.read(); i != -1; i = bs.read()) {
                    baos.write(i);
                }

                baos.flush();

                byte[] bytes = baos.toByteArray();
                String base64 = Base64.encode(bytes);
                sReturn = "data:" + contentType + ";base64," + base64;
            }
        }

        if (null == sReturn) {
            // this is URL that could not be encoded as base64
            sReturn = strIRI;
        }

        return sReturn;
    }
}
