/*
 * Presents a java.net.HttpURLConnection whose every overridden method forwards to a wrapped
 * sun.net HttpURLConnection, so requests behave like the platform's own HTTP connection plus a
 * Cookie header. The constructor builds that header once from the cookie array and sets it on the
 * wrapped connection. After that, configuration setters and response getters alike act on the
 * wrapped object, so values set through the wrapper are the ones read back. Handler creates one of
 * these each time it opens a URL.
 */
package com.norbevia.ccs.formats.image;

import com.norbevia.ccs.utility.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Cookie;

/**
 * Wrapper for the java.net.URLConnection class that sets the cookies.
 * 
 */
public class HttpURLConnectionWrapper extends HttpURLConnection {
	// The wrapped connection that all calls are delegated to
	protected sun.net.www.protocol.http.HttpURLConnection httpUrlConnectionImpl;

	/**
	 * The wrapped connection must not be connected yet, because request properties can only be
	 * added before connecting.
	 */
	public HttpURLConnectionWrapper(
			URL url,
			sun.net.www.protocol.http.HttpURLConnection httpUrlConnectionImpl,
			Cookie[] cookies) {
		// Fills the inherited URL field so the wrapper is a valid HttpURLConnection; the
		// delegating methods below read nothing from the inherited state.
		super(url);

		this.httpUrlConnectionImpl = httpUrlConnectionImpl;

		// Add cookies to the request
		String cookieString = Utilities.getCookiesString(cookies);
		// The Cookie header is set only when getCookiesString returns a string and at least one
		// cookie was passed; an empty array adds no header.
		if (cookieString != null && cookies.length > 0) {
			// setRequestProperty replaces any earlier value under the same key, so a later call to
			// setRequestProperty with "Cookie" on this wrapper overwrites this header.
			this.httpUrlConnectionImpl.setRequestProperty("Cookie", cookieString);
		}
	}

	/**
	 * @see java.net.HttpURLConnection.disconnect
	 */
	public void disconnect() {
		// Only the wrapped connection holds a socket, so closing it closes everything.
		this.httpUrlConnectionImpl.disconnect();
	}

	/**
	 * @see java.net.HttpURLConnection.usingProxy
	 */
	public boolean usingProxy() {
		return this.httpUrlConnectionImpl.usingProxy();

	}

	/**
	 * @see java.net.URLConnection.connect
	 */
	public void connect() throws IOException {
		// Sends the request with the Cookie header set in the constructor.
		this.httpUrlConnectionImpl.connect();

	}

	/**
	 * @see java.net.URLConnection.getInputStream
	 */
	public InputStream getInputStream() throws IOException {
		// Connects implicitly if needed. An error status makes it throw, and the body is then read
		// through getErrorStream.
		return this.httpUrlConnectionImpl.getInputStream();
	}

	/**
	 * @see java.net.URLConnection.getAllowUserInteraction
	 */
	public boolean getAllowUserInteraction() {
		return this.httpUrlConnectionImpl.getAllowUserInteraction();
	}

	/**
	 * @see java.net.URLConnection.getContent
	 */
	public Object getContent() throws IOException {
		return this.httpUrlConnectionImpl.getContent();
	}

	/**
	 * @see java.net.URLConnection.getContent
	 */
	public Object getContent(Class[] classes) throws IOException {
		return this.httpUrlConnectionImpl.getContent(classes);
	}

	/**
	 * @see java.net.URLConnection.getContentEncoding
	 */
	public String getContentEncoding() {
		return this.httpUrlConnectionImpl.getContentEncoding();
	}

	/**
	 * @see java.net.URLConnection.getContentLength
	 */
	public int getContentLength() {
		// Returns -1 when the length is unknown or larger than Integer.MAX_VALUE; use
		// getHeaderField for the raw value.
		return this.httpUrlConnectionImpl.getContentLength();
	}

	/**
	 * @see java.net.URLConnection.getContentType
	 */
	public String getContentType() {
		return this.httpUrlConnectionImpl.getContentType();
	}

	/**
	 * @see java.net.URLConnection.getDate
	 */
	public long getDate() {
		return this.httpUrlConnectionImpl.getDate();
	}

