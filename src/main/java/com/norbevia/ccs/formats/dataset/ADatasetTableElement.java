package com.norbevia.ccs.formats.dataset;

/**
 * Base class for Dataset Table elements.
 * Handles table and row specific common elements.
 */
public class ADatasetTableElement extends ADatasetElement {

    protected static final String TABLE = "dataTable";
    protected static final String TABLE_ROW = "row";

    boolean startTagClosed = false;

    public ADatasetTableElement(DatasetHandler handler) {
        super(handler);
    }

    /**
     * Writes a special close tag construct to mark the end of an opening tag.
     */
    protected void closeStartTag() {
        // The flag makes the ">" be written at most once per instance; the empty reset() does not
        // clear it.
        if (!startTagClosed) {
            startTagClosed = true;
            handler.write(CLOSE_TAG);
        }


    }

}
