package com.norbevia.ccs.formats.portalfragment;

import com.norbevia.ccs.formats.css.CSSPreprocessor;
import com.norbevia.ccs.formats.html.HTMLHandler;

/**
 * Extension of HTMLHandler implementing logic specific for embedding in a portal page
 * 
 * 
 */
public class PortalFragment extends HTMLHandler {
	
	/**
	 * Constructor
	 * 
	 *
	 */
	public PortalFragment() {
		super();
		// PortalObserver maps the document events to the fragment classes, so the output is
		// wrapped in the fragment header and footer.
		SetFsm(new PortalObserver(this));
		preprocessor = new CSSPreprocessor();
	}
	
	/**
	 * Portal fragment should use inline styles
	 */
	@Override
	public boolean useInlineStyles() {
		return true;
	}
	
}
