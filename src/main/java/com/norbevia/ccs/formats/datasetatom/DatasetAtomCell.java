/*
 * Tracks one table cell from the start event given to its constructor until the next event number,
 * which closes it. Span, corner-context and item events inside the cell update the shared handler:
 * spans are parsed from recorded text, and each item pushes an observer that fills the "Nx"
 * entries of the column map. Opening a data cell may first write the row's header cells. Closing a
 * cell stores its items as a list cell or writes them out as crosstab values, then pops this
 * element and re-injects the close event so the enclosing element sees it too.
 */
package com.norbevia.ccs.formats.datasetatom;

import com.norbevia.ccs.formats.dataset.ADatasetElement;
import com.norbevia.ccs.formats.dataset.DatasetHandler;

public class DatasetAtomCell extends ADatasetElement {

	protected int startEvent;
	protected int closeEvent;
	/**
	 * The column number when the cell was created; handleClose compares against it to tell whether
	 * a header cell named any column.
	 */
	private int startColumn;

	public DatasetAtomCell(DatasetHandler handler, int event) {
		super(handler);
		startEvent = event;
		closeEvent = startEvent + 1;
		startColumn = handler.get_columnNumber();
		// Both spans default to 1 and change only if span events arrive inside the cell.
		handler.set_rSpan(1);
		handler.set_cSpan(1);
	}

	public void processEvent(int event) {
		super.processEvent(event);
		if (event == startEvent) {
			// Event 1700 and crosstab column cells are headers, so they switch header mode on
			// instead of opening a data cell.
			if (event != 1700 && !handler.get_isCtabCol()) {
				openCell();
			} else {
				handler.set_insideCol(true);
			}
		} 
		else if (event == closeEvent) {
			handleClose(event);
		} 
		else if (event == 1600) {
			handler.RecordTextNodeOn();
			
		} 
		else if (event == 1601) {
			// Integer.parseInt throws NumberFormatException if the recorded span text is not a
			// plain integer.
			handler
					.set_rSpan(Integer.parseInt(handler.getTextNode()));
			handler.RecordTextNodeOff();
		} 
		else if (event == 1500) {
			handler.RecordTextNodeOn();
			
		} 
		else if (event == 1501) {
			handler.set_cSpan(Integer.parseInt(handler.getTextNode()));				
			handler.RecordTextNodeOff();
		} 
		else if (event == 8000) {
			handler.RecordTextNodeOn();				
		} 
		else if (event == 8001) {
			// The corner context is kept only inside nested rows, where DatasetText uses it to
			// look up the column's dimension name.
			if(handler.get_inNestedRow()){
				handler.set_cornerDimContext(handler.getTextNode());		
			}					
			handler.RecordTextNodeOff();
		}			
		else if (event == 2300) {
			handleItem();			
			}
		}

	/**
	 * Starts a data cell: resets the item count to 0 and moves the column right by one. For the
	 * first cell of a row outside lists and nested rows, it first writes each header cell stored
	 * for columns 1 to tableStart of the current row, tagged with the column name or "dimN" when
	 * the column has none. It then clears isFirstCell, so this happens once per row.
	 */
	private void openCell(){

		handler.set_insideCol(false);
		handler.set_itemCount(0);
		handler.set_columnNumber(handler.get_columnNumber() + 1);

		if (!handler.get_inNestedRow() && !handler.get_isList() && handler.get_isFirstCell()){
			for(int currentTableStart = 1; currentTableStart <= handler.get_tableStart(); currentTableStart++){
				String textMapLocation = "row" + handler.get_rowNumber() + "col" + currentTableStart;
				
				if(handler.get_columnMap().containsKey(textMapLocation)){
					String dimensionName = (String)handler.get_columnMap().get(new Integer(currentTableStart));
					if(dimensionName == null){
						dimensionName = "dim" + currentTableStart;
					}
					handler.writeOpen(dimensionName);
					handler.write((String)handler.get_columnMap().get(textMapLocation));
					handler.writeClose(dimensionName);
				}					
			}
			handler.set_isFirstCell(false);
		}		
	}

