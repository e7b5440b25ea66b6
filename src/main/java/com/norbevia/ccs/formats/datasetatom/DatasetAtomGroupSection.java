package com.norbevia.ccs.formats.datasetatom;

import com.norbevia.ccs.formats.dataset.ADatasetElement;
import com.norbevia.ccs.formats.dataset.DatasetHandler;

/**
 * Handles one group section of a list. Nested groups push another instance of this class
 * recursively.
 */
public class DatasetAtomGroupSection extends ADatasetElement
{

    public DatasetAtomGroupSection(DatasetHandler handler) {
        super(handler);
        // A new section always starts outside any column title.
        handler.set_insideCol(false);
    }
    
    public void processEvent(int event)
    {

        // The remaining events are specific to this fsm/event
        switch(event) {
          
            case 1040:
            {    
                // Each new row restarts at column 0 and advances the row number. Because startList
                // resets the row number to 0, the first row is numbered 1.
                handler.set_columnNumber(0);
                handler.set_rowNumber(handler.get_rowNumber() + 1);    
                handleRowToken(event);
            }
            break;
            
            case 1700:
            {
                handleColTitleToken(event);
            }
            break;
            
            case 1900:
            {
                // Push a new fsm to handle the group section.  This fsm deals with each row
                handleSubGroupToken();
            }
            break;
            
            // Either event ends the section and returns control to the enclosing fsm.
            case 1901:
            case 1801:
            {
                // Done processing this group section.
                handler.popFsm();
            }
            break;

        
          
        }
                
    }
    
    /**
     * The new section starts counting columns from 0 again.
     */
    private void handleSubGroupToken() 
    {
        
        // Get all the sub groups' rows.
        handler.set_columnNumber(0);
        handler.pushFsm(new DatasetAtomGroupSection(handler));
    }
    
    private void handleColTitleToken(int event) 
    {
        // Push a title onto the cached columnMap
        // After all columns are found they are written
        handler.set_insideCol(true);
        handler.pushFsm(new DatasetAtomCell(handler, event));
        handler.injectEvent(event);
    }
    
    
    private void handleRowToken(int event) 
    {
        // Handle the row of data
        handler.pushFsm(new DatasetAtomRow(handler));
        handler.injectEvent(event);
    }

}
