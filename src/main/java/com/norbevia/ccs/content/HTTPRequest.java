/*
 * Sends one HTTP request with Commons HttpClient and returns the response body as a single string.
 * Callers set the URL (the dispatcher address from ConfigMgr by default), method, body, SOAP
 * action, content type and credentials, then call retrieveContent, which builds a client and hands
 * it to executeRequest. executeRequest picks the HTTP method, sets headers and cookies, checks the
 * response Content-Length against the configured data limit and records any Location header for
 * getLocationHeader. State carries over between calls: a method chosen on the first execution
 * stays set, and retrieveContent(String) overwrites the URL, action, body and content type for
 * later calls too.
 */
package com.norbevia.ccs.content;

import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSGovernorException;
import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.pogo.pdk.BIBusEnvelope;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;

public class HTTPRequest
{
	/*
	 * The HTTP method to use (POST, PUT, DELETE or GET).
	 * When empty, POST or GET is chosen when the request is executed.
	 * */
	String m_method = "";
	/*
	 * The value sent in the SOAPAction header; null sends no header.
	*/
	String m_soapAction = "http://www.ibm.com/xmlns/prod/norbevia/internal/annotationService/1";
	
	/*
	 * The URL to request.
	 * */
	String m_url;
	/*
	 * the location being redirected to.
	 * */
	String m_location = "";

	/**
	 * Added to every request; stays null when the constructor gets null, and then no cookies are
	 * added.
	 */
	Cookie[] m_cookies;

	String m_body;
	
	/**
	 * Credentials are given to the client only when both this and m_creds have been set by
	 * setAuthentication.
	 */
	AuthScope m_scope = null;
	
	UsernamePasswordCredentials m_creds = null;
	
	/*
	 * The envelope whose SOAP header is used for the request body
	 */
	BIBusEnvelope m_envelope;
	
	/**
	 * Sent as the Content-Type header unless null; the constructor sets UTF-8 XML.
	 */
	String m_contentType;

	public HTTPRequest(Cookie[] cookies)
	{
		this(cookies, null);
	}
	
	/**
	 * The envelope may be null; setSoapRequestBody then writes an empty SOAP header.
	 */
	public HTTPRequest(Cookie[] cookies, BIBusEnvelope envelope)
	{
		m_url = ConfigMgr.getInstance().getNorbeviaDispatcher();
		m_contentType = "text/xml; charset=utf-8";
		if (cookies != null)
		{
			m_cookies = cookies;
		}
		m_envelope = envelope;
	}

	/**
	 * Parses m_url on each call; any failure, including a null URL, becomes a CCSGeneralException
	 * with code 500.
	 */
	public URL getURL() throws CCSGeneralException
	{
		URL ret = null;
		try
		{
			ret = new URL(m_url);
		}
		catch (Exception e)
		{
			throw new CCSGeneralException(e.getMessage(), e, 500);
		}
		return ret;
	}
	
	public void setContentType(String type)
	{
		m_contentType = type;
	}
	
	/**
	 * Empty until a response carries a location header; a later response without one leaves the
	 * earlier value in place.
	 */
	public String getLocationHeader()
	{
		return m_location;
	}

	public void setUrl(String url)
	{
		m_url = url;
	}
	
	public void setMethod(String method)
	{
		m_method = method;
	}

	public void setAuthentication(String protocol, String host, String user, String pwd)
	{
		// A host given as a full URL is cut down to its host name; any other string is kept as
		// given because the parse error is caught.
		try
		{
			// the host may be given as the service URL
			host = new URL(host).getHost();
		}
		catch (MalformedURLException e)
		{
		}
		// The scope matches any port on that host.
		m_scope = new AuthScope(host, AuthScope.ANY_PORT);
		m_creds = new UsernamePasswordCredentials(user, pwd);
	}
	
	public void setSoapAction(String action) throws CCSGeneralException
	{
		m_soapAction = action;
	}

	public String retrieveContent() throws CCSGeneralException
	{
		return retrieveContent(true);
	}

	/**
	 * The post flag matters only while no method is set, because executeRequest stores its choice.
	 * Lines are joined without separators, so a body "a\nb" returns "ab"; a response with no body
	 * returns "", and a null from executeRequest returns null.
	 */
	public String retrieveContent(boolean post) throws CCSGeneralException
	{
		String ret = null;
		HttpMethodBase method = null;
		try
		{
			StringBuffer sb = new StringBuffer();
			URL uri = getURL();
			HttpClient client = Utilities.createClientConnection(uri.toURI());
			if(m_scope != null && m_creds != null)
			{
				client.getState().setCredentials(m_scope, m_creds);
			}
			
			method = executeRequest(post, uri, client);
			if (method == null)
			{ return null; }

			InputStream body = method.getResponseBodyAsStream();
			if (body == null)
			{ return ""; }
			BufferedReader reader = new BufferedReader(new InputStreamReader(body, "UTF-8"));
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
			// A response over the data limit is rewrapped with its parameters kept, so the message
			// can name the URL.
			throw new CCSGeneralException(e.getMessage(), e.getParms(), e, 500);
		}
		catch (IOException e)
		{
			throw new CCSGeneralException(e.getMessage(), e, 500);
		}
		catch (URISyntaxException e)
		{
			throw new CCSGeneralException(e.getMessage(), e, 500);
		}
		finally
		{
			if (method != null)
			{
				// Runs on every path that got a method, including the early returns above.
				method.releaseConnection();
			}
		}
		
		return ret;
	}

