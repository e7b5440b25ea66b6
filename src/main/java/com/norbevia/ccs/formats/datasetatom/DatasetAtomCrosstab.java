/*
 * Turns a crosstab element into Atom entries. Row and column dimension events (1040, 1050) go to
 * two DatasetDimensions collectors, and the corner cell gives its columns "dimN" names. The data
 * table element then writes the column header cells, and for each data row it opens an entry and
 * writes that row's dimension cells before pushing a row element. Each stored dimension cell is
 * reparsed by a fresh handler that shares the main handler's state, and its buffered output is
 * copied into the main stream.
 */
package com.norbevia.ccs.formats.datasetatom;

import com.norbevia.ccs.formats.dataset.ADatasetElement;
import com.norbevia.ccs.formats.dataset.ADatasetTableElement;
import com.norbevia.ccs.formats.dataset.DatasetCell;
import com.norbevia.ccs.formats.dataset.DatasetDimensions;
import com.norbevia.ccs.formats.dataset.DatasetHandler;
import com.norbevia.ccs.utility.MemoryBufferStream;
import com.norbevia.ccs.utility.SAXParserFactoryWrapper;

import java.io.StringReader;
import java.util.HashMap;

import org.xml.sax.InputSource;

public class DatasetAtomCrosstab extends ADatasetTableElement {
	DatasetDimensions columnDims = null;
	DatasetDimensions rowDims = null;
	private int rowCount = 0;
	/**
	 * Set when the crosstab sits inside another data element; every later event is then skipped
	 * except the pop at 1031.
	 */
	private boolean doNotProcess = false;
	
	public DatasetAtomCrosstab(DatasetHandler handler) {
		super(handler);
		columnDims = new DatasetDimensions(handler);
		rowDims = new DatasetDimensions(handler);
		doNotProcess = false;
	}

	public void processEvent(int event) {
		super.processEvent(event);
		switch (event) {
		case 1040: 
			if (!doNotProcess){
				handler.pushFsm(rowDims);
				handler.injectEvent(event);
			}
			break;
		case 1050:
			if (!doNotProcess){
				handler.pushFsm(columnDims);
				handler.injectEvent(event);
			}
			break;
		case 1070:
			if (!doNotProcess){
				handler.pushFsm(new AtomCrosstabDataTable(handler));
				handler.injectEvent(event);
			}
			break;				
		case 1030:
			if (!handler.get_isSingleObject()){
				handler.get_columnMap().put(handler.get_itemCount() + "x", "Unsupported");
				doNotProcess = true;
			}
			else{
				// A top-level crosstab clears the column map and counters and leaves single-object
				// mode until 1031.
				handler.set_columnMap(new HashMap<>());
				handler.set_isSingleObject(false);
				handler.set_getID(true);
				handler.set_rowNumber(0);
				handler.set_columnNumber(0);
			}
            break;
		case 1031:			
			if (!doNotProcess){
				handler.set_isSingleObject(true);
			}
			handler.popFsm();
			break;
		case 1400:
			if (!doNotProcess){
				handler.set_isCtabCol(true);
				handler.set_isCorner(true);
				handler.pushFsm(new DatasetAtomCell(handler, event));
				handler.injectEvent(event);
			}
			break;
		case 1401:
			if (!doNotProcess){
				int currentTableStart;
				// When the corner closes, each column it spans gets a placeholder name: from
				// column 0 with cSpan 2, columns 1 and 2 become "dim1" and "dim2".
				for(currentTableStart=0; currentTableStart < handler.get_cSpan(); currentTableStart++){
					handler.set_columnNumber(handler.get_columnNumber() + 1);
		    		Integer colNumber = new Integer(handler.get_columnNumber());
		    		handler.get_columnMap().put(colNumber, "dim" + colNumber);
		    	}
		    	handler.set_isCorner(false);
			}
			break;
		default:
			;
		}
	}
	
