/*
 * Adds image handling to the element state machine. One event pair records an image reference and
 * resolves it into a src attribute, and another pair captures alternate text for
 * writeImageAlternateText. Resolution rewrites the reference according to its form, passes graphic
 * selectors through Utilities.IRIEncode, and escapes the result for XML. When the conversation's
 * embedImages property is Boolean true, the reference is replaced with the result of an HTTP fetch
 * through AHTMLImageBase64DataURI. If the fetch fails, a warning is logged and the escaped URL is
 * used.
 */
package com.norbevia.ccs.formats.html;

import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.CCSLogger;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.transports.IHTTPClientExecution;
import com.norbevia.ccs.utility.Utilities;

import java.io.IOException;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Superclass for all HTML elements that may reference images.
 *
 */

public abstract class AHTMLImageElement extends AHTMLElement {
	
	protected static final String SRC = "src";
	protected static final String VERSION_BASE = "versionBase";
	protected static final String PATH_SEPERATOR = "/";
	protected static final String IMG_BEGIN = "<img";
	protected static final String IMG_END = "/>";
	protected static final String IMG_ALT = "alt";
	protected String alternateText = null;
	/**
	 * Matches only a whole reference made of img and one or more digits, such as img12; neither
	 * img nor img12a matches.
	 */
	private static final Pattern IMG_DIGIT_PATTERN = Pattern.compile("^img\\d+$");

	public AHTMLImageElement(HTMLHandler handler) {
		super(handler);
	}
	
	protected void generateImageURL() {
		
		String versionBase = (String) handler.getGlobal(VERSION_BASE);
		StringBuffer src = new StringBuffer();
		String customSrc = handler.getTextNode();
		boolean isImgWithDigits = false;
		Matcher mat = IMG_DIGIT_PATTERN.matcher(customSrc);
		if (mat.find() == true)
			isImgWithDigits = true;

		// The reference has three forms. A leading .. is replaced by the webcontent root, so
		// ../x.png becomes root/x.png. A query, a graphic reference or an imgN name gets the
		// gateway URI and versionBase as a prefix. Anything else is used unchanged.
		if (customSrc.startsWith("..")) {
			customSrc = handler.getWebcontentRoot() + customSrc.substring(2);
		} else if (customSrc.startsWith("?") || customSrc.startsWith("graphic") || isImgWithDigits) {
			src.append(handler.getGatewayURI());
			// A query attaches directly to the gateway URI, while a path reference gets a
			// separator first.
			if (!customSrc.startsWith("?")) {
				src.append(PATH_SEPERATOR);
			}
			if (!Utilities.isNullOrEmpty(versionBase)) {
				src.append(versionBase);
				src.append(PATH_SEPERATOR);
			}
			// img12 becomes graphic[@name="img12"], the same selector form a graphic reference
			// uses.
			if (isImgWithDigits)
				customSrc = "graphic[@name=\"" + handler.escapeIfNeeded(customSrc) + "\"]";
		}

		// only graphic name references are IRI-encoded
		if (customSrc.contains("graphic[@name=\""))
			customSrc = Utilities.IRIEncode(customSrc, true);

		src.append(customSrc);		
		String srcValue;
		boolean embedImages = false;
		Conversation protocolConversation = handler.getConversation();
		if (null != protocolConversation) {
			// Only a Boolean TRUE property enables embedding; a missing conversation or any other
			// value leaves it off.
			embedImages = Boolean.TRUE.equals(protocolConversation.getProperty("embedImages"));
		}

		// This escaped URL is used when embedding is off. Embedding passes the raw URL to the
		// fetch, whose result is escaped inside imageValueDataURI.
		srcValue = Utilities.escapeXML(src.toString());

		if (embedImages) {
			srcValue = imageValueDataURI(src.toString(), Utilities.httpRequestCookies(protocolConversation));
		}

		// collapse a double slash before gdi
		handler.writeAttribute("src", srcValue.replace("//gdi", "/gdi"));
	}
	
	// each image request needs its own url and that image is encoded i.e. convert
	// base64:<string>
	private String imageValueDataURI(final String urlValue, Cookie[] cookies) {

		String encodeImage = null;
		try {
			// A one-off execution that sends a GET for urlValue through
			// Utilities.createClientConnection and carries the conversation's cookies.
			IHTTPClientExecution httpClientExecution = new IHTTPClientExecution( ) {
                @Override
                public String url( ) {
                    return urlValue;
                }

                @Override
                public HttpMethodBase httpMethodBase( String strIRI ) {
                    return new GetMethod( strIRI );                    
                }

                @Override
                public HttpClient httpClient( URI url ) throws CCSGeneralException {
                    return Utilities.createClientConnection( url );
                }

                @Override
                public void execute( HttpClient httpClient, HttpMethodBase httpMethodBase ) throws HttpException, IOException {
                    httpClient.executeMethod( httpMethodBase );
                }

                @Override
                public Cookie[] cookies( ) {
                    return cookies;
                }};            
            
			AHTMLImageBase64DataURI encoddingImageUri = new AHTMLImageBase64DataURI(httpClientExecution);
			
			// The plain URL comes back when the image is not embedded; it is escaped like every src.
			encodeImage = Utilities.escapeXML(encoddingImageUri.encodeImage());

		} catch (Exception e) {
			// Any failure is logged as a warning with status 404 and the URL as parameter. The
			// plain escaped URL is returned so the src attribute is still written.
			String unresolvedURI = urlValue;
			String message = e.getMessage();
			String[] emptyParms = {unresolvedURI};
			CCSGeneralException exception = new CCSGeneralException(message, emptyParms, 404 );
			String msg = exception.getMessage( );
			String sourceTrace = exception.getSourceTrace( );

			CCSLogger.getInstance( ).logRuntimeWarning( msg, null, null, null, sourceTrace );

			encodeImage = Utilities.escapeXML(urlValue);
		}

		return encodeImage;
	}	
	
	@Override
	public void reset() {
		// Clears the alt text so it does not carry over to the next image.
		super.reset();
		alternateText = null;
	}

	public void writeImageAlternateText() {
		// alt is always written, and is empty when no text was captured.
		handler.writeAttribute(IMG_ALT, alternateText != null ? Utilities.escapeXML(alternateText) : "");
	}

	@Override
	public void processEvent(int event) {
		// Base events run first, so image elements also collect id, style, ctx and drill data.
		super.processEvent(event);
		switch (event) {

		case 3200: {
			handler.RecordTextNodeOn();
			break;
		}
		case 3201: {
			this.generateImageURL();
			break;
		}
		case 150202: {
			handler.RecordTextNodeOn();
			break;
		}
		case 150203: {
			this.alternateText = handler.getTextNode();
			// Recording is turned off after reading here, unlike the src pair.
			handler.RecordTextNodeOff();
			break;
		}
		}

	}

}
