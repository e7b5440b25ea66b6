/*
 * Abstracts the HTTP steps a caller needs: building a client for a URI, a method object from a
 * verb name, running that method on the client, and reading back the target URL and cookies.
 */
package com.norbevia.ccs.transports;

import com.norbevia.ccs.exceptions.CCSGeneralException;

import java.io.IOException;
import java.net.URI;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;

public interface IHTTPClientExecution
{
    public org.apache.commons.httpclient.HttpClient httpClient(URI uri) throws CCSGeneralException;
    public HttpMethodBase httpMethodBase(String verb);
    public void execute(HttpClient client, HttpMethodBase verb) throws HttpException, IOException;
    public String url();
    public Cookie[] cookies();
}
