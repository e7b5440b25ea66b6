/*
 * Writes a self-closing img tag: event 2600 starts it, and 2601 adds styles and alternate text,
 * closes the tag and pops this element.
 */
package com.norbevia.ccs.formats.html;

/**
 * <p>
 * HTMLImage
 * </p>
 * 
 */
public class HTMLImage extends AHTMLImageElement {

	public HTMLImage(HTMLHandler handler) {
		super(handler);
	}

	@Override
	public void processEvent(int eventId) {
		super.processEvent(eventId);
		switch (eventId) {
		case 2600:
			handler.write("<img");
			break;

		case 2601:
			writeStyles();
			writeImageAlternateText();
			handler.write("/>");
			handler.popFsm();
			break;
		}

	}
}
