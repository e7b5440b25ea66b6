package com.norbevia.ccs.formats.dataset;

import java.util.HashMap;

/**
 * Handles chart elements.
 * Writes the chart data as a data table.
 */
public class DatasetChart extends ADatasetTableElement {

	private boolean doNotProcess = false;

	public DatasetChart(DatasetHandler handler) {

		super(handler);
		this.doNotProcess = false;

	}

	/**
	 * Initializes a list and processes chart elements.
	 * 
	 * @param event
	 *            - the event id
	 */
	@Override
	public void processEvent(int event) {

		// common base processing
		super.processEvent(event);

		switch (event) {
		// A chart inside a list or crosstab becomes an "Unsupported" placeholder. The flag
		// suppresses all later processing, but 2701 still pops this handler.
		case 2700:
			// before we start processing the list, we better know if it is an
			// unsupported object
			if (!handler.get_isSingleObject()) {
				handler.get_columnMap().put(handler.get_itemCount() + "x", "Unsupported");
				this.doNotProcess = true;
				break;
			}
			startChart();
			break;
		case 2701:
			if (!doNotProcess)
				buildChart();
			// terminate observer
			handler.popFsm();
			break;
		case 1700:
			if (!doNotProcess)
				handleColTitleToken(event);
			break;
		case 1800:
			if (!doNotProcess)
				handleGroupToken();
			break;
		}
	}

	private void startChart() {

		// initialize data collection

		handler.set_columnMap(new HashMap<>());

		// Setting isList routes closing cells through DatasetCell.handleList, which stores them by
		// row and column.
		handler.set_isList(true);
		handler.set_isSingleObject(false);
		handler.set_getID(true);

		handler.set_columnNumber(0);
		handler.set_rowNumber(0);

		handler.writeOpen(TABLE);

	}

	private void buildChart() {

		int currentRow = 1;

		while (currentRow <= handler.get_rowNumber()) {

			handler.writeOpen(TABLE_ROW);

			int currentCol = 1;

			while (currentCol <= handler.get_columnNumber() + 1) {

				StringBuffer key = new StringBuffer();
				key.append("row");
				key.append(currentRow);
				key.append("col");
				key.append(currentCol);
				String colSlot = key.toString();

				if (handler.get_columnMap().containsKey(colSlot)) {

					String colName = (String) handler.get_columnMap().get(new Integer(currentCol));
					if (colName == null) {
						colName = "dim" + currentCol;
					}

					String colData = (String) handler.get_columnMap().get(colSlot);

					// write the data
					if (colData.equals("") || colData.charAt(0) != '<') {
						// write regular string 
						handler.writeOpen(colName);
						handler.write(colData);
						handler.writeClose(colName);
					} else {
						// write embedded tags
						handler.write(colData);
					}
				}
				currentCol++;
			}
			handler.writeClose(TABLE_ROW);
			currentRow++;
		}

		handler.writeClose(TABLE);

		// Restores the single-object mode that startChart turned off.
		handler.set_isList(false);
		handler.set_isSingleObject(true);
	}

	private void handleColTitleToken(int event) {

		// The pushed cell runs the same event again, so it sees its own start event.
		handler.set_insideCol(true);

		// create and mark an observer
		handler.pushFsm(new DatasetCell(handler, event));
		// processes the following event
		handler.injectEvent(event);

	}

	private void handleGroupToken() {

		// Each group section numbers its columns from zero.
		handler.set_columnNumber(0);

		handler.pushFsm(new DatasetGroupSection(handler));

	}
	
	@Override
	public void reset() {
	}

}
