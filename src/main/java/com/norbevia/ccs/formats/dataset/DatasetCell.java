package com.norbevia.ccs.formats.dataset;

/**
 * Handles dataset cell elements.
 * Collects cell content and writes it for lists and crosstabs.
 */
public class DatasetCell extends ADatasetElement {

    /**
     * The close event is always the start event plus one, for example 1700 and 1701.
     */
    protected int startEvent;
    protected int closeEvent;
    private int startColumn;

    public DatasetCell(DatasetHandler handler, int startEvent) {
        super(handler);
        this.startEvent = startEvent;
        this.closeEvent = startEvent + 1;
        startColumn = handler.get_columnNumber();
        // Both spans default to 1 for each new cell; events 1601 and 1501 overwrite them.
        handler.set_rSpan(1);
        handler.set_cSpan(1);
    }

    /**
     * Processes events for cell elements
     * @param event - restricted to white listed values.
     */
    @Override
    public void processEvent(int event) {

        // base object events
        super.processEvent(event);

        if (event == startEvent) {

            // Column titles (1700) and crosstab column cells only mark insideCol; only other cells
            // open a data cell.
            if (event == 1700 || handler.get_isCtabCol()) {

                handler.set_insideCol(true);

            } else {

                openCell();

            }

        } else if (event == closeEvent) {

            handleClose(event);

        } else if (event == 1600) {

            handler.RecordTextNodeOn();

        } else if (event == 1601) {

            // Span text that is not an integer throws NumberFormatException.
            handler.set_rSpan(Integer.parseInt(handler.getTextNode()));

            handler.RecordTextNodeOff();

        } else if (event == 1500) {

            handler.RecordTextNodeOn();

        } else if (event == 1501) {

            handler.set_cSpan(Integer.parseInt(handler.getTextNode()));

            handler.RecordTextNodeOff();

        } else if (event == 8000) {

            handler.RecordTextNodeOn();

        } else if (event == 8001) {
            // scoop off the text node for outer row
            if (handler.get_inNestedRow()) {
                // Only the outer row's text is kept as the corner dimension context.
                handler.set_cornerDimContext(handler.getTextNode());
            }
            handler.RecordTextNodeOff();

        } else if (event == 2300) {

            handleItem();

        }
    }

    /**
     * Resets the item count and moves to the next column. On the first data cell of a crosstab
     * row, it writes the stored slots row<n>col1 through tableStart.
     */
    private void openCell() {

        handler.set_insideCol(false);

        handler.set_itemCount(0);

        handler.set_columnNumber(handler.get_columnNumber() + 1);

        if (!handler.get_inNestedRow() && !handler.get_isList() && handler.get_isFirstCell()) {

            for (int counter = 1; counter <= handler.get_tableStart(); counter++) {

                // Put together the text node into a token, in hash table
                StringBuffer key = new StringBuffer();
                key.append("row");
                key.append(handler.get_rowNumber());
                key.append("col");
                key.append(counter);

                // Write out the contents of this cell
                if (handler.get_columnMap().containsKey(key.toString())) {

                    // The column map mixes key types. Integer keys hold column names, "rowNcolM"
                    // keys hold cell content and "Nx" keys hold items.
                    String colName = (String) handler.get_columnMap().get(new Integer(counter));
                    if (colName == null) {
                        // An unnamed column falls back to "dim" plus its number, for example
                        // "dim3".
                        colName = "dim" + counter;
                    }
                    handler.writeOpen(colName);
                    handler.write((String) handler.get_columnMap().get(key.toString()));
                    handler.writeClose(colName);
                }

            }

            handler.set_isFirstCell(false);
        }
    }

    private void handleClose(int event) {

        // In a corner wrapping into next column, add to dimension map
        if (event == 1701 && handler.get_columnNumber() == startColumn
                && !handler.get_columnMap().containsKey(new Integer(handler.get_columnNumber() + 1))) {

            if (handler.get_insideCol()) {

                handler.set_columnNumber(handler.get_columnNumber() + 1);

                Integer hashIndex = new Integer(handler.get_columnNumber());
                handler.get_columnMap().put(hashIndex, "dim" + hashIndex);

            }
        }

        // Skip the first row
        if (handler.get_rowNumber() > 0) {

            if (handler.get_isList()) {

                handleList();

            } else {
                // If its a cell in a list or crosstab, handle it differently
                if (!handler.get_isSingleObject() && !handler.get_insideCol() && !handler.get_inNestedRow()) {
                     handleCtab();
                }
            }

        }

        // After handling any remaining text, stop at the CELL close token
        handler.popFsm();

        // As usual process the close token
        handler.injectEvent(event);

    }

