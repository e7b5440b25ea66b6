/*
 * Turns HTML into a PNG picture. process reads the whole input as text, renders it off screen in a
 * Swing text pane with the conversation's cookies, and optionally fits the result into a requested
 * box. It then encodes it as PNG and writes the bytes to the output, base64-encoded if asked.
 * capture does the rendering, resizeImage the fitting and genImageByte the encoding; I/O errors
 * are printed rather than rethrown.
 */
package com.norbevia.ccs.formats;

import com.norbevia.ccl4j.util.CCLWeb64;
import com.norbevia.ccs.formats.image.CCSEditorKit;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.utility.Utilities;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JEditorPane;
import javax.swing.JTextPane;

import org.apache.commons.httpclient.Cookie;

public class ImagePostProcessor extends APostProcessor {
	
	/**
	 * Renders the html read from the input as a png image and writes it to the output,
	 * optionally resized and base64 encoded.
	 */
	@Override
    public void process(int w,int h, boolean base64, Conversation conversation) {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
    	byte buf[] = new byte[4096];
    	int c = -1;
		try {
			while((c=this.input.read(buf))!=-1)
				baos.write(buf,0,c);

			// The bytes are decoded with the platform default charset, since toString is called
			// without one.
			String html = baos.toString();
			Cookie[] cookies;
			// Without a conversation the renderer gets an empty cookie array; otherwise it gets
			// whatever the cookies property holds.
			if (null == conversation)
				cookies = new Cookie[0];
			else
				cookies = (Cookie[]) conversation.getProperty("cookies");
			BufferedImage img = capture(html, cookies);
			// Resizing happens only when both sizes are positive; for example, w 300 with h 0
			// keeps the rendered size.
			if (( w > 0 ) && (h > 0)) {
				img = resizeImage( img, w, h );
			}

			//convert image into string output in base64 encoded.
			byte buffer[] = genImageByte(img,"png");
			// genImageByte signals failure with null, which is turned into an IOException so the
			// catch below handles it and nothing is written.
			if (buffer == null)
				throw new IOException("image encoding failed");
			if(base64)
			{
				buffer = CCLWeb64.encode(buffer).getBytes();
			}
			output.write(buffer);
			output.flush();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	private BufferedImage capture(String html, Cookie[] cookies) {
		
		JTextPane jp = new JTextPane();
		jp.setContentType("text/html");
	    jp.setSize(10, 10);
	    jp.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
	    jp.putClientProperty(JEditorPane.W3C_LENGTH_UNITS, Boolean.TRUE);

	    MediaTracker tracker = new MediaTracker(jp);
	    // The tracker is handed to the editor kit, and waitForAll below blocks until the images
	    // registered with it have loaded.
	    jp.setEditorKit(new CCSEditorKit(tracker,cookies));
	    jp.setText(Utilities.htmlRemoveJavascriptTags(html));
	    // wait until all tracked images are loaded; an interruption is only logged.
	    try {
			tracker.waitForAll();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	    // The image takes the pane's preferred size after content and images are loaded, so its
	    // dimensions follow the rendered HTML.
	    Dimension size = jp.getPreferredSize();
	    jp.setSize(size);
	    Rectangle rect = new Rectangle(0,0,size.width,size.height);
	    boolean opaque =  jp.isOpaque(); 
	    // this turn the background opaque even the original set is transparent.
	    jp.setOpaque(true);
	    
	    // The image has no alpha channel, so the pane is made opaque for painting and its earlier
	    // opacity is restored afterward.
	    BufferedImage img = new BufferedImage(rect.width, rect.height, BufferedImage.TYPE_INT_RGB);
	    Graphics2D g2 = img.createGraphics();
		
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);

	    g2.setClip(rect);
	    
	    jp.paint(g2);
	    g2.dispose();
	    // bring it back
	    jp.setOpaque(opaque); 
	    return img;
	}

	
	public BufferedImage resizeImage(BufferedImage source, int w,int h) {
		BufferedImage dest = null;
		int imgX, imgY;
	
		//  if the requested h and w is the same as source image there's nothing to do.
		if (source.getWidth() == w && source.getHeight() == h) {
			return source;
		}
	
		// The larger of the two shrink factors makes the scaled picture fit inside w by h with its
		// aspect ratio kept. For an 800x400 source and a 200x200 box the ratios are 4 and 2, so 4
		// is used and the picture becomes 200x100.
		float ratio = Math.max( (float) source.getWidth() / w, (float) source.getHeight() / h );
		
		imgX = Math.round(source.getWidth()/ratio);
		imgY = Math.round(source.getHeight()/ratio);
	
		dest = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = dest.createGraphics();

		g2.setComposite(AlphaComposite.Src);	    
		// set hints for the best resized version
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		
		//set the background.
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, w, h);

		// The scaled picture is centred on the white background; in that example it is drawn at x
		// 0, y 50, leaving white bands above and below.
		g2.drawImage( source, ( w - imgX ) / 2, ( h - imgY ) / 2, imgX, imgY, null );
		g2.dispose();
	
		return dest;
	
	}


	/**
	 * Encodes the image in the given format.
	 * @param bImage
	 * @param type
	 * @return the encoded bytes, or null on failure
	 */
	public byte[]genImageByte(BufferedImage bImage, String type) 
	{
		byte result[] = null;
		try
		{
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			ImageOutputStream ios = ImageIO.createImageOutputStream( output );
			try {
				// The first writer registered for the format name is used; if none exists, next
				// throws and the catch below returns null.
				ImageWriter writer = ImageIO.getImageWritersByFormatName(type).next();
				try {
					writer.setOutput( ios );
					writer.write( bImage);
					ios.flush();
				} finally {
					writer.dispose();
				}
			} finally {
				// The writer is disposed and the stream closed in finally blocks before the
				// collected bytes are read.
				ios.close();
			}
			result = output.toByteArray();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
		
	}

}
