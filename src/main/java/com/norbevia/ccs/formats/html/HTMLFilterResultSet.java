/*
 * Document state for filter result sets: it starts and ends the page on 3400 and 3401, reusing the
 * parent's head, body and accessibility output. On 3402 it opens a div carrying secondary ops and
 * pushes an observer built with 3403; when 3403 reaches this switch the div is closed. Unlike the
 * parent it never pushes a page state.
 */
package com.norbevia.ccs.formats.html;

import com.ibm.norbevia.ccs.internal.utility.Constants;

/**
 * States to process filter result set content into a HTML document.
 */
public class HTMLFilterResultSet extends HTMLDocument {

    private static final String START_DIV = "<div";
    private static final String DIV = "div";

    /**
     * See AFormatFSM for param descriptions.
     */
    public HTMLFilterResultSet(HTMLHandler handler) {
        super(handler);
    }

    /* (non-Javadoc)
     * @see com.norbevia.ccs.formats.AFormatFSM#processEvent(int)
     */
    public void processEvent(int evt) {
        switch (evt) {
            case 3100:
                handler.RecordTextNodeOn();
                break;
            case 3101:
                handler.setGlobal("versionBase", handler.getTextNode());
                break;
            case 3400:
                this.startHTMLDocument();
                break;
            case 3401:
                this.endHTMLDocument();
                break;
            case 3402:
                if (handler.getRequestVersion() == Constants.RequestVersion.V3) {
                    handler.writeOpen(DIV);
                    this.addSecondaryOps();
                } else {
                    // Other versions build the opening tag by hand so that attributes from
                    // addSecondaryOps land before the closing bracket.
                    handler.write(START_DIV);
                    this.addSecondaryOps();
                    handler.write(">");
                }
                handler.pushFsm(new HTMLObserver(handler, 3403));
                break;
            case 3403:
            	handler.writeClose(DIV);
                break;
            case 19010:
                handler.RecordTextNodeOn();
                break;
            case 19011:
                handler.setGlobal(handler.getTextNode(), "true");
                handler.RecordTextNodeOff();
                break;
        }
    }

}