	protected HttpMethodBase executeRequest(boolean usePost, URL theURL, HttpClient client) throws IOException,
			HttpException, CCSGeneralException, CCSGovernorException
	{
		HttpMethodBase method = null;
		String theURLString = theURL.toString();
		String protocol = theURL.getProtocol();
		if(protocol.equalsIgnoreCase("https"))
		{
			theURLString = theURL.getFile();
		}
		// The chosen method is stored through setMethod, so a later retrieveContent(false) on the
		// same object still sends POST.
		if(m_method.equals(""))
		{
			if (usePost)
			{
				setMethod("POST");
			}
			else
			{
				setMethod("GET");
			}
		}
		if(m_method.equals("POST"))
		{
			method = new PostMethod(theURLString);
			((PostMethod)method).setRequestBody(getRequestBody());
			// Content-Length counts UTF-8 bytes, not characters: a body "é" has length 1 but sends
			// 2 bytes.
			method.setRequestHeader("Content-Length", "" + getRequestBody().getBytes("UTF-8").length);
		}
		else if (m_method.equals("PUT"))
		{
			method = new PutMethod(theURLString);
			((PutMethod)method).setRequestBody(getRequestBody());
			method.setRequestHeader("Content-Length", "" + getRequestBody().getBytes("UTF-8").length);
		}
		else if(m_method.equals("DELETE"))
		{
			method = new DeleteMethod(theURLString);
		}
		else
		{
			// Any other value, including lowercase "post", is sent as GET because the comparisons
			// are case-sensitive.
			method = new GetMethod(theURLString);
		}

		method.setRequestHeader("Accept",
				"image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
		method.setRequestHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)");
		if(m_soapAction != null)
		{
			method.setRequestHeader("SOAPAction", m_soapAction);
		}
		if(m_contentType != null)
		{
			method.setRequestHeader("Content-Type", m_contentType);
		}
		if (m_cookies != null)
		{
			Utilities.addCookiesToMethod(method, m_cookies);
		}

		client.executeMethod((HttpMethod) method);
		Header contentType = method.getResponseHeader("Content-Type");
		if (contentType != null && contentType.getValue().equalsIgnoreCase("text/html"))
		{
			// TODO: Consider throwing an exception
		}
		// The limit applies only when the server sends Content-Length. On excess the connection is
		// released before the throw, and the URL string (path only for https) is the message
		// parameter.
		if (method.getResponseHeader("Content-Length") != null)
		{
			long contentLength = Long.parseLong(method.getResponseHeader("Content-Length").getValue());
			if (contentLength > ConfigMgr.getInstance().getDataLimit())
			{
				method.releaseConnection();
				throw new CCSGovernorException("GOVERNOR_ERROR", new String[] { theURLString });
			}
		}
		Header location = method.getResponseHeader("location");
		if (location != null)
		{
			m_location = location.getValue();
		}
		return method;
	}

	protected String getRequestBody()
	{
		return m_body;
	}

	public void setRequestBody(String body)
	{
		m_body = body;
	}
	
	/**
	 * The body is inserted as it stands, with no escaping, so it must already be XML; the result
	 * replaces m_body.
	 */
	public void setSoapRequestBody(String body)
	{
		// a place for soap headers
		String soapHeader = "<soap:Header/>";
		
		/*
		 * If a bus header has been provided in the envelope,
		 * send it in the SOAP header instead of the empty header above
		 */
		if(m_envelope != null && m_envelope.getHeader() != null)
		{
			soapHeader = "<soap:Header>" + m_envelope.getHeader().asXML() + "</soap:Header>";
		}

		StringBuilder builder = new StringBuilder();
		builder.append("<soap:Envelope ");
		builder.append("xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" ");
		builder.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
		builder.append("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ");
		builder.append("xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\">");
		builder.append(soapHeader);
		builder.append("<soap:Body>");
		builder.append(body);
		builder.append("</soap:Body>");
		builder.append("</soap:Envelope>");

		m_body = builder.toString();
	}

	/*
	 * Convenience method to perform a retrieveContent on another url,
	 * without soap action, body or content type.
	 */
	public String retrieveContent(String url) throws CCSGeneralException
	{
		// These changes stay on the object. retrieveContent() passes post=true, so with no method
		// set yet this sends a POST with an empty body and Content-Length 0.
		m_url = url;
		m_soapAction = null;
		m_body = "";
		m_contentType = null;

		return retrieveContent();
	}
}
