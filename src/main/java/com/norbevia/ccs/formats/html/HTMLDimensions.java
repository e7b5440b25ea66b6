package com.norbevia.ccs.formats.html;

import java.util.Vector;

/**
 * Midlevel dimensions element, used for both row and column dimensions.
 */
public class HTMLDimensions extends AHTMLElement {

    /**
     * This holds a vector of vectors of HTMLDimension. For columns the index is the nesting level;
     * for rows it is the output row.
     */
    Vector rowcols = null;
    boolean firstChild = true;

    /**
     * Constuctor takes handler.
     *
     * @param handler the handler used by this state
     */
    public HTMLDimensions(HTMLHandler handler) {
        super(handler);
        this.rowcols = new Vector();
    }

    /* (non-Javadoc)
     * @see com.norbevia.ccs.formats.html.AHTMLElement#processEvent(int)
     */
    public void processEvent(int evt) {
        switch (evt) {
            case 1040:
            {
                // This only adds a first row when none exists yet.
                this.insertRowIfNeeded(0);

                // The first top-level dimension is marked as first cell, so it joins the existing
                // row instead of starting a new one.
                HTMLDimension dim = new HTMLDimension(handler, 0, false, this.firstChild);
                if (this.firstChild)
                {
                    this.firstChild = false;
                }
                handler.pushFsm((AHTMLElement) dim);
                break;
            }
            case 1050:
            {
                HTMLDimension dim = new HTMLDimension(handler, 0, true, this.firstChild);
                if (this.firstChild)
                {
                    this.firstChild = false;
                }
                handler.pushFsm((AHTMLElement) dim);
                break;
            }

            // HTMLDimension injects these end events again after popping itself, so this state
            // pops here.
            case 1041:
            case 1051:
                handler.popFsm();
                break;

        }
    }

    /* (non Javadoc)
     * Add a dimension found in the slice tree. This can be either a row or column dimension.
     *
     * The 'position' describes the nested level the dimension belongs to; the topmost level
     * has position 0 and each nested level adds 1.
     *
     * Columns are added to the rowcols vector at their position. Rows are added to the last
     * vector, and every row cell except the first child starts a new vector.
     */
    private void AddDimension(HTMLDimension htmlDim, int pos) {
        // Example, assuming each name ends before its nested members: row A is added to row 0, and
        // its first child A1 also goes to row 0. A2 starts row 1, and the next top-level row B
        // starts row 2.
        if (htmlDim.isColumn) {
            getRow(pos).add(htmlDim);
        } else if (htmlDim.isFirstCell) {
            getRow(rowcols.size() - 1).add(htmlDim);
        } else {
            insertRowIfNeeded(rowcols.size());
            getRow(rowcols.size() - 1).add(htmlDim);
        }
    }

    /* (non Javadoc)
     * Insert a new row if it doesn't exist for the position.
     */
    private void insertRowIfNeeded(int pos) {
        // At most one vector is appended, at the end. The call therefore assumes pos is no greater
        // than the current size.
        if (rowcols.size() <= pos) {
            rowcols.add(new Vector());
        }
    }

    /* (non Javadoc)
     * Returns a row in the dimension object.
     */
    private Vector getRow(int pos) {
        if (rowcols != null && rowcols.size() > pos) {
            return (Vector) rowcols.get(pos);
        }
        // Out-of-range rows give null, and getDimensionCells turns that into an empty array.
        return null;
    }

    /**
     * Returns the number of nested rows.
     */
    public int getNestedLevels() {
        return rowcols.size();
    }

    /**
     * Returns the cell XML of each cell in a row.
     */
    public String[] getDimensionCells(int row) {
        Vector cols = getRow(row);
        if (cols == null) {
            return new String[0];
        }
        String dimensionCellXML[] = new String[cols.size()];
        for (int i = 0; i < cols.size(); i++) {
            dimensionCellXML[i] = ((HTMLDimension) cols.get(i)).dimensionCellXML;
        }
        return dimensionCellXML;
    }

    /**
     * Internal class to process a HTML cds element.
     */
    private class HTMLDimension extends AHTMLElement {

        private String dimensionCellXML = "";
        private int position = 0;
        private boolean isColumn = false;
        private boolean isFirstCell = false;
        private boolean isFirstChild = true;
        private int nestedNamesCount = 0;

        /**
         * Constuctor takes handler.
         *
         * @param handler the handler used by this state
         */
        public HTMLDimension(HTMLHandler handler, int pos, boolean isColumn, boolean isFirstCell) {
            super(handler);
            this.position = pos;
            this.isColumn = isColumn;
            this.isFirstCell = isFirstCell;
        }

        public void processEvent(int evt) {
            // Inside drills only the end-of-drills event 10001 is handled; everything else is
            // ignored.
            switch (m_state) {
                case DIM_START:
                    processDim(evt);
                    break;
                case DIM_DRILLS:
                    processDrill(evt);
                    break;
            }
        }

        protected static final int DIM_START = 100;
        protected static final int DIM_DRILLS = 200;
        int m_state = DIM_START;

        /* (non-Javadoc)
         * Processes the events of a dimension outside of drills.
         */
        public void processDim(int evt) {
            switch (evt) {
                case 1090:
                    // nested position, one level deeper
                    HTMLDimension d_ = new HTMLDimension(handler,
                                                         this.position + 1,
                                                         this.isColumn, this.isFirstChild);
                    
                    // Only the first nested dimension is a first cell. Later siblings start new
                    // rows when added.
                    if (this.isFirstChild) {
                        this.isFirstChild = false;
                    }
                    handler.pushFsm((AHTMLElement) d_);
                    break;
                case 1041:
                case 1051:
                    // End events are ignored while a name is open. Otherwise this state pops and
                    // injects the event again, so the parent handles the same end.
                    if (this.nestedNamesCount == 0) {
                        handler.popFsm();
                        handler.injectEvent(evt);
                    }
                    break;
                case 1091:
                    if (this.nestedNamesCount == 0) {
                        // The end of a nested dimension is not injected again; only this level
                        // pops.
                        handler.popFsm();
                    }
                    break;
                case 1100:
                    this.nestedNamesCount++;
                    // Recording starts only at the outermost name, so nested names become part of
                    // the same cell XML. That XML is captured at the matching end.
                    if (this.nestedNamesCount == 1) {
                        // 0 to x-1 is the index in the column vector vector
                        if (isColumn) {
                            insertRowIfNeeded(this.position);       //create non existant vector
                        }

                        handler.startRecording();
                    }
                    break;
                case 1101:
                    this.nestedNamesCount--;
                    if (this.nestedNamesCount == 0) {
                        this.dimensionCellXML = handler.getRecordedText();
                        handler.stopRecording();
                        AddDimension(this, this.position);
                    }
                    break;
                case 10000:
                    m_state = DIM_DRILLS;
                    break;
            }
        }

        public void processDrill(int evt) {
            switch (evt) {
                case 10001:
                    m_state = DIM_START;
                    break;
            }
        }

    }
}
