package com.norbevia.ccs.formats.htmlfragment;

import com.norbevia.ccs.formats.css.CSSPreprocessor;
import com.norbevia.ccs.formats.html.HTMLDocument;
import com.norbevia.ccs.formats.html.HTMLHandler;

/**
 * This class is for generating the opening and closing of an HTML Fragment.  It
 * is based on the HTML Document generator
 *
 */
public class HTMLDocumentFragment extends HTMLDocument {

	private static final String DIV = "div";
	private static final String STYLE = "style";

	public HTMLDocumentFragment(HTMLHandler handler) {
		super(handler);
	}

    protected void endHTMLDocument(){    	        
        handler.writeClose(DIV);        
        handler.popFsm();        
    }
    
    protected void startHTMLDocument(){      

		handler.writeOpen(DIV);
		
		// Write out the styles for the fragment.
		if (! handler.useInlineStyles())
		{
	        handler.write("<");
	        handler.write(STYLE);
	        
	        // write the following attributes:
	        //   type = "text/css"
	        //   scoped = "true"
	        handler.writeAttribute("type", "text/css");
	    	handler.writeAttribute("scoped", "true");
	            
	        handler.write(">");
	        
	        writeCssStyles((CSSPreprocessor)handler.getPreProcessor());

	        handler.writeClose(STYLE);
		}	
    }	
}