	/**
	 * Opens an entry, its content and a row element for the current row number, then writes the
	 * next level of row dimension cells; it writes no closing tags. rowCount advances on every
	 * call, so once it reaches getNestedLevels no more dimension cells are written.
	 */
	public void writeRowDim(){
		handler.set_columnNumber(0);
		handler.set_inNestedRow(true);
		handler.write(DatasetAtomConstants.ENTRY_OPEN);

		handler.write(DatasetAtomConstants.ID_OPEN);
		handler.write(handler.get_entryID());
		handler.write("/Row");
		handler.write(Integer.toString(handler.get_rowNumber()));
		handler.write(DatasetAtomConstants.ID_CLOSE);
		
		handler.write(DatasetAtomConstants.TITLE_OPEN);
		handler.write("Row");
		handler.write(Integer.toString(handler.get_rowNumber()));
		handler.write(DatasetAtomConstants.TITLE_CLOSE);
		
		handler.write(DatasetAtomConstants.UPDATED_OPEN);
		handler.write(handler.get_reportUpdated());
		handler.write(DatasetAtomConstants.UPDATED_CLOSE);
		
		handler.write(DatasetAtomConstants.CONTENT_OPEN);
		handler.writeOpen("row");
		if(rowCount < rowDims.getNestedLevels()){
			writeDimensionCells(rowDims.getDimensionCells(rowCount));
		}
		rowCount++;
	}

	/**
	 * Every column dimension level starts at the column where the corner ended, saved as
	 * tableStart, which openCell later uses as the range of row header cells.
	 */
	private void writeColumnDims(){
		int currentRow;
		handler.set_tableStart(handler.get_columnNumber());
		for(currentRow=0; currentRow < columnDims.getNestedLevels(); currentRow++){
			handler.set_columnNumber(handler.get_tableStart());
			handler.set_isCtabCol(true);
			writeDimensionCells(columnDims.getDimensionCells(currentRow));
		}
	}
	
	/**
	 * Each fragment is parsed by a new handler of the same class, created through its no-argument
	 * constructor. The new handler shares state with this one, writes into a memory buffer and
	 * starts with a DatasetCell for event 1100 on its stack. Its buffer is then copied to the main
	 * output. A fragment that fails is printed and skipped, and the remaining fragments still run.
	 */
	private void writeDimensionCells(String[] dimInfo){
		int i;
		MemoryBufferStream mbs;
		DatasetHandler cellHandler;
		int numColumns = dimInfo.length;
		for(i=0; i < numColumns; i++){
			try{
				mbs = new MemoryBufferStream();
				cellHandler = (DatasetHandler)handler.getClass().newInstance();
				cellHandler.shareStates(handler);
				cellHandler.setOutStream(mbs);
				cellHandler.pushFsm(new DatasetCell(cellHandler, 1100));
				
				SAXParserFactoryWrapper.getParser().parse(new InputSource(new StringReader(dimInfo[i])),
    					cellHandler);
				
				handler.write(mbs.getBuffer());						
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Drives the data table. The re-injected start event 1070 writes the column headers. Each row
	 * start 1040 bumps the row number, writes the row's dimension cells in nested-row mode and
	 * pushes a DatasetAtomRow. Event 1071 pops this element.
	 */
	private class AtomCrosstabDataTable extends ADatasetElement 
	{
		public AtomCrosstabDataTable (DatasetHandler handler) {
			super(handler);
		} 
		
		public void processEvent(int event) {
			switch (event) {
			case 1040: 
				handler.set_isFirstCell(true);
				handler.set_isCtabCol(false);
				handler.set_rowNumber(handler.get_rowNumber()+1);
				handler.set_columnNumber(0);
				writeRowDim();
				// Nested-row mode covers only the dimension cells, so the row's data cells run
				// with it off.
				handler.set_inNestedRow(false);
				handler.pushFsm(new DatasetAtomRow(handler));
	            break;
	            
			case 1070:					
				writeColumnDims();				
	            break;
			case 1071:
				handler.popFsm();
				break;
			default:
	            ;
			}
		}
	}
}
