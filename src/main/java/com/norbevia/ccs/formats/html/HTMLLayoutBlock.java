/*
 * Writes a div for a layout block: 16400 starts the tag, and 16401 finishes the start tag, closes
 * the div and pops. Event 2300 pushes an HTMLObserver, ending at 2301, for nested content.
 */
package com.norbevia.ccs.formats.html;

public class HTMLLayoutBlock extends AHTMLTableElement {
	
	protected static String BLOCK_BEGIN = "<div ";
	protected static String BLOCK = "div";
	
	public HTMLLayoutBlock(HTMLHandler handler) {
		super(handler);
	}

	@Override
	public void processEvent(int eventId) {
		super.processEvent(eventId);

		switch (eventId) {
					
		case 16400:
			handler.write(BLOCK_BEGIN);
			break;

		case 16401:
			closeStartTag();
			handler.writeClose(BLOCK);
			handler.popFsm();
			break;

		case 2300:
			closeStartTag();
			handler.pushFsm(new HTMLObserver(handler, 2301));
			handler.injectEvent(eventId);
			break;
			
		}

	}
}
