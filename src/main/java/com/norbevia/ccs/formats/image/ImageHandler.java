/*
 * Configures an HTMLHandler whose output goes through an ImagePostProcessor.
 */
package com.norbevia.ccs.formats.image;

import com.norbevia.ccs.formats.ImagePostProcessor;
import com.norbevia.ccs.formats.html.HTMLHandler;

public class ImageHandler extends HTMLHandler 
{
	public ImageHandler()
	{
		postprocessor = new ImagePostProcessor();
	}
}
