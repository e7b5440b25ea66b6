/*
 * Writes a borderless layout table whose rows arrive as 16200/16201 pairs and cells as 16100/16101
 * pairs, while 2300 pushes an HTMLObserver for nested content. Each new tr or td start tag is left
 * open, so rowspan (1600/1601) and colspan (1500/1501) text can still be added as attributes.
 * closeStartTag finishes the pending tag before anything else is written.
 */
package com.norbevia.ccs.formats.html;

public class HTMLLayoutTable extends AHTMLTableElement {

	boolean hasFormatVal = false;

	public HTMLLayoutTable(HTMLHandler handler) {
		super(handler);
	}

	@Override
	public void processEvent(int eventId) {
		super.processEvent(eventId);

		switch (eventId) {
		case 16000:
			handler.write("<table cellspacing=\"0\" cellpadding=\"0\" border=\"0\"");
			if (handler.isGeneratingA11Y()) {
				handler.writeAttribute("role", "presentation");
				writeTableSummaryId();
			}
			break;

		case 16001:
			closeStartTag();
			handler.writeClose("table");
			if (handler.isGeneratingA11Y()) {
				writeTableSummary();
			}
			handler.popFsm();
			break;

		case 16100:
			closeStartTag();
			handler.write("<td");
			// Marks the td start tag as open, so the next closeStartTag call finishes it after any
			// span attributes.
			this.startTagClosed = false;
			break;

		case 16101:
			closeStartTag();
			handler.writeClose("td");
			break;

		case 16200:
			closeStartTag();
			handler.write("<tr");
			startTagClosed = false;
			break;

		case 16201:
			closeStartTag();
			handler.writeClose("tr");
			break;

		case 1600:
			handler.RecordTextNodeOn();
			break;

		case 1601:
			// The text recorded since 1600 becomes the attribute value.
			handler.writeAttribute("rowspan", handler.getTextNode());
			handler.RecordTextNodeOff();
			break;
			
		case 1500:
			handler.RecordTextNodeOn();
			break;

		case 1501:
			handler.writeAttribute("colspan", handler.getTextNode());
			handler.RecordTextNodeOff();
			break;

		case 2300:
			closeStartTag();
			handler.pushFsm(new HTMLObserver(handler, 2301));
			handler.injectEvent(eventId);
			break;

		}

	}
}
