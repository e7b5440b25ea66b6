/*
 * Renders a dashboard, described as XML on the inherited input stream, into a PNG and writes it to
 * the inherited output stream, optionally as CCLWeb64 text. process parses the input into a dom4j
 * document. A DashboardPanelBuilder then supplies the content loader, the Dashboard model and the
 * Swing panel. DashboardImage paints that panel into a picture, and genImageByte encodes it. The
 * conversation's "cookies" and "version" properties reach the panel; a null conversation gives an
 * empty cookie array and a null version.
 */
package com.norbevia.ccs.formats.dashboardimage;

import com.norbevia.ccl4j.util.CCLWeb64;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.formats.APostProcessor;
import com.norbevia.ccs.formats.dashboardimage.impl.DashboardImage;
import com.norbevia.ccs.formats.dashboardimage.impl.DashboardPanelBuilder;
import com.norbevia.ccs.formats.dashboardimage.ldx.Dashboard;
import com.norbevia.ccs.formats.dashboardimage.panel.DashboardRequest;
import com.norbevia.ccs.formats.dashboardimage.panel.WidgetContentLoader;
import com.norbevia.ccs.service.CCSLogger;
import com.norbevia.ccs.service.Conversation;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.swing.JPanel;

import org.apache.commons.httpclient.Cookie;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public class DashboardImagePostProcessor
  extends APostProcessor
{
    @Override
    public void process ( int width, int height, boolean bBase64, Conversation conversation )
    {
		// With no conversation the panel gets an empty cookie array rather than null.
		Cookie[]         cookies = null == conversation ? new Cookie[0] : (Cookie[])conversation.getProperty ( "cookies" );
		Document         ldx = parseInput ( input );
		String           version = null == conversation ? null : (String)conversation.getProperty ( "version" );
		// One builder supplies loader, model and panel, so all three share the same DashboardUtils
		// instance.
		DashboardRequest dashboardRequest = new DashboardPanelBuilder ();
		WidgetContentLoader contentLoader = dashboardRequest.contentLoader ();
		// The model must exist before the panel, because the panel drains the model's widget queue
		// as it adds widgets.
		Dashboard           dashboard = dashboardRequest.dashboard ( ldx, contentLoader );
		Dimension           dimension = new Dimension ( width, height );
		// The requested dimension is used twice: the panel uses it to choose square or rectangular
		// sizing, and DashboardImage uses it later as the target size.
		final JPanel        jPanel = dashboardRequest.jPanel ( dashboard, version, cookies, dimension, contentLoader );
							// addNotify makes the panel and its children displayable even though
							// no window holds them, before they are painted into an image.
							jPanel.addNotify ();
		byte[]              imageByte;
		try
		{
			// DashboardImage paints the panel at its preferred size, capped at 2048 per side, then
			// scales the result into dimension when both sides are positive.
			DashboardImage 		imageMaker = new DashboardImage ( jPanel, dimension );
			BufferedImage 		image = imageMaker.image ();
			        		    imageByte = genImageByte ( image, "png" );	
			                	// In Base64 mode the PNG bytes are replaced by their CCLWeb64
			                	// text, turned back into bytes with the platform default charset.
			                	if ( bBase64 )
			                		imageByte = CCLWeb64.encode ( imageByte ).getBytes ();
							    output.write ( imageByte );
							    output.flush ();
		}
		catch ( IOException e )
		{
			// A write failure is logged with status 500 and printed, but not rethrown, so the
			// caller sees process return normally.
			CCSGeneralException ccse = new CCSGeneralException(
				"PARSE_STREAM_ERROR", e, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			CCSLogger.getInstance().logRuntimeErrorMessage(
				ccse.getServerLocaleMessage(),
				null, null, null, ccse.getSourceTrace());
			e.printStackTrace();
		}
    }

    /**
     * Encodes with the first ImageIO writer registered for the format name, e.g. "png". Any
     * exception, including next() finding no writer for an unknown format, makes the method return
     * null instead of bytes.
     */
    public byte[] genImageByte ( BufferedImage image, String format )
    {
    	byte[] imageInByte;
    	try
    	{
			ByteArrayOutputStream baos = new ByteArrayOutputStream ();
      		ImageOutputStream ios = ImageIO.createImageOutputStream(baos);
      		Iterator writers = ImageIO.getImageWritersByFormatName ( format );
      		ImageWriter writer = (ImageWriter)writers.next ();
      		writer.setOutput ( ios );
      		writer.write ( image );
      		// The image stream is flushed and closed before toByteArray so that no encoded bytes
      		// are still buffered when the array is taken.
      		ios.flush ();
      		ios.close ();
      		imageInByte = baos.toByteArray();
    	}
    	catch ( Exception e )
    	{
    		return null;
    	}
      	return imageInByte;
    }
    

    /**
     * Reads the whole stream into a dom4j document. Any failure is logged as a server error and
     * yields null instead of an exception.
     */
    protected Document parseInput ( InputStream input )
    {
    	SAXReader 	reader = new SAXReader();
    	
    	try
    	{
    		// Do not resolve external entities
    		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		// Wrapping the raw stream in an InputSource lets the parser detect the character
    		// encoding from the XML itself.
    		return reader.read(new InputSource( input ));
    	}
    	catch ( Exception e )
		{
			CCSGeneralException ccse = new CCSGeneralException(
				"PARSE_STREAM_ERROR", e, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			CCSLogger.getInstance().logRuntimeErrorMessage(
				ccse.getServerLocaleMessage(),
				null, null, null, ccse.getSourceTrace());
    	}
    	return null;
    }
}
