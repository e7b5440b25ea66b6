/*
 * Writes rich text as HTML: a div for the whole object (7000/7001), with nested divs, spans,
 * lists, items, tables, rows and cells opened and closed by paired events. Start tags are left
 * open with tagOpen set so styles and contexts can follow. closeTagIfNecessary finishes a pending
 * tag before child content is written. Text arrives either as a raw value (1080/1081) or a
 * formatted value (3800/3801). The raw value is written at the end of a span or list item only
 * when no formatted value came.
 */
package com.norbevia.ccs.formats.html;

import com.norbevia.ccs.utility.Utilities;

/**
 * <p>
 * HTMLRichText
 * <p>
 * Processes rich text objects
 * 
 */
public class HTMLRichText extends AHTMLElement {

	protected static final String DIV_START = "<div";
	protected static final String DIV = "div";
	protected static final String SPAN_START = "<span";
	protected static final String SPAN = "span";
	protected static final String UL_START = "<ul";
	protected static final String UL = "ul";
	protected static final String OL_START = "<ol";
	protected static final String OL = "ol";
	protected static final String LI = "li";


	/**
	 * True while a start tag has been written but not yet ended with '>'.
	 */
	protected boolean tagOpen = false;
	protected boolean isOrdered = false;
	/**
	 * Set by 3800 and cleared by writeRawValIfNecessary, so a formatted value suppresses the raw
	 * one only for the element it arrived in.
	 */
	protected boolean hasFmtVal = false;
	protected String rawVal = null;
	protected String tagBuffer = null;
	

	public HTMLRichText(HTMLHandler handler) {
		super(handler);
	}

	@Override
	public void processEvent(int eventId) {
		super.processEvent(eventId);

		switch (eventId) {
		case 1070:
			closeTagIfNecessary();
			handler.write("<table");
			tagOpen = true;
			break;

		case 1071:
			handler.writeClose("table");
			tagOpen = false;
			break;

		case 7008:
			handler.writeOpen(LI);
			break;
		
		case 7009:
			writeRawValIfNecessary();
			handler.writeClose(LI);
			break;

		case 1080:
			handler.RecordTextNodeOn();
			break;

		case 1081:
			// The value is held rather than written. writeRawValIfNecessary decides at the closing
			// span or li event whether to write it.
			rawVal = handler.getTextNode();
			handler.RecordTextNodeOff();
			break;
			
		case 2500:
		case 7002:
			closeTagIfNecessary();
			handler.write(SPAN_START);
			tagOpen = true;
			break;

		case 2501:
		case 7003:
			writeRawValIfNecessary();
			handler.writeClose(SPAN);
			break;
					
		case 2600:
			closeTagIfNecessary();
			handler.pushFsm(new HTMLImage(handler));
			// Re-injected so the pushed HTMLImage receives 2600 and writes its own img start.
			handler.injectEvent(eventId);
			break;
			
		case 3800:
			hasFmtVal = true;
			closeTagIfNecessary();			
			handler.RecordTextNodeOn();
			break;
			
		case 3801:
			handler.write(handler.escapeIfNeeded(handler.getTextNode()));
			handler.RecordTextNodeOff();
			break;

		case 7000:
			handler.write(DIV_START);
			tagOpen = true;
			break;

		case 7001:
			closeTagIfNecessary();
			handler.writeClose(DIV);
			handler.popFsm();
			break;

		case 7004:
			closeTagIfNecessary();
			handler.write(DIV_START);
			tagOpen = true;
			break;
	
		case 7005:
			closeTagIfNecessary();
			handler.writeClose(DIV);
			break;

		case 7007:
			handleRTListOrder();
			break;

		case 7010:
			closeTagIfNecessary();
			break;

		case 7011:
			// Uses the flag set by the latest 7007, so the close tag matches the list that was
			// opened.
			if(isOrdered){
				handler.writeClose(OL);
			} else {
				handler.writeClose(UL);
			}
			break;
			
		case 7006:
			// The text recorded here is read and recording is stopped by handleRTListOrder at
			// 7007.
			handler.RecordTextNodeOn();
			break;
		
		case 7014:
			closeTagIfNecessary();
			handler.write("<tr");
			tagOpen = true;
			break;

		case 7015:
			handler.writeClose("tr");
			tagOpen = false;
			break;
			
		case 7016:
			closeTagIfNecessary();
			handler.write("<td");
			tagOpen = true;
			break;

		case 7017:
			closeTagIfNecessary();
			handler.writeClose("td");
			tagOpen = false;
		}
	}
	//parse order-then determine tag and then write
	private void handleRTListOrder() {
		closeTagIfNecessary();
		// The text recorded since 7006 decides between ol and ul.
		isOrdered = Utilities.parseXMLBoolean(handler.getTextNode());
		if (isOrdered) {
			handler.write(OL_START);
		} else {
			handler.write(UL_START);
		}
		// The list start tag is finished immediately, so tagOpen stays false and no later event
		// finishes it again.
		writeStyles();
		handler.write(">");
		handler.RecordTextNodeOff();
	}
	
	private void writeRawValIfNecessary(){
		// For example, if 1081 delivers a value and no 3800 follows, the raw value is written
		// (escaped if needed) before </span>. If 3800 came, only the formatted text appears.
		if (rawVal != null && !hasFmtVal) {
			closeTagIfNecessary();
			handler.write(handler.escapeIfNeeded(rawVal));
		}
		// Both fields are cleared in every case, so the next span or item starts without stale
		// text.
		hasFmtVal = false;
		rawVal = null;
	}

	private void closeTagIfNecessary() {
		if (tagOpen){
			writeStyles();
			handler.write(">");
			writeCtxes();
			tagOpen = false;
		}
	}
}
