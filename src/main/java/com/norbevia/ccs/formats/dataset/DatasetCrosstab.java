package com.norbevia.ccs.formats.dataset;

import com.norbevia.ccs.utility.MemoryBufferStream;
import com.norbevia.ccs.utility.SAXParserFactoryWrapper;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;

import org.xml.sax.InputSource;

/**
 * Main crosstab handler to process Crosstab elements, using crosstab
 * dimension sub-handlers for rows and columns.
 */
public class DatasetCrosstab extends ADatasetTableElement {

	DatasetDimensions columns = null;
	DatasetDimensions rows = null;

	private int currentRow = 0;
	private boolean doNotProcess = false;

	
	public DatasetCrosstab(DatasetHandler handler) {
		super(handler);
		this.initialize(handler);
	}
	
	/**
	 * Resets the row counter and creates the dimension handlers.
	 * @param handler DatasetHandler
	 */
	private void initialize(DatasetHandler handler) {

		currentRow = 0;
		doNotProcess = false;

		columns = new DatasetDimensions(handler);
		rows = new DatasetDimensions(handler);

	}


	/**
	 * Processes the crosstab elements.
	 * 
	 * @param event
	 *            - the event id
	 */

	@Override
	public void processEvent(int event) {

		super.processEvent(event);

		switch (event) {

		case 1030:
			// before we start processing the list, we better know if it is an
			// unsupported object
			if (!handler.get_isSingleObject()) {
				handler.get_columnMap().put(handler.get_itemCount() + "x", "Unsupported");
				this.doNotProcess = true;
				break;
			}
			handler.set_columnMap(new HashMap<>());

			handler.set_isSingleObject(false);
			handler.set_getID(true);

			handler.set_rowNumber(0);
			handler.set_columnNumber(0);

			handler.writeOpen(TABLE);

			break;
		case 1031:
			if (!doNotProcess) {
				handler.writeClose(TABLE);
				handler.set_isSingleObject(true);
			}
			// processing finished, remove the current FSM
			handler.popFsm();
			break;

		case 1040:
			if (!doNotProcess) {
				// The same rows instance is reused for every 1040 event, and re-injecting lets it
				// see its own start event.
				handler.pushFsm(this.rows);
				// re-inject the event to the just added FSM
				handler.injectEvent(event);
			}
			break;

		case 1050:
			if (!doNotProcess) {
				handler.pushFsm(this.columns);
				// re-inject the event to the just added FSM
				handler.injectEvent(event);
			}
			break;

		case 1070:
			if (!doNotProcess) {
				handler.pushFsm(new CrosstabDataTable(handler));
				// re-inject the event to the just added FSM
				handler.injectEvent(event);
			}
			break;

		case 1400:
			if (!doNotProcess) {
				handler.set_isCtabCol(true);
				handler.set_isCorner(true);
				// Cell Handler to collect the corner dims
				handler.pushFsm(new DatasetCell(handler, 1400));
				handler.injectEvent(1400);
			}
			break;

		case 1401:
			if (!doNotProcess) {

				// add dummy column headers to collect the corner dims
				int cOffset = 0;

				// Adds one named column per corner column. With columnNumber 0 and cSpan 2, keys 1
				// and 2 get "dim1" and "dim2".
				while (cOffset < handler.get_cSpan()) {

					handler.set_columnNumber(handler.get_columnNumber() + 1);
					Integer hashIndex = new Integer(handler.get_columnNumber());
					handler.get_columnMap().put(hashIndex, "dim" + hashIndex);
					cOffset++;

				}
				handler.set_isCorner(false);
			}
			break;
		}

	}

	/**
	 * Opens a row element but does not close it here. Rows beyond the nested row levels get no
	 * dimension cells.
	 */
	public void writeRowDim() {

		handler.set_columnNumber(0);
		handler.set_inNestedRow(true);
		handler.writeOpen("row");

		if (this.currentRow < this.rows.getNestedLevels()) {

			writeDimensionCells(this.rows.getDimensionCells(this.currentRow));
		}
		this.currentRow++;
	}

	private void writeColumnDims() {

		int i = 0;

		// tableStart records the columns used by the corner, so each column dimension level starts
		// counting after them.
		handler.set_tableStart(handler.get_columnNumber());

		while (i < columns.getNestedLevels()) {

			handler.set_columnNumber(handler.get_tableStart());
			handler.set_isCtabCol(true);

			writeDimensionCells(columns.getDimensionCells(i));

			i++;
		}

	}

	// Using the dimension data loads, creates and runs a CellHandler for each
	// element in the returned array
	private void writeDimensionCells(String cells[]) {

		for (int i = 0; i < cells.length; i++) {

			try {

				SAXParser saxParser = SAXParserFactoryWrapper.getParser();
				MemoryBufferStream stream = new MemoryBufferStream();
				// The copy needs a public no-argument constructor. Its output goes to a separate
				// buffer and is copied into this handler's stream only after parsing.
				DatasetHandler cHandler = handler.getClass().newInstance();
				cHandler.shareStates(handler);
				cHandler.setOutStream(stream);

				// Start a cell handler for the dimension cell
				cHandler.pushFsm(new DatasetCell(cHandler, 1100));

				// Process the result tree
				saxParser.parse(new InputSource(new StringReader(cells[i])), cHandler);

				// Write to the current stream, the shared stream in the
				// DatasetCrosstab
				handler.write(stream.getBuffer());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class CrosstabDataTable extends ADatasetElement {

		public CrosstabDataTable(DatasetHandler handler) {
			super(handler);
		}

		@Override
		public void processEvent(int event) {

			switch (event) {
			case 1040:
				// Marks the next data cell as the row's first, so openCell writes the stored
				// column-dimension slots.
				handler.set_isFirstCell(true);
				handler.set_isCtabCol(false);
				handler.set_rowNumber(handler.get_rowNumber() + 1);
				handler.set_columnNumber(0);

				writeRowDim();

				// Cleared after the row dimensions are written, so the data cells of this row are
				// stored and written.
				handler.set_inNestedRow(false);
				handler.pushFsm(new DatasetRow(handler));
				break;
			case 1070:
				writeColumnDims();
				break;

			case 1071:
				handler.popFsm();
				handler.set_isCtabCol(false);

				break;
			}

		}

	}

	@Override
	public void reset() {
		// Restarts the row counter and replaces both dimension handlers.
		this.initialize(handler);
	}

}
