/*
 * Writes one table row: 1040 opens the tr and 1041 closes it and pops. Each 1300 pushes an
 * HTMLCell and re-injects the event, so the cell also receives its opening event.
 */
package com.norbevia.ccs.formats.html;

/**
 * <p>
 * HTMLRow
 * </p>
 * 
 */
public class HTMLRow extends AHTMLElement {
	private static String TABLE_ROW = "tr";

	public HTMLRow(HTMLHandler main) {
		super(main);
	}

	@Override
	public void processEvent(int eventId) {
		switch (eventId) {
		case 1040:
			handler.writeOpen(TABLE_ROW);
			break;

		case 1041:
			handler.writeClose(TABLE_ROW);
			handler.popFsm();
			break;

		case 1300:
			handler.pushFsm(new HTMLCell(handler, eventId));
			handler.injectEvent(eventId);
			break;
		}
	}

}
