package com.norbevia.ccs.formats.portalfragment;

import com.norbevia.ccs.formats.html.HTMLObserver;

/**
 * A fragment for embedding an input form in a portal.
 * 
 * 
 */
public class PortalFilterFragment extends PortalDocumentFragment {

	private static final String DIV = "div"; //$NON-NLS-1$

	/**
	 * Constructor
	 * 
	 * @param parent
	 */
	public PortalFilterFragment(PortalFragment parent) {
		super(parent);
	}

    /**
     * Writes the fragment header and footer at document start and finish
     * and wraps each section in a div.
     * 
     * @param val The event id
     */
	@Override
	public void processEvent(int val) {		

		// Handles only ids 3400 to 3403; any other id is ignored.
		switch (val) {
			case 3400: startHTMLDocument();  break; // document start
			case 3401: endHTMLDocument(); break; // document finish
            case 3402: // section start
        		// The pushed observer is given 3403, the section finish id that brings control
        		// back here to close this div.
        		handler.writeOpen(DIV);
    			handler.pushFsm(new HTMLObserver(handler, 3403));
                break;
            case 3403: // section finish
        		handler.writeClose(DIV);
                break;
		}
	}
}
