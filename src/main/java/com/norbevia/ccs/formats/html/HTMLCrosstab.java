package com.norbevia.ccs.formats.html;

import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.CCSLogger;
import com.norbevia.ccs.utility.MemoryBufferStream;
import com.norbevia.ccs.utility.SAXParserFactoryWrapper;

import java.io.StringReader;

import org.xml.sax.InputSource;

/**
 * Midlevel crosstab element.
 */
public class HTMLCrosstab extends AHTMLTableElement {

    HTMLDimensions columnDims = null;
    HTMLDimensions rowDims = null;
    private int rowCount = 0;
    private boolean hasCorner = false;

    /**
     * Constuctor takes handler.
     *
     * @param handler the handler used by this state
     */
    public HTMLCrosstab(HTMLHandler handler) {
        super(handler);
        initialize(handler);
    }

    /* (non-Javadoc)
     * @see com.norbevia.ccs.formats.html.AHTMLElement#processEvent(int)
     */
    public void processEvent(int evt) {
    	super.processEvent(evt);
        switch (evt) {
            case 1030:
                // The table start tag is left open, and closeStartTag finishes it before the first
                // child state. In accessibility mode the output that follows is buffered until the
                // table closes.
                handler.write("<table cellspacing=\"0\" cellpadding=\"0\" border=\"0\"");
                if (handler.isGeneratingA11Y()) {
                	handler.startPendingBuffer();
                }
                break;
            case 1031:
                handler.writeClose("table");
                if (handler.isGeneratingA11Y()) {
                	handlePendingRoleAttributeWriting();
                }
                handler.popFsm();
                break;

            // add row dimension state
            case 1040:
                closeStartTag();
                // The same rowDims instance is reused, so the cells it collects remain available
                // for writeRowDim. The event is injected again so the pushed state sees its own
                // start.
                handler.pushFsm((AHTMLElement) this.rowDims);
                handler.injectEvent(evt);
                break;

            // add columnDims state
            case 1050:
                closeStartTag();
                handler.pushFsm((AHTMLElement) this.columnDims);
                handler.injectEvent(evt);
                break;

            // add crosstab data state
            case 1070:
                closeStartTag();
                handler.pushFsm(new CrosstabDataTable(handler));
                handler.injectEvent(evt);
                break;
            case 1400:
                closeStartTag();
                handler.writeOpen("tr");
                // A corner cell opens the first row. writeColumnDims then skips opening a row for
                // level 0, so the corner and the first column header level share one tr.
                hasCorner = true;
                // This cell closes on 1401 and is written as th in accessibility mode.
                handler.pushFsm(new HTMLCell(handler, evt, true));
                handler.injectEvent(evt);
                break;
        }
    }
    
    /* (non-Javadoc)
     * Resets the row counter, the corner flag and the dimensions.
     */
    private void initialize(HTMLHandler handler) {
        // used to keep track of current row
        this.rowCount = 0;
        hasCorner = false;
        columnDims = new HTMLDimensions(handler);
        rowDims = new HTMLDimensions(handler);
    	
    }

    /* (non-Javadoc)
     * @see com.norbevia.ccs.formats.html.AHTMLElement#reset()
     */
    public void reset() {
        super.reset();
        this.initialize(handler);
    }
    
    /* (non Javadoc)
     * Adds a row to the output from rowDim cell data.
     */
    public void writeRowDim() {
        handler.writeOpen("tr");
        // send each row (from rowDim cell data) to the original handler
        writeDimensionCells(rowDims.getDimensionCells(rowCount));
        // Each data row consumes the next row dimension entry, so data row n uses rowDims row n.
        rowCount++;
    }

    /* (non Javadoc)
     * Adds a rows to the output from columnDim cell data.
     */
    private void writeColumnDims() {
        for (int i = 0; i < columnDims.getNestedLevels(); i++) {
            // This local array shadows the rowDims field.
            String rowDims[] = columnDims.getDimensionCells(i);
            // open a row if not using corner
            if (!(0 == i && hasCorner)) {
                handler.writeOpen("tr");
            }
            this.writeDimensionCells(rowDims);
            // Each column level closes its row, including the one the corner opened.
            handler.writeClose("tr");
        }
    }

    /* (non Javadoc)
     * Adds a collection of data cells to the handlers output.
     */
    private void writeDimensionCells(String ctxcells[]) {
        for (int j = 0; j < ctxcells.length; j++) {
            try {
                MemoryBufferStream mbs = new MemoryBufferStream();
                // Each recorded cell XML is parsed again by a new handler of the same class. That
                // handler shares the states and settings and writes into a memory buffer, which is
                // then copied into this output.
                HTMLHandler h = (HTMLHandler) handler.getClass().newInstance();
                h.shareStates(handler);
                h.setConversation(handler.getConversation());
                h.setRequestVersion(handler.getRequestVersion());
                h.setProductLocale(handler.getProductLocale());
                h.setIsAccessibilityFeaturesEnabled(handler.getIsAccessibilityFeaturesEnabled());
                h.setCssSuffix(handler.getCssSuffix());
                h.setPreProcessor(handler.getPreProcessor());
                h.setOutStream(mbs);

                // Cell XML is recorded from 1100 to 1101, so a cell state on 1100 turns it into a
                // header cell.
                h.pushFsm(new HTMLCell(h, 1100, true));
                SAXParserFactoryWrapper.getParser().parse(new InputSource(new StringReader(ctxcells[j])), h);
                this.handler.write(mbs.getBuffer());
            } catch (Exception e) {
                // A cell that fails to parse is logged and skipped, and the remaining cells are
                // still written.
                CCSGeneralException gex = new CCSGeneralException("PARSE_STREAM_ERROR", e, 500);
                CCSLogger.getInstance().logRuntimeErrorMessage(gex.getServerLocaleMessage(), null, null, null, gex.getSourceTrace());
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Internal class for state controlling static style crosstab data section.
     */
    private class CrosstabDataTable extends AHTMLElement {

        /**
         * Constuctor takes handler.
         *
         * @param handler the handler used by this state
         */
        public CrosstabDataTable(HTMLHandler handler) {
            super(handler);
        }

        /* (non-Javadoc)
         * @see com.norbevia.ccs.formats.html.AHTMLElement#processEvent(int)
         */
        public void processEvent(int evt) {
            switch (evt) {

                case 1040:
                    // write entire rowDim
                    HTMLCrosstab.this.writeRowDim();
                    // now add a new state for the data table
                    handler.pushFsm(new HTMLRow(handler));
                    break;
                case 1070:
                    HTMLCrosstab.this.writeColumnDims();
                    break;
                case 1071:
                    handler.popFsm();
                    break;
            }
        }
    }
}
