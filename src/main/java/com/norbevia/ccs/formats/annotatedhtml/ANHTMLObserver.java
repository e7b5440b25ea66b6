package com.norbevia.ccs.formats.annotatedhtml;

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

/**
 * Maps event ids to their element handlers for annotated HTML output. Filter results (3400) and
 * the document (3300) use the annotating variants, which cast the handler to AnnotatedHTMLHandler.
 * This observer must therefore only be built with that handler type.
 */
public class ANHTMLObserver extends ObserverFSM 
{
    /*
     * Constructor for the ANHTMLObserver
     */
    public ANHTMLObserver(HTMLHandler handler)
    {
        this(handler, -1); 
    }

    public ANHTMLObserver(HTMLHandler handler, int id)
    {
        super(handler, id);
        // register for the chart event parsing
        addObserver(2700, new HTMLChart(handler));
        // process images
        addObserver(2600, new HTMLImage(handler));
        // process regular text
        addObserver(2500, new HTMLText(handler));
        // process any embedded html (directly in the ldx)
        addObserver(3900, new HTMLEmbeddedHTML(handler));
        // process bookmarks
        addObserver(4002, new HTMLBookmark(handler)); 
        // process list structure
        addObserver(1020, new HTMLList(handler));
        // filter results
        addObserver(3400, new ANHTMLFilterResult(handler));
        // The entire report
        addObserver(3300, new ANHTMLDocument(handler));
        // A repeater
        addObserver(5000, new HTMLRepeater(handler));
        // Repeater Table
        addObserver(5006, new HTMLRepeaterTable(handler));
        // Render the Table of Contents
        addObserver(6000, new HTMLTableOfContents(handler));
        // process crosstab structure
        addObserver(1030, new HTMLCrosstab(handler));
    }
}