	/**
	 * @see java.net.URLConnection.getDefaultUseCaches
	 */
	public boolean getDefaultUseCaches() {
		return this.httpUrlConnectionImpl.getDefaultUseCaches();
	}

	/**
	 * @see java.net.URLConnection.getDoInput
	 */
	public boolean getDoInput() {
		return this.httpUrlConnectionImpl.getDoInput();
	}

	/**
	 * @see java.net.URLConnection.getDoOutput
	 */
	public boolean getDoOutput() {
		return this.httpUrlConnectionImpl.getDoOutput();
	}

	/**
	 * @see java.net.URLConnection.getExpiration
	 */
	public long getExpiration() {
		return this.httpUrlConnectionImpl.getExpiration();
	}

	/**
	 * @see java.net.URLConnection.getHeaderField
	 */
	public String getHeaderField(int n) {
		// On an HTTP connection, index 0 returns the status line and an index past the last header
		// returns null.
		return this.httpUrlConnectionImpl.getHeaderField(n);
	}

	/**
	 * @see java.net.URLConnection.getHeaderField
	 */
	public String getHeaderField(String name) {
		return this.httpUrlConnectionImpl.getHeaderField(name);
	}

	/**
	 * @see java.net.URLConnection.getHeaderFieldDate
	 */
	public long getHeaderFieldDate(String name, long Default) {
		// Returns Default when the header is missing or cannot be parsed as a date.
		return this.httpUrlConnectionImpl.getHeaderFieldDate(name, Default);
	}

	/**
	 * @see java.net.URLConnection.getHeaderFieldInt
	 */
	public int getHeaderFieldInt(String name, int Default) {
		// Returns Default when the header is missing or not an integer.
		return this.httpUrlConnectionImpl.getHeaderFieldInt(name, Default);
	}

	/**
	 * @see java.net.URLConnection.getHeaderFieldKey
	 */
	public String getHeaderFieldKey(int n) {
		// Returns null for index 0, the status line, which has no key.
		return this.httpUrlConnectionImpl.getHeaderFieldKey(n);
	}

	/**
	 * @see java.net.URLConnection.getIfModifiedSince
	 */
	public long getIfModifiedSince() {
		return this.httpUrlConnectionImpl.getIfModifiedSince();
	}

	/**
	 * @see java.net.URLConnection.getLastModified
	 */
	public long getLastModified() {
		return this.httpUrlConnectionImpl.getLastModified();
	}

	/**
	 * @see java.net.URLConnection.getOutputStream
	 */
	public OutputStream getOutputStream() throws IOException {
		// Throws ProtocolException unless setDoOutput(true) was forwarded to the wrapped
		// connection before connecting.
		return this.httpUrlConnectionImpl.getOutputStream();
	}

	/**
	 * @see java.net.URLConnection.getPermission
	 */
	public Permission getPermission() throws IOException {
		return this.httpUrlConnectionImpl.getPermission();
	}

	/**
	 * @see java.net.URLConnection.getRequestProperty
	 */
	public String getRequestProperty(String field) {
		// Reads the wrapped connection's request properties, where the constructor stored the
		// Cookie header.
		return this.httpUrlConnectionImpl.getRequestProperty(field);
	}

	/**
	 * @see java.net.URLConnection.getURL
	 */
	public URL getURL() {
		return this.httpUrlConnectionImpl.getURL();
	}

	/**
	 * @see java.net.URLConnection.getUseCaches
	 */
	public boolean getUseCaches() {
		return this.httpUrlConnectionImpl.getUseCaches();
	}

	/**
	 * @see java.net.URLConnection.setAllowUserInteraction
	 */
	public void setAllowUserInteraction(boolean allowuserinteraction) {
		this.httpUrlConnectionImpl.setAllowUserInteraction(allowuserinteraction);
	}

	/**
	 * @see java.net.URLConnection.setDefaultUseCaches
	 */
	public void setDefaultUseCaches(boolean defaultusecaches) {
		this.httpUrlConnectionImpl.setDefaultUseCaches(defaultusecaches);
	}

