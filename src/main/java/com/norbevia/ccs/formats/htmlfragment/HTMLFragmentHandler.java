/*
 * Sets up an HTMLHandler for fragments, with an HTMLFragmentObserver as root state machine, inline
 * styles and a CSSPreprocessor.
 */
package com.norbevia.ccs.formats.htmlfragment;

import com.norbevia.ccs.formats.css.CSSPreprocessor;
import com.norbevia.ccs.formats.html.HTMLHandler;

public class HTMLFragmentHandler extends HTMLHandler {
	public HTMLFragmentHandler()
	{	
		SetFsm(new HTMLFragmentObserver(this));
		// Fragments always use inline styles
		m_inlineStyles = true;
		preprocessor = new CSSPreprocessor();
	}
	
	protected boolean isHTMLFragment()
	{
		return true;
	}
	
}
