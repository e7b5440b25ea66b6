package com.norbevia.ccs.formats.image;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import org.apache.commons.httpclient.Cookie;

/**
 * Handler for the URL - needed to get cookies into the URL.Connection
 * 
 */
public class Handler extends URLStreamHandler {
	Cookie[] cookies;

	/**
	 * Constructor for Handler
	 * 
	 * @param cookies
	 */
	public Handler(Cookie[] cookies) {
		this.cookies = cookies;
	}

	protected URLConnection openConnection(URL url) throws IOException {
		// Check if using a proxy
		String proxyHost = System.getProperty("http.proxyHost");
		String proxyPortS = System.getProperty("http.proxyPort", "-1");
		int proxyPort = -1;
		
		Proxy proxy = null;
		try {
			proxyPort = Integer.parseInt(proxyPortS);
			
			if(proxyPort != -1) {
				//Handle proxy
				InetSocketAddress proxyAddress = new InetSocketAddress(proxyHost, proxyPort);
				proxy = new Proxy(java.net.Proxy.Type.HTTP, proxyAddress);
			}
			else
			{
				proxy = Proxy.NO_PROXY;
			}
		} catch (Exception e) {
			throw new IOException("Error parsing http.proxyPort: "+e.toString());
		}
		
		// Wrap the sun.net.www.protocol.http.HttpURLConnection so that
		// the cookies are set on the request.
		HttpURLConnectionWrapper myUrlConnection = null;
		try {
			myUrlConnection = new HttpURLConnectionWrapper(url, new sun.net.www.protocol.http.HttpURLConnection(url, proxy),
					cookies);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return myUrlConnection;
	}
}