	/**
	 * @see java.net.URLConnection.setDoInput
	 */
	public void setDoInput(boolean doinput) {
		this.httpUrlConnectionImpl.setDoInput(doinput);
	}

	/**
	 * @see java.net.URLConnection.setDoOutput
	 */
	public void setDoOutput(boolean dooutput) {
		this.httpUrlConnectionImpl.setDoOutput(dooutput);
	}

	/**
	 * @see java.net.URLConnection.setIfModifiedSince
	 */
	public void setIfModifiedSince(long ifmodifiedsince) {
		this.httpUrlConnectionImpl.setIfModifiedSince(ifmodifiedsince);
	}

	/**
	 * @see java.net.URLConnection.setRequestProperty
	 */
	public void setRequestProperty(String field, String newvalue) {
		// Must run before connecting; once connected, the wrapped connection throws
		// IllegalStateException.
		this.httpUrlConnectionImpl.setRequestProperty(field, newvalue);
	}

	/**
	 * @see java.net.URLConnection.setUseCaches
	 */
	public void setUseCaches(boolean usecaches) {
		this.httpUrlConnectionImpl.setUseCaches(usecaches);
	}

	/**
	 * @see java.lang.Object.toString
	 */
	public String toString() {
		return this.httpUrlConnectionImpl.toString();
	}

	/**
	 * @see java.net.HttpURLConnection.getErrorStream
	 */
	public InputStream getErrorStream() {
		// Returns null unless the server answered with an error and sent a body.
		return this.httpUrlConnectionImpl.getErrorStream();
	}

	/**
	 * @see java.net.HttpURLConnection.getRequestMethod
	 */
	public String getRequestMethod() {
		return this.httpUrlConnectionImpl.getRequestMethod();
	}

	/**
	 * @see java.net.HttpURLConnection.getResponseCode
	 */
	public int getResponseCode() throws IOException {
		// Connects if needed and returns -1 when the response is not valid HTTP.
		return this.httpUrlConnectionImpl.getResponseCode();
	}

	/**
	 * @see java.net.HttpURLConnection.getResponseMessage
	 */
	public String getResponseMessage() throws IOException {
		return this.httpUrlConnectionImpl.getResponseMessage();
	}

	/**
	 * @see java.net.HttpURLConnection.setRequestMethod
	 */
	public void setRequestMethod(String method) throws ProtocolException {
		// Must run before connecting; an unsupported method name throws ProtocolException.
		this.httpUrlConnectionImpl.setRequestMethod(method);
	}

	/**
	 * @see java.net.URLConnection.setConnectTimeout
	 */
	public void setConnectTimeout(int timeout) {
		// Timeouts are in milliseconds: 0 waits forever and a negative value throws
		// IllegalArgumentException. The same rule holds for setReadTimeout.
		this.httpUrlConnectionImpl.setConnectTimeout(timeout);
	}

	/**
	 * @see java.net.URLConnection.getConnectTimeout
	 */
	public int getConnectTimeout() {
		return this.httpUrlConnectionImpl.getConnectTimeout();
	}

	/**
	 * @see java.net.URLConnection.setReadTimeout
	 */
	public void setReadTimeout(int timeout) {
		this.httpUrlConnectionImpl.setReadTimeout(timeout);
	}

	/**
	 * @see java.net.URLConnection.getReadTimeout
	 */
	public int getReadTimeout() {
		return this.httpUrlConnectionImpl.getReadTimeout();
	}

	/**
	 * @see java.net.HttpURLConnection.setInstanceFollowRedirects
	 */
	public void setInstanceFollowRedirects(boolean followRedirects) {
		this.httpUrlConnectionImpl.setInstanceFollowRedirects(followRedirects);
	}

	/**
	 * @see java.net.HttpURLConnection.getInstanceFollowRedirects
	 */
	public boolean getInstanceFollowRedirects() {
		return this.httpUrlConnectionImpl.getInstanceFollowRedirects();
	}

	/**
	 * @see java.net.URLConnection.getHeaderFields
	 */
	public Map<String, List<String>> getHeaderFields() {
		// The returned map cannot be changed, and the null key holds the status line.
		return this.httpUrlConnectionImpl.getHeaderFields();
	}
}
