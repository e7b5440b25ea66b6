package com.norbevia.ccs.formats.image;

import java.awt.MediaTracker;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.commons.httpclient.Cookie;

/**
 * HTML View Factory to make image views with cookies information
 * 
 */
public class CCSHTMLFactory extends HTMLEditorKit.HTMLFactory {
	MediaTracker mediaTracker;
	int id;
	Cookie[] cookies;

	/**
	 * Constructor for CCSHTMLFactory
	 * 
	 * @param mediaTracker
	 * @param cookies
	 */
	public CCSHTMLFactory(MediaTracker mediaTracker, Cookie[] cookies) {
		this.mediaTracker = mediaTracker;
		this.id = 0;
		this.cookies = cookies;
	}

	public View create(Element elem) {
		AttributeSet attr = elem.getAttributes();

		Object elementName = attr.getAttribute(StyleConstants.NameAttribute);

		if (elementName instanceof HTML.Tag) {
			HTML.Tag kind = (HTML.Tag) elementName;
			if (kind == HTML.Tag.IMG) {
				// Create the custom ImageView object
				CCSImageView ccsImageView = new CCSImageView(elem, cookies);

				mediaTracker.addImage(ccsImageView.getImage(), id);

				id++;
				return ccsImageView;
			}
		}

		// Default to html factory if no image
		return super.create(elem);
	}
}
