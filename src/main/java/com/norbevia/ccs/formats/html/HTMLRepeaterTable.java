/*
 * Writes a repeater as a borderless table whose rows are handled by HTMLRow. On each 1040 the
 * start tag is finished once, then an HTMLRow is pushed and the event re-injected so it opens the
 * tr. With accessibility on, output is buffered from the start tag so
 * handlePendingRoleAttributeWriting can run at 5007.
 */
package com.norbevia.ccs.formats.html;

/**
 * <p>
 * HTMLRepeaterTable
 * </p>
 * 
 */
public class HTMLRepeaterTable extends AHTMLTableElement {

	public HTMLRepeaterTable(HTMLHandler handler) {
		super(handler);
	}

	@Override
	public void processEvent(int eventId) {
		super.processEvent(eventId);
		switch (eventId) {

		case 5006:
			handler.write("<table cellspacing=\"0\" cellpadding=\"0\" border=\"0\"");
			if (handler.isGeneratingA11Y()) {
				handler.startPendingBuffer();
			}
			break;

		case 5007:
			handler.writeClose("table");
			if (handler.isGeneratingA11Y()) {
				handlePendingRoleAttributeWriting();
			}
			handler.popFsm();
			break;

		case 1040:
			if (!startTagClosed) {
				writeStyles();
				handler.write(">");
				writeCtxes();
				startTagClosed = true;
			}
			handler.pushFsm(new HTMLRow(handler));
			handler.injectEvent(eventId);
			break;
		}
	}
}
