package com.norbevia.ccs.formats.portalfragment;

import com.norbevia.ccs.formats.html.HTMLDocument;

/**
 * Extension of HTMLDocument to output a fragment
 *
 *
 */
public class PortalDocumentFragment extends HTMLDocument {

	/**
	 * Constructor
	 * 
	 */
	public PortalDocumentFragment(PortalFragment parent) {
		super(parent);
	}
	
	/**
	 * Output the fragment footer
	 * 
	 */
	@Override
	protected void endHTMLDocument() {
		// Writes the fragment footer in place of the closing tags of an HTML page.
		handler.write(FragmentHeader.FOOTER);
		handler.popFsm();
	}
	
	/**
	 * Output the fragment header
	 * 
	 */
	@Override
	protected void startHTMLDocument() {
		// Writes the fragment header in place of the opening of an HTML page.
		handler.write(FragmentHeader.HEADER);
	}

}
