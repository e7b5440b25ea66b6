/*
 * Writes a repeater as a div: 5000 starts the tag, each 2300 pushes an HTMLObserver ending at
 * 2301, and 5001 closes the div and pops.
 */
package com.norbevia.ccs.formats.html;

/**
 * <p>
 * HTMLRepeater
 * </p>
 * 
 */
public class HTMLRepeater extends AHTMLElement {

	private static String RPT_BEGIN = "<div";
	private static String RPT_TAG = "div";
	boolean startTagClosed = false;
	
	public HTMLRepeater(HTMLHandler handler) {
		super(handler);
	}

	@Override
	public void reset() {
		super.reset();
		startTagClosed = false;
	}

	@Override
	public void processEvent(int eventId) {
		super.processEvent(eventId);

		switch (eventId) {
		case 2300:
			// Only the first 2300 finishes the start tag with styles and contexts. reset clears
			// the flag, so a reused instance starts over.
			if (!startTagClosed) {
				startTagClosed = true;
				writeStyles();
				handler.write(">");
				writeCtxes();
			}
			handler.pushFsm(new HTMLObserver(handler, 2301));
			break;
		case 5000:
			handler.write(RPT_BEGIN);
			break;

		case 5001:
			handler.writeClose(RPT_TAG);
			handler.popFsm();
			break;
		}
	}
}
