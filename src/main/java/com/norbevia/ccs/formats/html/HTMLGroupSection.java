/*
 * Writes a nested section that HTMLList, or another section on event 1900, pushes onto the
 * state-machine stack. Consecutive 1700 cells share one tr. Events 1040 and 1700 push an HTMLRow
 * or HTMLCell and re-inject the event, so the child also receives its opening event. Events 1801,
 * 1901 and 2001 close any open title row and pop this section.
 */
package com.norbevia.ccs.formats.html;

public class HTMLGroupSection extends AHTMLElement {

	private static final String TABLE_ROW = "tr";
	/**
	 * True while a tr opened for 1700 cells is still open. The check methods ensure each such tr
	 * is closed exactly once.
	 */
	boolean inColTitle = false;

	public HTMLGroupSection(HTMLHandler mainHandler) {
		super(mainHandler);
	}

	@Override
	public void processEvent(int eventId) {
		switch (eventId) {
		case 1801:
		case 1901:
		case 2001:
			checkEndColTitle();
			handler.popFsm();
			break;

		case 1040:
			handleRowToken(eventId);
			break;

		case 1700:
			handleColTitleToken(eventId);
			break;

		case 1900:
			handleSubGroupToken();
			break;
		}
	}

	private void handleSubGroupToken() {
		checkEndColTitle();

		handler.pushFsm(new HTMLGroupSection(handler));
	}

	private void handleColTitleToken(int eventId) {
		checkStartColTitle();

		handler.pushFsm(new HTMLCell(handler, eventId, true));
		handler.injectEvent(eventId);
	}

	private void handleRowToken(int eventId) {
		checkEndColTitle();

		handler.pushFsm(new HTMLRow(handler));
		handler.injectEvent(eventId);
	}

	private void checkStartColTitle() {
		if (!inColTitle) {
			handler.writeOpen(TABLE_ROW);
			inColTitle = true;
		}
	}

	private void checkEndColTitle() {
		if (inColTitle) {
			handler.writeClose(TABLE_ROW);
			inColTitle = false;
		}
	}
}
