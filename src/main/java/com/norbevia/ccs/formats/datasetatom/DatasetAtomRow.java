/*
 * Handles one table row. Each cell event 1300 pushes a DatasetAtomCell and re-injects the event so
 * the cell sees it, and the row end 1041 pops this fsm.
 */
package com.norbevia.ccs.formats.datasetatom;

import com.norbevia.ccs.formats.dataset.ADatasetElement;
import com.norbevia.ccs.formats.dataset.DatasetHandler;

public class DatasetAtomRow extends ADatasetElement
{
    private final String TABLE_ROW = "row";

    public DatasetAtomRow(DatasetHandler handler)
    {
        super(handler);
    } 
    
    
    
    public void processEvent(int event)
    {

        // The remaining events are specific to this fsm/event
        switch(event){      

            case 1041:
            {
                
                // In list mode the row writes nothing, because DatasetAtomList writes every row's
                // entry when the list ends, and in single-object mode nothing is closed either.
                // Only in the remaining case are the row element, atom:content and atom:entry
                // closed here.
                if (handler.get_isList()){
                    //Do nothing
                }else if(!handler.get_isSingleObject()){
                    handler.writeClose(TABLE_ROW);
                    // write out ends
                    handler.write("</atom:content>");
                    handler.write("</atom:entry>");
                }
                handler.popFsm();
                
                
            }
            break;
            
            case 1300:
            {
                    handler.pushFsm(new DatasetAtomCell(handler, event));
                    handler.injectEvent(event);
            }
            break;
            
        }    
            
    }


    
}
