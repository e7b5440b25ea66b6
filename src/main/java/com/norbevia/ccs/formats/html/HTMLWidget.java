/*
 * Writes an embedded iframe: 17800 starts the tag, and 17900/17901 add styles and a src built from
 * the recorded URL with fmt=HTML appended. When accessibility is on, 17912/17913 add a title.
 * 17801 ends the start tag, closes the iframe and pops.
 */
package com.norbevia.ccs.formats.html;

import com.norbevia.ccs.utility.Utilities;

/**
 * <p>
 * HTMLWidget
 * </p>
 * 
 */
public class HTMLWidget extends AHTMLElement {

	private static final String HTML_IFRAME_TITLE = "title";

	public HTMLWidget(HTMLHandler handler) {
		super(handler);
	}

	@Override
	public void processEvent(int eventId) {
		super.processEvent(eventId);
		switch (eventId) {
		case 17800:
			handler.write("<iframe");
			break;

		case 17801:
			handler.write(">");
			handler.writeClose("iframe");
			handler.popFsm();
			break;

		case 17900:
			writeStyles();
			handler.RecordTextNodeOn();
			break;

		case 17901:
			StringBuffer sb = new StringBuffer();
			String value = handler.getTextNode().trim();
			sb.append(value);

			// Join with '&' when the URL already carries a query string, otherwise start one with '?'.
			if (value.indexOf('?') > 0) {
				sb.append("&");
			} else {
				sb.append("?");
			}
			// For example, "/r?id=5" becomes "/r?id=5&fmt=HTML", and "/r" becomes "/r?fmt=HTML".
			sb.append("fmt=HTML");

			handler.writeAttribute("src", Utilities.escapeXML(sb.toString()));
			break;

		case 17912:
			if (handler.isGeneratingA11Y()) {
				// Recording starts only under accessibility, matching the check at 17913 that
				// reads the text and stops recording.
				handler.RecordTextNodeOn();
			}
			break;

		case 17913:
			if (handler.isGeneratingA11Y()) {
				String textNode = handler.getTextNode();
				handler.writeAttribute(HTML_IFRAME_TITLE, textNode);
				handler.RecordTextNodeOff();
			}
			break;
		}

	}
}
