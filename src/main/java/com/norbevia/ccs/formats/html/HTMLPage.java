/*
 * Writes a page as a div. Events 2000, 2100 and 2900 open nested divs that 2001, 2101 and 2901
 * close, and 2300 pushes an HTMLObserver for page content. The page start tag stays open until the
 * first nested div or the page end. At that point checkCloseStartTag writes the styles, the '>'
 * and the contexts.
 */
package com.norbevia.ccs.formats.html;

import com.ibm.norbevia.ccs.internal.utility.Constants;

/**
 * <p>
 * HTMLPage
 * </p>
 * 
 */
public class HTMLPage extends AHTMLElement {
	
	private static final String DIV = "div";
	private static final String START_DIV = "<div";
	private boolean isStartTagClosed = false;
	/**
	 * Ensures addSecondaryOps runs once per page: at 2800 for requests other than V3, otherwise
	 * when the start tag is closed.
	 */
	private boolean isWriteSecondaryOps = false;
	
	public HTMLPage(HTMLHandler handler) {
		super(handler);
	}

	@Override
	public void processEvent(int eventId) {
		super.processEvent(eventId);

		switch (eventId) {
		case 2800:
			handler.write(START_DIV);
			if (handler.getRequestVersion() != Constants.RequestVersion.V3) {
				isWriteSecondaryOps = true;
				this.addSecondaryOps();
			}
			break;
		
		case 2801:
			checkCloseStartTag();
			
			handler.writeClose(DIV);
			handler.popFsm();
			break;

		case 2300:
			handler.pushFsm(new HTMLObserver(handler, 2301));
			break;
			
		case 2000:
		case 2100:
		case 2900:
			checkCloseStartTag();
			
			handler.writeOpen(DIV);
			break;

		case 2001:
		case 2101:
		case 2901:
			handler.writeClose(DIV);
			break;

		}

	}

	private void checkCloseStartTag() {
		if(!isStartTagClosed) {
			writeStyles();
			handler.write(">");
			writeCtxes();
			isStartTagClosed = true;
			if (!isWriteSecondaryOps) {
				isWriteSecondaryOps = true;
				this.addSecondaryOps();
			}
		}
	}
}
