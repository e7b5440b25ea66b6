/*
 * Root state machine for fragment output: it maps each event code to an element writer, and every
 * writer shares the one HTMLHandler, so all output lands in the same stream. HTMLFragmentHandler
 * installs it as its starting state.
 */
package com.norbevia.ccs.formats.htmlfragment;

import com.norbevia.ccs.formats.html.HTMLBookmark;
import com.norbevia.ccs.formats.html.HTMLChart;
import com.norbevia.ccs.formats.html.HTMLCrosstab;
import com.norbevia.ccs.formats.html.HTMLEmbeddedHTML;
import com.norbevia.ccs.formats.html.HTMLHandler;
import com.norbevia.ccs.formats.html.HTMLImage;
import com.norbevia.ccs.formats.html.HTMLList;
import com.norbevia.ccs.formats.html.HTMLRepeater;
import com.norbevia.ccs.formats.html.HTMLRepeaterTable;
import com.norbevia.ccs.formats.html.HTMLTableOfContents;
import com.norbevia.ccs.formats.html.HTMLText;
import com.norbevia.ccs.fsm.ObserverFSM;

public class HTMLFragmentObserver extends ObserverFSM {
	
	public HTMLFragmentObserver(HTMLHandler handler) {
		// Passes -1 as curTerm to the two-argument constructor.
		this(handler , -1);
	}
	
	public HTMLFragmentObserver(HTMLHandler handler, int curTerm) {
		super(handler, curTerm);
	
		// Code 3400 goes to HTMLFragmentFilterResult, which handles 3400 to 3403 itself. Code 3300
		// goes to HTMLDocumentFragment, which wraps the fragment in a div and writes a scoped
		// style block only when inline styles are off.
		addObserver(2700, new HTMLChart(handler));
		addObserver(2600, new HTMLImage(handler));
		addObserver(2500, new HTMLText(handler));
		addObserver(3900, new HTMLEmbeddedHTML(handler));
		addObserver(4002, new HTMLBookmark(handler));
		addObserver(1020, new HTMLList(handler));
		addObserver(3400, new HTMLFragmentFilterResult(handler));
		addObserver(3300, new HTMLDocumentFragment(handler));
		addObserver(5000, new HTMLRepeater(handler));
		addObserver(5006, new HTMLRepeaterTable(handler));	
		addObserver(6000, new HTMLTableOfContents(handler));
		addObserver(1030 , new HTMLCrosstab(handler));
	}
	

}
