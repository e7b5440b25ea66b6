/*
 * Writes div tags for a filter result as events arrive: event 3400 opens a div, 3401 closes it and
 * pops the handler's state machine, 3402 opens a div and pushes an observer built with 3403, and
 * 3403 closes that div. Other event codes write nothing.
 */
package com.norbevia.ccs.formats.htmlfragment;

import com.norbevia.ccs.formats.html.AHTMLElement;
import com.norbevia.ccs.formats.html.HTMLHandler;
import com.norbevia.ccs.formats.html.HTMLObserver;

public class HTMLFragmentFilterResult extends AHTMLElement {

	private static final String DIV = "div";

	public HTMLFragmentFilterResult(HTMLHandler handler) {
		super(handler);
	}
	
	@Override
	public void processEvent(int evt) {
		switch(evt) {
			case 3400:
				handler.writeOpen(DIV);
				break;
			case 3401:
				handler.writeClose(DIV);
				handler.popFsm();
				break;
			case 3402:
				handler.writeOpen(DIV);
				// 3403 is the code this class closes the inner div on; only 3401 pops the state
				// machine.
				handler.pushFsm(new HTMLObserver(handler , 3403));
				break;
			case 3403:
				handler.writeClose(DIV);
				break;
		}
	}

}
