/*
 * Writes the div markup for filter results from two paired event ranges. Event 3400 opens an outer
 * div, and 3401 closes it and pops this handler. Event 3402 opens an inner div with the
 * annotations.
 */
package com.norbevia.ccs.formats.annotatedhtml;

import com.norbevia.ccs.formats.html.AHTMLElement;
import com.norbevia.ccs.formats.html.HTMLHandler;
import com.norbevia.ccs.formats.html.HTMLObserver;

public class ANHTMLFilterResult extends AHTMLElement
{
    private static final String DIV = "div";

    public ANHTMLFilterResult(HTMLHandler p_handler)
    {
        super(p_handler);
    }

    public void processEvent(int event)
    {
        switch (event)
        {
            case 3400:
                    handler.writeOpen(DIV);
                break;
            case 3401:
                    handler.writeClose(DIV);
                    handler.popFsm();
                break;
            // The pushed HTMLObserver is given 3403 as its end event, so the content nested inside
            // the inner div is handled by it before 3403 closes that div.
            case 3402:
                    handler.writeOpen(DIV);                 
                    ((AnnotatedHTMLHandler)handler).writeAnnotations();
                    // observe the nested content until event 3403 arrives
                    handler.pushFsm(new HTMLObserver(handler, 3403));
                break;
            case 3403:
                    handler.writeClose(DIV);
                break;
        }
    }
}
