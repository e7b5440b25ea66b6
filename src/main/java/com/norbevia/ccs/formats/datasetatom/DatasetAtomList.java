/*
 * Buffers a list into the handler's shared columnMap while its events arrive, and writes it as
 * Atom entries only when the list ends. Event 1020 starts the list in single-object mode,
 * switching the handler into list mode so text fsms cache values instead of writing them. Outside
 * that mode the item is marked "Unsupported". Column titles (1700) go through a pushed
 * DatasetAtomCell, and group sections (1800) through a pushed DatasetAtomGroupSection. Event 1021
 * emits one atom:entry per recorded row and then restores single-object mode.
 */
package com.norbevia.ccs.formats.datasetatom;

import com.norbevia.ccs.formats.dataset.ADatasetTableElement;
import com.norbevia.ccs.formats.dataset.DatasetHandler;
import com.norbevia.ccs.formats.dataset.DatasetList;

import java.util.HashMap;

public class DatasetAtomList extends ADatasetTableElement
{
    /**
     * Private to this class and separate from DatasetAtomDocument's flag of the same name.
     */
    private boolean doNotProcess = false;
    
    public DatasetAtomList(DatasetHandler handler) {
        super(handler);
        doNotProcess = false;
    }
    
    public void processEvent(int event)
    {
        //Output boxing code for references etc
        super.processEvent(event);
        
        // Call the appropriate method for processing the event
        switch(event) {
          
            case 1020:
            {
                //Check if we support this layout and if not ignore the content
                if(handler.get_isSingleObject()){
                    doNotProcess = false;
                    startList();
                }else {            
                    // Uses the same "<itemCount>x" key form as DatasetAtomDocument. No list state
                    // is set up, and the 1700, 1800 and 1021 output steps that follow are skipped.
                    handler.get_columnMap().put(handler.get_itemCount() + "x", "Unsupported" );
                    doNotProcess = true;
                }
            }
            break;

            case 1021:
            {
                if(!doNotProcess)
                    buildList();
                // Popped whether or not the list was processed.
                handler.popFsm();
            }
            break;
            
            case 1700:
            {
                if(!doNotProcess)
                    handleColTitleToken(event);
            }
            break;
            
            case 1800:
            {
                if(!doNotProcess)
                    handleGroupToken();
            }
            break;
            
        }
    }

    private void startList() 
    {
        // Initialize variables for list
        handler.set_columnMap(new HashMap<>());
        handler.set_isList(true);
        // Clearing single-object mode makes DatasetAtomText store values in columnMap instead of
        // writing entries; buildList sets it back.
        handler.set_isSingleObject(false);
        handler.set_getID(true);
        handler.set_columnNumber(0);
        handler.set_rowNumber(0);
    }

    
    private void buildList()
    {
        // The column bound comes from DatasetList.maxColumn; keys missing for a given row are
        // skipped below.
        int lastCol = DatasetList.maxColumn(handler);
        // Rows are numbered from 1 up to the final row counter, matching the "row<j>col<i>" keys
        // written during collection.
        for(int j = 1; j <= handler.get_rowNumber(); j++)
        {         
            //Output atom:feed entry iteration rows
            // entry, id, title, updated, content
            handler.write("<atom:entry>");
            handler.write("<atom:id>"); 
            handler.write(handler.get_entryID());
            handler.write("/Row");
            handler.write(Integer.toString(j));
            handler.write("</atom:id>");
    
            // write out title
            handler.write("<atom:title>");
            handler.write("Row");   
            handler.write(Integer.toString(j));
            handler.write("</atom:title>");
            
            // write out updated
            handler.write("<atom:updated>"); 
            handler.write(handler.get_reportUpdated());   
            handler.write("</atom:updated>"); 
            
            // write out content
            handler.write("<atom:content type=\"text/xml\">");
            handler.writeOpen("row");
            
            // Columns are scanned up to the highest column recorded in any row.
            for(int i = 1; i <= lastCol; i++)
            {
                // Cell values are keyed by strings such as "row2col3", while column titles sit
                // under Integer keys, so the two kinds share one map without clashing.
                String colRef = "row" + j + "col" + i;
                if(handler.get_columnMap().containsKey(colRef))
                {
                    String title = (String)handler.get_columnMap().get(new Integer(i));
                    if (title == null){
                        // A column with no title falls back to a generated tag name, so column 3
                        // becomes "dim3".
                        title = "dim" + i;
                    }
                    String value = (String)handler.get_columnMap().get(colRef);
                    // Values that begin with "<" are already markup and are written as they are;
                    // others are wrapped in an element named after the column title. The empty
                    // check keeps charAt from failing on "".
                    if(!value.equals("") && value.charAt(0) == '<'){
                        handler.write(value);
                    }else {
                        handler.writeOpen(title);
                        handler.write(value);
                        handler.writeClose(title);
                    }
                }
            }
            
            handler.writeClose("row");
            
            
            // write out ends
            handler.write("</atom:content>");
            handler.write("</atom:entry>");
        }
        
        // Restores single-object mode so content after the list is written directly as entries
        // again.
        handler.set_isList(false);   
        handler.set_isSingleObject(true);
    }
    
    private void handleColTitleToken(int event) 
    { 
        // Push a title onto the cached columnMap.
        // After all columns are found they are written.
        handler.set_insideCol(true);
        // The cell fsm is pushed first and the 1700 event re-injected, so the cell sees the event
        // that started it.
        handler.pushFsm(new DatasetAtomCell(handler, event));
        handler.injectEvent(event);
    }

    private void handleGroupToken() 
    {   
        // Column numbering restarts at 0 for each group section.
        handler.set_columnNumber(0);
        handler.pushFsm(new DatasetAtomGroupSection(handler));
    }
}
