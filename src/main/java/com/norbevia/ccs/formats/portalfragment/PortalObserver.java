/*
 * Builds the observer set for portal fragment output by registering each HTML renderer (charts,
 * images, text, lists, repeaters, crosstabs and more) against the state id that activates it. All
 * of the renderers share the same PortalFragment parent, and ids 3300 and 3400 map to the fragment
 * classes that write the fragment header and footer.
 */
package com.norbevia.ccs.formats.portalfragment;

import com.norbevia.ccs.formats.html.HTMLBookmark;
import com.norbevia.ccs.formats.html.HTMLChart;
import com.norbevia.ccs.formats.html.HTMLCrosstab;
import com.norbevia.ccs.formats.html.HTMLEmbeddedHTML;
import com.norbevia.ccs.formats.html.HTMLImage;
import com.norbevia.ccs.formats.html.HTMLList;
import com.norbevia.ccs.formats.html.HTMLRepeater;
import com.norbevia.ccs.formats.html.HTMLRepeaterTable;
import com.norbevia.ccs.formats.html.HTMLTableOfContents;
import com.norbevia.ccs.formats.html.HTMLText;
import com.norbevia.ccs.fsm.ObserverFSM;

/**
 * The default parsing / event generating class which
 * registers the default sub-section observers.
 *
 * 
 */
public class PortalObserver extends ObserverFSM {

	/**
	 * Constructor
	 * 
	 * @param Parent
	 */
	public PortalObserver(PortalFragment Parent) {
		// Passes -1 as the Blocker value.
		this(Parent, -1);
	}
	/**
	 * Constructor
	 * 
	 * @param Parent
	 * @param Blocker
	 */
	public PortalObserver(PortalFragment Parent, int Blocker) {
		super(Parent, Blocker);
		
		// observers are registered by the state id that activates them
		addObserver(2700, new HTMLChart(Parent));
		addObserver(2600, new HTMLImage(Parent));
		addObserver(2500, new HTMLText(Parent));
		addObserver(3900, new HTMLEmbeddedHTML(Parent));

		addObserver(4002, new HTMLBookmark(Parent));

		addObserver(1020, new HTMLList(Parent));
		// PortalFilterFragment treats 3400 as document start and also handles section ids 3402 and
		// 3403, wrapping each section in a div.
		addObserver(3400, new PortalFilterFragment(Parent));
		addObserver(3300, new PortalDocumentFragment(Parent));

		addObserver(5000, new HTMLRepeater(Parent));
		addObserver(5006, new HTMLRepeaterTable(Parent));
		
		addObserver(6000, new HTMLTableOfContents(Parent));
		addObserver(1030, new HTMLCrosstab(Parent));
	}
}
