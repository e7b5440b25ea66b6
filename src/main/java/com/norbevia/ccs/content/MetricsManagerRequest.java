/*
 * Fetches metrics content with one HTTP GET to the gateway address configured in ConfigMgr. The
 * constructor trims the report path, and getURL decodes what is left with CCLWeb64 and appends it
 * as the query string. retrieveMetricManagerContent builds a client through
 * createClientConnection, which copies the provider's cookies into it, runs executeRequest and
 * joins the response lines into one string. The session's abort flag is checked before and after
 * the request, and an abort gives a null result.
 */
package com.norbevia.ccs.content;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.CryptoHttpClient;
import com.norbevia.ccl4j.util.CCLWeb64;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSGovernorException;
import com.norbevia.ccs.service.CCSSession;
import com.norbevia.ccs.service.ConfigMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;

public class MetricsManagerRequest
{
	CCSSession m_session;
	String m_path;
	/**
	 * Read from ConfigMgr as each instance is created.
	 */
	String server = ConfigMgr.getInstance().getNorbeviaGateway();
	MetricsManagerContentProvider m_provider;
	
	/**
	 * The path must hold at least 11 characters; a 15-character path keeps characters 9 to 12,
	 * four in all.
	 */
	public MetricsManagerRequest(CCSSession session, String path, MetricsManagerContentProvider provider)
	{
		m_session = session;
		// strip the 9-character prefix and the last two characters of the search path
		String temp = path.substring(9, path.length() - 2);
		m_path = temp;
		
		m_provider = provider;
	}
	
	/**
	 * The decoded bytes become text in the platform default charset; any decode or URL failure
	 * becomes a CCSGeneralException with code 500.
	 */
	public URL getURL() throws CCSGeneralException
	{
		URL ret = null;
		try
		{
			// the search path holds the query string in Web64 form
			byte[] decoded = CCLWeb64.decode(m_path);
			String urlPath = new String(decoded);
			ret = new URL(server + "?" + urlPath);
		}
		catch (Exception e)
		{
			throw new CCSGeneralException(e.getMessage(), e, 500);
		}
		return ret;
	}
	
	/**
	 * Returns null after an abort; otherwise the response lines joined without separators. The
	 * connection is released in finally on every path that got a method.
	 */
	public String retrieveMetricManagerContent() throws CCSGeneralException
	{
		String ret = null;
		GetMethod method = null;
		try
		{
			StringBuffer sb = new StringBuffer();
			URL uri = getURL();
			HttpClient client = createClientConnection(uri);
			method = executeRequest(uri, client);
			if (method == null)
			{ return null; }

			BufferedReader reader = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream(), "UTF-8"));
			String line = reader.readLine();
			while (line != null)
			{
				sb.append(line);
				line = reader.readLine();
			}
			ret = sb.toString();
		}
		catch (CCSGovernorException e)
		{
			throw new CCSGeneralException(e.getMessage(), e.getParms(), e, 500);
		}
		catch (IOException e)
		{
			throw new CCSGeneralException(e.getMessage(), e, 500);
		}
		finally
		{
			if (method != null)
			{ method.releaseConnection(); }
		}
		
		return ret;
	}
	
	protected GetMethod executeRequest(URL theURL, HttpClient client) throws IOException,
			HttpException, CCSGeneralException, CCSGovernorException
	{
		GetMethod method = new GetMethod(theURL.toString());
		
		method.setRequestHeader("Accept",
				"image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
		
		method.setRequestHeader("Accept-Encoding", "identity");
		method.setRequestHeader("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)");
		// GetMethod follows redirects itself, so the body read later comes from the final target.
		method.setFollowRedirects(true);
		// stop if the session has been aborted
		if (getSession().isAborted())
		{
			method.releaseConnection();
			return null;
		}
		//Executes the GET method. 
		client.executeMethod(method);
		// stop if the session has been aborted
		if (getSession().isAborted())
		{
			method.releaseConnection();
			return null;
		}
		
		Header contentType = method.getResponseHeader("Content-Type");
		if (contentType != null && contentType.getValue().equalsIgnoreCase("text/html"))
		{
			// TODO: Consider throwing an exception
		}
		// The limit applies only when Content-Length is present; on excess the connection is
		// released and the report path is the message parameter.
		if (method.getResponseHeader("Content-Length") != null)
		{
			long contentLength = Long.parseLong(method.getResponseHeader("Content-Length").getValue());
			if (contentLength > ConfigMgr.getInstance().getDataLimit())
			{
				method.releaseConnection();
				throw new CCSGovernorException("GOVERNOR_ERROR", new String[] { m_provider.m_ReportPath });
			}
		}
		return method;
	}
	
	/**
	 * For https, a CAMFactory is initialized with a fixed request document before a
	 * CryptoHttpClient is made; initialization errors are caught, so a client is returned anyway.
	 * Both kinds of client get the provider's cookies.
	 */
	protected HttpClient createClientConnection(URL theURL) throws CCSGeneralException
	{
		HttpClient client = null;

		String protocol = (theURL.getProtocol() == null) ? "" : theURL.getProtocol();
		if (protocol.equalsIgnoreCase("https"))
		{
			CAMFactory camFactory = new CAMFactory();
			String requestXML = "<initializeDocument><serviceID>reportDataService</serviceID></initializeDocument>";
			try
			{
				camFactory.initialize(requestXML.getBytes());
			}
			catch (Exception e)
			{
				// initialization failures are ignored
			}
			client = new CryptoHttpClient();
		}
		else
		{
			client = new HttpClient();
		}

		m_provider.setClientCookies(client);

		return client;
	}
	
	public CCSSession getSession()
	{
		return m_session;
	}
}
