/*
 * Writes a list as a borderless table. Runs of column-title cells (1700) share one tr, which stays
 * open until event 1800, 2000 or 2100 arrives. At that point an HTMLGroupSection takes over. With
 * accessibility on, output is buffered from the start tag, and handlePendingRoleAttributeWriting
 * runs after the table closes.
 */
package com.norbevia.ccs.formats.html;

/**
 * <p>
 * HTMLList
 * </p>
 * 
 */
public class HTMLList extends AHTMLTableElement {
	
	boolean inColTitle = false;

	public HTMLList(HTMLHandler handler) {
		super(handler);
	}

	@Override
	public void processEvent(int eventId) {
		super.processEvent(eventId);
		switch (eventId) {

		case 1020:
			handler.write("<table cellspacing=\"0\" cellpadding=\"0\" border=\"0\"");
			if (handler.isGeneratingA11Y()) {
				handler.startPendingBuffer();
			}
			break;
			
		case 1021:
			handler.writeClose("table");
			if (handler.isGeneratingA11Y()) {
				handlePendingRoleAttributeWriting();
			}
			handler.popFsm();
			break;

		case 1700:
			handleColTitleToken(eventId);
			break;

		// In these cases, if necessary, we need to close the previous
		// column title, and then we need to push a group section onto
		// the stack.
		case 1800:
		case 2000:
		case 2100:
			handleGroupHeaderFooterToken();
			break;

		case 1900:
			// Unlike 1800, 2000 and 2100, event 1900 pushes a section without finishing the start
			// tag or closing an open title row.
			handler.pushFsm(new HTMLGroupSection(handler));
			break;
		}
	}

	private void handleColTitleToken(int eventId) {
		closeStartTag();
		startColumnTitles();
		// Later 1700 events therefore add cells to the same title row.
		inColTitle = true;

		handler.pushFsm(new HTMLCell(handler, eventId, true));
		handler.injectEvent(eventId);
	}

	private void handleGroupHeaderFooterToken() {
		closeStartTag();
		closeColumnTitles();
		handler.pushFsm(new HTMLGroupSection(handler));
	}

	private void startColumnTitles() {
		if (!inColTitle) {
			handler.writeOpen("tr");
			inColTitle = true;
		}
	}

	private void closeColumnTitles() {
		if (inColTitle) {
			handler.writeClose("tr");
			inColTitle = false;
		}
	}

}
