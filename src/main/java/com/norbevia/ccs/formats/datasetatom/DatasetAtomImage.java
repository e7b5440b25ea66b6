/*
 * Adds Atom entry markup around an image element after the parent class has handled the event.
 * Event 2600 opens an atom:entry with id, title and updated, then opens the content, row and value
 * elements. Event 2601 closes them and pops this fsm. Both writes happen only in single-object
 * mode, so otherwise the image produces no entry markup here.
 */
package com.norbevia.ccs.formats.datasetatom;

import com.norbevia.ccs.formats.dataset.ADatasetImageElement;
import com.norbevia.ccs.formats.dataset.DatasetHandler;

public class DatasetAtomImage extends ADatasetImageElement
{
    public DatasetAtomImage(DatasetHandler handler) {
        super(handler);
    }
    
    public void processEvent(int event)
    {         
        super.processEvent(event);
        
        // The remaining events are specific to this fsm/event
        switch(event){ 
          
            case 2600:
                if(handler.get_isSingleObject()){
                    // Only a missing entry ID is set, so later entries keep whatever ID was set
                    // first. With the default, row number 0 gives the id "Image/Row0".
                    if(handler.get_entryID() == null)  
                        handler.set_entryID("Image");
                    
                    // Write out the Atom Feed image entry tags
                    handler.write("<atom:entry>");
                    handler.write("<atom:id>");
                    handler.write(handler.get_entryID());
                    handler.write("/Row");
                    handler.write(Integer.toString(handler.get_rowNumber()));
                    handler.write("</atom:id>");
                    handler.write("<atom:title>");
                    handler.write("Row");
                    handler.write(Integer.toString(handler.get_rowNumber()));
                    handler.write("</atom:title>");
                    handler.write("<atom:updated>");
                    handler.write(handler.get_reportUpdated());
                    handler.write("</atom:updated>");
                    // The content stays open after this event so the image output produced between
                    // 2600 and 2601 lands inside the value element.
                    handler.write("<atom:content type=\"text/xml\">");
                    handler.write("<row><value>");
                }
            break;
            
            case 2601:
                if(handler.get_isSingleObject()){
                    // Write out the Atom Feed image entry close tags
                    handler.write("</value></row>");
                    handler.write("</atom:content>");
                    handler.write("</atom:entry>");
                }
                // Popped in both modes, so the fsm stack unwinds even when nothing was written.
                handler.popFsm();
            break;
            
            
        }

    
    }

   
}