	private void handleClose(int event){
		// A header cell that closes without having advanced the column, while the next column
		// still has no name, claims that column with a placeholder: with startColumn 2 and no key
		// 3, column 3 gets "dim3".
		if (event == 1701 && handler.get_columnNumber() == startColumn && !handler.get_columnMap().containsKey(new Integer(handler.get_columnNumber() + 1)) && handler.get_insideCol()){
			handler.set_columnNumber(handler.get_columnNumber() + 1);
				
		    Integer colNumber = new Integer(handler.get_columnNumber());
			handler.get_columnMap().put(colNumber, "dim" + colNumber);
		}

		// Row 0 holds only headers, so cell content is stored or written only from row 1 on.
		if (handler.get_rowNumber() > 0){
			if (handler.get_isList()){
				handleList();
			}
			else{
				if (!handler.get_isSingleObject() && !handler.get_insideCol() && !handler.get_inNestedRow()){
					handleCtab();
				}
			}
		}
				
		// Popping before re-injecting hands the close event to the enclosing element, so it
		// processes the event as well.
		handler.popFsm();
		handler.injectEvent(event);
	}
	
	/**
	 * Stores the assembled cell text at the first free column of the current row and of each
	 * further row it spans, then advances the column by cSpan - 1.
	 */
	private void handleList(){
		String nextCell = "row" + handler.get_rowNumber() + "col" + handler.get_columnNumber();

		while(handler.get_columnMap().containsKey(nextCell)){
			handler.set_columnNumber(handler.get_columnNumber() + 1);
			nextCell = "row" + handler.get_rowNumber() + "col" + handler.get_columnNumber();
		}
		
		StringBuilder listItem = new StringBuilder();
		getListItem(listItem);
		String text = listItem.toString();
		for(int row=0; row < handler.get_rSpan(); row++){
			int currentRow = handler.get_rowNumber() + row;
			String currentCell = "row" + currentRow + "col" + handler.get_columnNumber();
			handler.get_columnMap().put(currentCell, text);			
		}
		for(int column=1; column < handler.get_cSpan(); column++){				
			handler.set_columnNumber(handler.get_columnNumber() + 1);
		}
	}
	
	/**
	 * With more than one item, each item is wrapped in a tag built from the column name and item
	 * number: two items under "Region" give
	 * "<Region_Region1>A</Region_Region1><Region_Region2>B</Region_Region2>". A single item is
	 * used bare, and zero items leave the builder empty.
	 */
	private void getListItem(StringBuilder listItem) {
		Integer colIndex = new Integer(handler.get_columnNumber());
		if(handler.get_itemCount() > 1){
			String dimensionName = (String)handler.get_columnMap().get(colIndex);
			if(dimensionName == null){
				dimensionName = "dim" + colIndex;
			}
			
			for(int currentItem = 1; currentItem <= handler.get_itemCount(); currentItem++){
				String itemInListKey = currentItem + "x";

				listItem.append("<" + dimensionName + "_" + dimensionName + currentItem + ">");	
				listItem.append(handler.get_columnMap().get(itemInListKey));
				listItem.append("</" + dimensionName + "_" + dimensionName + currentItem + ">");	
			}
		}
		else if(handler.get_itemCount() == 1){
			listItem.append(handler.get_columnMap().get("1x"));	
		}
	}

	/**
	 * Writes the items to output at once with the same tag scheme as getListItem; a single item is
	 * tagged with the column name alone.
	 */
	private void handleCtab() {
		if(handler.get_itemCount() > 1){
			Integer colNumber = new Integer(handler.get_columnNumber());
			String dimensionName = (String)handler.get_columnMap().get(colNumber);
			if(dimensionName == null){
				dimensionName = "dim" + colNumber;
			}

			for(int currentItem = 1; currentItem <= handler.get_itemCount(); currentItem++){
				String itemKey = currentItem + "x";
				StringBuilder tagBuilder = new StringBuilder();
				tagBuilder.append(dimensionName).append("_").append(dimensionName).append(currentItem);

				String tagName = tagBuilder.toString();
				handler.writeOpen(tagName);
				handler.write((String)handler.get_columnMap().get(itemKey));
				handler.writeClose(tagName);
			}
		}
		else if(handler.get_itemCount() == 1){
			Integer colNumber = new Integer(handler.get_columnNumber());
			String dimensionName = (String)handler.get_columnMap().get(colNumber);
			if(dimensionName == null){
				dimensionName = "dim" + colNumber;
			}
			handler.writeOpen(dimensionName);
			handler.write((String)handler.get_columnMap().get("1x"));
			handler.writeClose(dimensionName);
		}
	}

	/**
	 * The count goes up before the observer is pushed, so text handled for this item lands under
	 * its 1-based key, such as "1x" for the first item.
	 */
	private void handleItem() {
		handler.set_itemCount(handler.get_itemCount() + 1);						
		handler.pushFsm(new DatasetAtomObserver(handler,
				2301));
	}
}
