/*
 * Turns a chart element into Atom entries, one for each row of collected data. Event 2700 starts
 * the chart. Inside another data element the chart is recorded as "Unsupported" item text and its
 * later events are skipped; otherwise the handler is reset into list mode with a fresh column map.
 * Column title and group events push cell and group-section elements that fill the map, and event
 * 2701 writes the entries and restores single-object mode before the chart is popped.
 */
package com.norbevia.ccs.formats.datasetatom;

import com.norbevia.ccs.formats.dataset.ADatasetTableElement;
import com.norbevia.ccs.formats.dataset.DatasetHandler;

import java.util.HashMap;

public class DatasetAtomChart extends ADatasetTableElement {
	private boolean doNotProcess = false;
	public DatasetAtomChart(DatasetHandler handler) {
		super(handler);
		doNotProcess = false;
	}

    
	public void processEvent(int event)
    {
        super.processEvent( event );
        switch( event ) {
		case 1700:
			if(!doNotProcess){
				// The cell is pushed and then given the same start event, so it sees its own
				// opening.
				handleColTitleToken(event);
			}
            break;
            
		case 2700:
			if (!handler.get_isSingleObject()){
				handler.get_columnMap().put(handler.get_itemCount() + "x", "Unsupported");
				doNotProcess = true;
			}
			else{
				startChart();
			}
            break;
            
		case 2701:			
			if (!doNotProcess){
				buildChart();
			}
			handler.popFsm();
			break;
			
		case 1800:
			if(!doNotProcess){
				handleGroupToken();
			}
			break;

		default:
            ;
		}
    }

	private void startChart(){
		// A fresh map drops names and cells left from any earlier table, and the row and column
		// numbers restart at 0.
		handler.set_columnMap(new HashMap<>());
		handler.set_isList(true);
		handler.set_isSingleObject(false);
		handler.set_getID(true);
		handler.set_columnNumber(0);
		handler.set_rowNumber(0);		
	}

	/**
	 * Each row from 1 to rowNumber becomes an entry whose id is the entry id plus "/RowN", titled
	 * "RowN", with the report's update time. Columns are scanned up to columnNumber + 1, and only
	 * filled cells are written.
	 */
	private void buildChart(){
    	for(int row = 1; row <= handler.get_rowNumber(); row++){
    		handler.write(DatasetAtomConstants.ENTRY_OPEN);
    		
			handler.write(DatasetAtomConstants.ID_OPEN);
			handler.write(handler.get_entryID());
			handler.write("/Row");
			handler.write(Integer.toString(row));
			handler.write(DatasetAtomConstants.ID_CLOSE);
			
			handler.write(DatasetAtomConstants.TITLE_OPEN);
			handler.write("Row");
			handler.write(Integer.toString(row));
			handler.write(DatasetAtomConstants.TITLE_CLOSE);

			handler.write(DatasetAtomConstants.UPDATED_OPEN);
			handler.write(handler.get_reportUpdated());
			handler.write(DatasetAtomConstants.UPDATED_CLOSE);
			
    		handler.write(DatasetAtomConstants.CONTENT_OPEN);
			handler.writeOpen("row");
	    	for (int col = 1; col <= handler.get_columnNumber()+1; col++){
	    		String textLocation = "row" + row + "col" + col;
	    		
	    		if (handler.get_columnMap().containsKey(textLocation)){
	    			String dimensionName = (String)handler.get_columnMap().get(new Integer(col));
	    			if(dimensionName == null){
	    				dimensionName = "dim" + col; 
	    			}
	    			
	    			String cellValue = (String)handler.get_columnMap().get(textLocation);
	    			// Values that start with '<' are already tagged and are written as they are;
	    			// others are wrapped in the column name. The empty check comes first so
	    			// charAt(0) never runs on an empty string.
	    			if (cellValue.equals("") || cellValue.charAt(0) != '<'){//only the generated xml from the groups should work like this
		    			handler.writeOpen(dimensionName);
		    			handler.write(cellValue);
		    			handler.writeClose(dimensionName);
	    			}
	    			else{
	    				handler.write(cellValue);
	    			}
	    		}
	    	}
			handler.writeClose("row");
			handler.write(DatasetAtomConstants.CONTENT_CLOSE);
			handler.write(DatasetAtomConstants.ENTRY_CLOSE);
    	}
	
		// Puts the handler back into single-object mode for the content that follows the chart.
		handler.set_isList(false);
		handler.set_isSingleObject(true);	
	}
	
	private void handleColTitleToken(int event){
		handler.set_insideCol(true);
		handler.pushFsm(new DatasetAtomCell(handler, event));
		handler.injectEvent(event);		
	}

	private void handleGroupToken(){
		// Each group starts again at column 0.
		handler.set_columnNumber(0);
		handler.pushFsm(new DatasetAtomGroupSection(handler));
	}
	
	public void reset() {}
}
