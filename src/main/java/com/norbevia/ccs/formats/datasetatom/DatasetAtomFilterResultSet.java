/*
 * Handles a filter result set the way DatasetAtomDocument handles a document. It reuses that
 * class's feed-writing methods and doNotProcess flag, but is keyed on events 3400 and 3401. Unlike
 * the parent, it does not clear the cached metadata before writing the header. Event 3402 pushes a
 * nested DatasetAtomObserver that stops at 3403, so the result set's content goes to the same
 * element fsms as a page's.
 */
package com.norbevia.ccs.formats.datasetatom;

import com.norbevia.ccs.formats.dataset.DatasetHandler;

public class DatasetAtomFilterResultSet extends DatasetAtomDocument{
    
    public DatasetAtomFilterResultSet(DatasetHandler handler)
    {
        super(handler);
        doNotProcess = false;
    }
    
    public void processEvent(int event)
    {

        // The remaining events are specific to this fsm/event
        switch(event){
                  
        case 3400:
            // check for list
            if(handler.get_isSingleObject()) {
                startDatasetDocument();
            }else{
                handler.get_columnMap().put(handler.get_itemCount() + "x", "Unsupported");
                doNotProcess = true;
            }
            break;
            
        case 3401:
            endDatasetDocument();
            break;
            
        case 3100:
            if(!doNotProcess)
                handler.RecordTextNodeOn();
            break;
            
        case 3101:
            if(!doNotProcess)
            {
                String version = handler.getTextNode();
                handler.setGlobal("versionBase", version);
                
            }
            
            break;
            
        case 3402:
            
            // Skipped when the item is unsupported, so no nested observer is pushed for it and
            // only "Unsupported" is recorded.
            if(!doNotProcess)
                handler.pushFsm(new DatasetAtomObserver(handler, 3403));
            
            break;
            
          
          
        }
        
    }
    
  
}
