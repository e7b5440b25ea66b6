/* Stand-in for the access manager's crypto factory: no key material, plain HTTP clients. */
package com.norbevia.accman.jcam.crypto;

import java.net.URL;

import org.apache.commons.httpclient.HttpClient;

public class CAMFactory
{
    public void initialize(byte[] config) throws CAMCryptoException
    {
    }

    public HttpClient createHttpClient(String host, int port, boolean secure) throws CAMCryptoException
    {
        HttpClient client = new CryptoHttpClient();
        client.getHostConfiguration().setHost(host, port, secure ? "https" : "http");
        return client;
    }

    public HttpClient createHttpClient(URL url)
    {
        HttpClient client = new CryptoHttpClient();
        client.getHostConfiguration().setHost(url.getHost(), url.getPort() == -1 ? url.getDefaultPort() : url.getPort(), url.getProtocol());
        return client;
    }
}
