/*
 * Wraps the report in a div whose opening tag is followed by the annotations, then closes it and
 * pops this state machine.
 */
package com.norbevia.ccs.formats.annotatedhtml;

import com.norbevia.ccs.formats.html.HTMLDocument;
import com.norbevia.ccs.formats.html.HTMLHandler;

public class ANHTMLDocument extends HTMLDocument
{
    private static final String DIV = "div";
    
    public ANHTMLDocument(HTMLHandler handler)
    {
        super(handler);
    }

    protected void endHTMLDocument()
    {
        handler.writeClose(DIV);
        handler.popFsm();
    }

    protected void startHTMLDocument()
    {
        // The cast throws ClassCastException unless the handler is an AnnotatedHTMLHandler.
        handler.write("<" + DIV + ">");
        ((AnnotatedHTMLHandler)handler).writeAnnotations();
    }           
}
