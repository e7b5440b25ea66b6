package com.norbevia.ccs.formats.datasetatom;

import com.norbevia.ccs.formats.dataset.ADatasetElement;
import com.norbevia.ccs.formats.dataset.DatasetHandler;

public class DatasetAtomPage extends ADatasetElement
{
    public DatasetAtomPage(DatasetHandler handler) {
        super(handler);
    }
    
    public void processEvent(int event)
    {
        //Output boxing code for references etc
        super.processEvent(event);
        
        // The remaining events are specific to this fsm/event
        switch(event)
        {
          
        case 2100:
        case 2000:
            
            // Events 2000 and 2100 are skipped together with their content.
            handler.skipElement(event);
            break;
            
        case 2300:
            // Single-object mode is set before the nested observer, so elements inside write their
            // entries directly. That observer stops at event 2301.
            handler.set_isSingleObject(true);
            handler.pushFsm(new DatasetAtomObserver(handler, 2301));
            break;
            
          
        case 2801:
            // End of page: hand control back to the enclosing fsm
            handler.popFsm();
            break;
            
        }
    }

}
