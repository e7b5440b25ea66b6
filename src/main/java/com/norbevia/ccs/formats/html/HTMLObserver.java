/*
 * Dispatcher state machine that maps opening event ids to the HTML element that processes them,
 * for example 2600 to HTMLImage and 1020 to HTMLList. Every registered element shares the handler
 * passed in. endTokenId names the event that ends this observer, and the one-argument form passes
 * -1.
 */
package com.norbevia.ccs.formats.html;

import com.norbevia.ccs.fsm.ObserverFSM;

/**
 * <p>
 * HTMLObserver
 * </p>
 * 
 */
public class HTMLObserver extends ObserverFSM {

	public HTMLObserver(HTMLHandler handler) {
		this(handler, -1);
	}

	public HTMLObserver(HTMLHandler protoRTF, int endTokenId) {
		super(protoRTF, endTokenId);

		// Each observer builds its own element instances, so nested observers do not share element
		// state.
		addObserver(2700, new HTMLChart(protoRTF));
		addObserver(2600, new HTMLImage(protoRTF));
		addObserver(2500, new HTMLText(protoRTF));
		addObserver(3900, new HTMLEmbeddedHTML(protoRTF));
		addObserver(4002, new HTMLBookmark(protoRTF));
		addObserver(1020, new HTMLList(protoRTF));
		addObserver(3400, new HTMLFilterResultSet(protoRTF));
		addObserver(3300, new HTMLDocument(protoRTF));
		addObserver(5000, new HTMLRepeater(protoRTF));
		addObserver(5006, new HTMLRepeaterTable(protoRTF));
		addObserver(6000, new HTMLTableOfContents(protoRTF));
		addObserver(1030, new HTMLCrosstab(protoRTF));
		addObserver(7000, new HTMLRichText(protoRTF));
		addObserver(16000, new HTMLLayoutTable(protoRTF));
		
		addObserver(17800, new HTMLWidget(protoRTF));
		addObserver(16400, new HTMLLayoutBlock(protoRTF));

	}
}
