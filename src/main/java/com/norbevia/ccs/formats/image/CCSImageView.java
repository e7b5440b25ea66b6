package com.norbevia.ccs.formats.image;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.CCSLogger;
import com.norbevia.ccs.utility.CAMFactorySingleton;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.ImageView;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Custom ImageView class to add private content support.
 * 
 */

public class CCSImageView extends ImageView {

	Cookie[] cookies;

	/**
	 * Constructor
	 * 
	 * @param element
	 * @param cookies
	 */
	public CCSImageView(Element element, Cookie[] cookies) {
		super(element);
		this.cookies = cookies;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.text.html.ImageView#getImageURL()
	 */
	public URL getImageURL() {
		String src = (String) getElement().getAttributes()
				.getAttribute(HTML.Attribute.SRC);
		if (src == null) {
			return null;
		}
		URL reference = ((HTMLDocument) getDocument()).getBase();
		try {
			return new URL(reference, src);
		} catch (MalformedURLException e) {
		}
		return null;
	}

	/**
	 * 
	 * Overriding the get image to provide support for private content
	 */
	
	public Image getImage() {

		GetMethod getMethod = null;
		boolean flSecure = false;
		BufferedImage responseImage = null;
		InputStream httpResponseInputStream;
		HttpClient httpClient = null;
		
		URL url = getImageURL();
		// A source that does not resolve to a URL (e.g. relative, with no document base) has no image.
		if (url == null)
			return null;

		flSecure = url.getProtocol().equalsIgnoreCase("https");
		
		getMethod = new GetMethod(url.toString());
		
		try {
			// Use the URL to determine the host and port to present to the
			// createHttpClient
			httpClient = createClientConnection(url, flSecure);
			httpClient.getState().addCookies(cookies);
			if (httpClient.executeMethod(getMethod) == HttpStatus.SC_OK) {
				httpResponseInputStream = new ByteArrayInputStream(getMethod.getResponseBody());
				responseImage = ImageIO.read(httpResponseInputStream);
			}
		} catch (Exception e) {
			
			CCSGeneralException ccsGeneralException = new CCSGeneralException(
					"FMT=IMAGE_ERROR", e,500);

			CCSLogger.getInstance().logRuntimeErrorMessage(
					ccsGeneralException.getServerLocaleMessage(), null, null,
					null, ccsGeneralException.getSourceTrace());
			
		} finally {
			getMethod.releaseConnection();
		}
		return responseImage;
	}

	/**
	 * Returns a HttpClient that can be secure or not
	 * 
	 * @param url
	 *            The URL of the server to connect to.
	 * @param secure
	 *            Boolean - if true then use https
	 * @return The client connection
	 * @throws CAMCryptoException
	 */
	private HttpClient createClientConnection(URL url, boolean secure) throws CAMCryptoException {
		HttpClient client = CAMFactorySingleton.INSTANCE.getCAMFactory().createHttpClient(url.getHost() , url.getPort() , secure);
		return client;
	}
}