    private void handleList() {

        StringBuffer colName = new StringBuffer();
        colName.append("row");
        colName.append(handler.get_rowNumber());
        colName.append("col");
        colName.append(handler.get_columnNumber());

        // Wrap columns that contain data.
        while (handler.get_columnMap().containsKey(colName.toString())) {

            handler.set_columnNumber(handler.get_columnNumber() + 1);

            colName.delete(0, colName.length());
            colName.append("row");
            colName.append(handler.get_rowNumber());
            colName.append("col");
            colName.append(handler.get_columnNumber());
        }

        StringBuffer sb = new StringBuffer();
        getListItem(sb);

        String content = sb.toString();

        // Add entries starting from top row
        for (int rowSpanCount = 0; rowSpanCount < handler.get_rSpan(); rowSpanCount++) {

            String cell = "row" + (handler.get_rowNumber() + rowSpanCount) + "col" + handler.get_columnNumber();

            handler.get_columnMap().put(cell, content);

        }

        // Skip over colspan
        for (int senseColSpan = 1; senseColSpan < handler.get_cSpan(); senseColSpan++) {

            handler.set_columnNumber(handler.get_columnNumber() + 1);
        }
    }

    /**
     * Several items become nested elements named page_pageK, for example <dim2_dim21>. A single
     * item is appended bare, and no items append nothing.
     */
    private void getListItem(StringBuffer sb) {

        if (handler.get_itemCount() > 1) {
            // Put together the page, block and item names.
            Integer pageKey = new Integer(handler.get_columnNumber());
            String page = (String) handler.get_columnMap().get(pageKey);
            if (page == null) {
                page = "dim" + pageKey;
            }

            for (int item = 1; item <= handler.get_itemCount(); item++) {

                String iName = item + "x";

                sb.append("<" + page + "_" + page + item + ">");
                sb.append(handler.get_columnMap().get(iName));
                sb.append("</" + page + "_" + page + item + ">");
            }
        } else if (handler.get_itemCount() == 1) {

            // Write out the item to the column corresponding to handler.get_columnNumber
            sb.append(handler.get_columnMap().get("1x"));
        }
    }

    /**
     * Crosstab cells are written straight to output instead of being stored in the column map.
     */
    private void handleCtab() {

        if (handler.get_itemCount() > 1) {
            // The name of the page, block and item
            Integer pageKey = new Integer(handler.get_columnNumber());
            String page = (String) handler.get_columnMap().get(pageKey);
            if (page == null) {
                page = "dim" + pageKey;
            }

            // CTABs require that each item is a separate column
            for (int item = 1; item <= handler.get_itemCount(); item++) {
                String iName = item + "x";

                StringBuffer startTag = new StringBuffer();
                startTag.append(page);
                startTag.append("_");
                startTag.append(page);
                startTag.append(item);
                String elementName = startTag.toString();

                handler.writeOpen(elementName);
                handler.write((String) handler.get_columnMap().get(iName));
                handler.writeClose(elementName);

            }
        } else if (handler.get_itemCount() == 1) {

            Integer pageKey = new Integer(handler.get_columnNumber());
            String page = (String) handler.get_columnMap().get(pageKey);
            if (page == null) {
                page = "dim" + pageKey;
            }

            // Write out the item to the column corresponding to handler.get_columnNumber
            handler.writeOpen(page);
            handler.write((String) handler.get_columnMap().get("1x"));
            handler.writeClose(page);

        }

    }

    private void handleItem() {

        // format the "item" element
        handler.set_itemCount(handler.get_itemCount() + 1); // moved past text item
        // Each item gets its own observer, which ends on event 2301; the count is raised first so
        // the item fills slot "<count>x".
        handler.pushFsm(new DatasetObserver(handler, 2301));

    }
}
