/*
 * Writes a table of contents as a div containing one clickable entry per 6006 event. Before the
 * first entry the outer start tag is finished. Then a TOCEntry is pushed and 6006 is re-injected
 * so the entry writes its own div start. Each entry wraps its content in a one-row, full-width
 * table, and each 2300/2301 pair becomes a td filled by a nested HTMLObserver. The bookmark text
 * recorded between 6002 and 6003 becomes an onclick that moves document.location to that anchor.
 */
package com.norbevia.ccs.formats.html;

/**
 * <p>
 * HTMLTableOfContents
 * </p>
 * 
 */
public class HTMLTableOfContents extends AHTMLElement {

	private static final String DIV_START = "<div ";
	private static final String DIV_TAG = "div";
	private boolean startTagClosed = false;

	public HTMLTableOfContents(HTMLHandler handler) {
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
		case 6000:
			handler.write(DIV_START);
			break;

		case 6001:
			checkCloseStartTag();
			handler.writeClose(DIV_TAG);
			handler.popFsm();
			break;

		case 6006:
			checkCloseStartTag();
			handler.pushFsm(new TOCEntry(handler));
			handler.injectEvent(eventId);
			break;
		}
	}

	/**
	 * Keeps ASCII letters and digits and turns every other char into a backslash, a u and four hex
	 * digits, so the text stays inside the quoted script string. For example, a space becomes
	 * backslash-u-0020. Null input returns null.
	 */
	private static String escapeScriptString(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 128 && Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	private void checkCloseStartTag() {
		if (!startTagClosed) {
			startTagClosed = true;
			writeStyles();
			handler.write(">");
		}
	}

	public class TOCEntry extends AHTMLElement {

		private static final String START_TOC_ENTRY_TABLE = "<table cellpadding=\"0\" style=\"border-collapse: collapse; width: 100%;\">";
		private static final String TABLE_ROW = "tr";
		private static final String TABLE_TAG = "table";
		private static final String TABLE_CELL = "td";
		/**
		 * False until the first 2300. That event finishes the entry div's start tag and opens the
		 * wrapper table and row once.
		 */
		private boolean startClosed;

		public TOCEntry(HTMLHandler handler) {
			super(handler);
		}

		@Override
		public void processEvent(int eventId) {
			super.processEvent(eventId);
			switch (eventId) {
			case 2300:
				checkNeedCloseStartTag();
				handler.writeOpen(TABLE_CELL);
				handler.pushFsm(new HTMLObserver(handler, 2301));
				break;

			case 2301:
				handler.writeClose(TABLE_CELL);
				break;
				
			case 6002:
				handler.RecordTextNodeOn();
				break;

			case 6003:
				String script = "document.location='#" + escapeScriptString(handler.getTextNode())
						+ "';";
				// The attribute lands on the entry div's start tag, which is still open only
				// before the first 2300 finishes it.
				handler.writeAttribute("onclick", script);
				if (handler.isGeneratingA11Y()) {
					// With accessibility on, Enter or Space (key codes 13 and 32) runs the same
					// script, and Tab (9) keeps its default behaviour.
					handler.writeAttribute("onkeypress", "if (event.keyCode==9) return true; else if (event.keyCode==13 || event.keyCode==32 || event.charCode==32)"
							+ script + "return false;");
				}
				handler.RecordTextNodeOff();
				break;

			case 6006:
				handler.write("<div ");
				if (handler.isGeneratingA11Y()) {
					handler.writeAttribute("role", "link");
				}
				break;

			case 6007:
				// Closes, in reverse order, the row and table opened at the first 2300 and the div
				// written at 6006.
				handler.writeClose(TABLE_ROW);
				handler.writeClose(TABLE_TAG);
				handler.writeClose(DIV_TAG);
				handler.popFsm();
				break;
			}
		}

		private void checkNeedCloseStartTag() {
			if (!startClosed) {
				startClosed = true;
				writeStyles();
				handler.write(">");
				writeCtxes();
				handler.write(START_TOC_ENTRY_TABLE);
				handler.writeOpen(TABLE_ROW);
			}
		}
	}
}
