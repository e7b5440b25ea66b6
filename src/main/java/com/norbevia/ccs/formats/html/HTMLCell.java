package com.norbevia.ccs.formats.html;

/**
 * States to process a HTML cell.
 */
public class HTMLCell extends AHTMLElement {

    private static final String COLSPAN = "colspan";
    private static final String ROWSPAN = "rowspan";
    private static final String TABLE_CELL = "td";
    private static final String TABLE_CELL_TH = "th";
    private static final String START_CELL = "<td";
    private static final String START_CELL_TH = "<th";

    protected boolean startTagClosed;
    protected int startEvent;
    protected int closeEvent;
    protected boolean pendingStartingCellTag;

    /**
     * Default constructor.
     *
     * @param handler the handler to use to process events.
     * @param startEvent the starting event for this cell
     * @param isHeader is a header
     */
    public HTMLCell(HTMLHandler handler, int startEvent, boolean isHeader) {
        super(handler);
        this.startEvent = startEvent;
        // The close event is always the start event plus one, so a cell started on 1100 closes on
        // 1101.
        this.closeEvent = startEvent + 1;
        this.startTagClosed = false;
        this.isHeader = isHeader;
        pendingStartingCellTag = false;
    }
    
    /**
     * Default constructor.
     *
     * @param handler the handler to use to process events.
     * @param startEvent the starting event for this cell
     */
    public HTMLCell(HTMLHandler handler, int startEvent) {
      this(handler, startEvent, false);
    }


    /* (non-Javadoc)
     * @see com.norbevia.ccs.formats.AFormatFSM#processEvent(int)
     */
    public void processEvent(int evt) {
    	super.processEvent(evt);
        if (evt == startEvent) {
        	if (handler.isGeneratingA11Y()) {
        		// In accessibility mode the tag name is held back. Attributes written after this
        		// point go into the pending buffer, and checkPendingCellTag later writes "<th" or
        		// "<td" ahead of them.
        		pendingStartingCellTag = true;
        		handler.startPendingBuffer();
        	}
        	else {
        		// Outside accessibility mode the cell is always written as td, even when isHeader
        		// is set.
        		handler.write(START_CELL);
        	}
        } 
        else if (evt == closeEvent) { /* close started cell */
            handleClose(evt);
        } 
        else if (evt == 1600) { /* rowspan integer */
            // Span values are recorded as text nodes and written as attributes on the matching end
            // event. This only works while the start tag is still open, before a content item or
            // the close event closes it.
            handler.RecordTextNodeOn();
        } 
        else if (evt == 1601) {
            handleRowspan();
        } 
        else if (evt == 1500) { /* colspan integer */
            handler.RecordTextNodeOn();
        } 
        else if (evt == 1501) {
            handleColumspan();
        }
        else if (evt == 2300){ //Begin Item event received. Need to push HTMLObserver
            handleItem();
        }
    }

    /* (non-Javadoc)
     * @see com.norbevia.ccs.formats.AFormatFSM#reset()
     */
    public void reset() {
        super.reset();
        this.startTagClosed = false;
        pendingStartingCellTag = false;
    }

    /* (non Javadoc)
     * Adds colspan to td tag in queue.
     */
    private void handleColumspan() {
        handler.writeAttribute(COLSPAN, handler.getTextNode());
        handler.RecordTextNodeOff();
    }

    /* (non Javadoc)
     * Adds rowspan to td tag in queue.
     */
    private void handleRowspan() {
        handler.writeAttribute(ROWSPAN, handler.getTextNode());
        handler.RecordTextNodeOff();
    }

    /* (non Javadoc)
     * Handles the ending event for this state. Closes the td tag and pops this state. Then, process evt by new state.
     */
    private void handleClose(int evt) {
    	// The order matters: the pending buffer is flushed first, so the tag name comes before the
    	// buffered attributes. Styles and ">" follow it.
    	checkPendingCellTag();
        checkStartTagClosed();
        if (handler.isGeneratingA11Y()) {
        	handler.writeClose(this.isHeader ? TABLE_CELL_TH : TABLE_CELL);
        }
        else {
        	handler.writeClose(TABLE_CELL);
        }
        handler.popFsm();
        // The close event is injected again after popping, so the enclosing state also sees the
        // end of this cell.
        handler.injectEvent(evt);
    }
    
    private void handleItem(){
    	checkPendingCellTag();
    	checkStartTagClosed();
    	// The observer swallows the item's content until end item event 2301.
    	handler.pushFsm(new HTMLObserver(handler, 2301)); //Push fsm to catch the end item event
    }

    /* (non Javadoc)
     * Closes the opening tag '<td...'.
     */
    private void checkStartTagClosed() {
        if (!this.startTagClosed) {
            writeStyles();
            handler.write(">");
            writeCtxes();
            // Later items or the close find the flag set, so ">" and the contexts are written only
            // once per cell.
            this.startTagClosed = true;
        }
    }
    
    /* (non Javadoc)
     * Writes the opening tag if required.
     */
    private void checkPendingCellTag() {
    	if (handler.isGeneratingA11Y() && this.pendingStartingCellTag) {
    		// The flag is cleared first, so a second call writes nothing.
    		this.pendingStartingCellTag = false;
    		handler.stopPendingBuffer();
    		handler.write(this.isHeader ? START_CELL_TH : START_CELL);
    		handler.flushPendingBuffer();
    	}
    }

}
