package com.norbevia.ccs.formats.html;

import com.norbevia.ccs.formats.CCSFormatter;

/**
 * States to process a chart.
 */
public class HTMLChart extends AHTMLImageElement {

    /** indicates if the image tag was closed, to manage images without image maps */
    boolean imageTagClosed = false;

    /**
     * See AFormatFSM for param descriptions.
     */
    public HTMLChart(HTMLHandler handler) {
        super(handler);
    }

    /* (non-Javadoc)
     * @see com.norbevia.ccs.formats.AFormatFSM#processEvent(int)
     */
    public void processEvent(int evt) {
        super.processEvent(evt);
        switch (evt) {
            case 2700 :
                if (handler.isGeneratingA11Y()) {
                	// In accessibility mode the image attributes are buffered until 2701, so the
                	// alternate text can be written directly after "<img".
                	handler.startPendingBuffer();
                }
                else {
                	handler.write("<img");
                }
                break;
            case 2701 :
            	if (handler.isGeneratingA11Y()) {
            		handler.stopPendingBuffer();
            		handler.write("<img");
            		writeImageAlternateText();
            		handler.flushPendingBuffer();
            	}
                // This does nothing if the tag was already closed when the map regions started.
                closeImageTag();
                handler.popFsm();
                break;
            case 150150 : //Start regions
                if (handler.isGeneratingA11Y()) {
                	// Image maps are skipped entirely in accessibility mode. The return also skips
                	// the usemap attribute and the map element.
                	handler.skipElement(evt);
                    return;
                }
                String mapname = this.generateID();
                handler.write(" usemap=\"#");
                handler.write(mapname);
                handler.write("\" ");
                // The img tag must be closed here because the map is written as a sibling element
                // after it.
                closeImageTag();
                handler.write("<map id=\"" + mapname + "\" name=\"" + mapname + "\">");
                handler.pushFsm(new HTMLChartRegions(handler));
                break;
            case 150152:
                handler.pushFsm(new HTMLChartDetails(handler));
                break;
        }
    }

    /* (non-Javadoc)
     * @see com.norbevia.ccs.formats.AFormatFSM#reset()
     */
    public void reset() {
        super.reset();
        imageTagClosed = false;
    }

    /* (non Javadoc)
     * Generates an id.
     */
    private String generateID() {
        String id_ = this.id + " map";
        // Deriving the map name from the element id keeps the usemap reference and the map id/name
        // in step.
        return CCSFormatter.encodeNameForTag(id_);
    }

    /* (non Javadoc)
     * if not yet closed, appends '/>'
     */
    private void closeImageTag() {
        if (imageTagClosed) {
            return;
        }
        writeStyles();
        // write tag closing
        handler.write("/>");
        imageTagClosed = true;
    }
}
