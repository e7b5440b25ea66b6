package com.norbevia.ccs.formats.image;

import java.awt.MediaTracker;

import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.commons.httpclient.Cookie;

/**
* Special EditorKit implementation to pass mediatracker and cookies into the image factory
* 
*
*/
public class CCSEditorKit extends HTMLEditorKit {
	private static final long serialVersionUID = 1L;
	CCSHTMLFactory factory;
	MediaTracker mediaTracker;
	
	/**
	* Constructor
	* 
	* @param mediaTracker	A mediatracker object to track all the images
	* @param cookies	A list of cookies for private content access
	*/
	public CCSEditorKit(MediaTracker mediaTracker, Cookie[] cookies) {
		this.mediaTracker = mediaTracker;
		
		factory = new CCSHTMLFactory(this.mediaTracker, cookies);
	}
	
	public ViewFactory getViewFactory() {
		return factory;
	}
	
	public MediaTracker getMediaTracker() {
		return mediaTracker;
	}

}
