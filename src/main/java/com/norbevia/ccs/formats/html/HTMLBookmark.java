/*
 * Writes an empty named anchor. One event opens <a and starts recording, the next writes the
 * escaped text as the name attribute, and a closing event writes /> and pops this state machine
 * off the handler.
 */
package com.norbevia.ccs.formats.html;

import com.norbevia.ccs.utility.Utilities;

public class HTMLBookmark extends AHTMLElement {
	protected static String ANCHOR_OPEN = "<a"; //$NON-NLS-1$
	protected static String FINISH_TAG = "/>"; //$NON-NLS-1$
	
	public HTMLBookmark(HTMLHandler handler) {
		super(handler);
	}

	@Override
	public void processEvent(int event) {
		switch (event) {
		case 4003: {
			handler.write(FINISH_TAG);
			handler.popFsm();
			break;
		}
		case 4006: {
			handler.RecordTextNodeOn();
			handler.write(ANCHOR_OPEN);
			break;
		}
		case 4007: {
			handler.writeAttribute("name", Utilities.escapeXML(handler.getTextNode())); //$NON-NLS-1$
			handler.RecordTextNodeOff();
			break;
		}
		}
	}
}
