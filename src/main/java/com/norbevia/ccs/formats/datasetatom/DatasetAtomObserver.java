/*
 * Maps event codes to the element fsms that handle them, registering a new instance for each of
 * fourteen codes. The Atom-specific classes handle charts, images, text, lists, filter result
 * sets, documents and crosstabs. The generic dataset classes handle embedded HTML, bookmarks,
 * repeaters, tables of contents, rich text and layout tables. The one-argument constructor passes
 * -1 as the stop event, while the nested observers pushed by DatasetAtomPage and
 * DatasetAtomFilterResultSet pass 2301 and 3403.
 */
package com.norbevia.ccs.formats.datasetatom;

import com.norbevia.ccs.formats.dataset.DatasetBookmark;
import com.norbevia.ccs.formats.dataset.DatasetEmbeddedHTML;
import com.norbevia.ccs.formats.dataset.DatasetHandler;
import com.norbevia.ccs.formats.dataset.DatasetLayoutTable;
import com.norbevia.ccs.formats.dataset.DatasetRepeater;
import com.norbevia.ccs.formats.dataset.DatasetRepeaterTable;
import com.norbevia.ccs.formats.dataset.DatasetRichText;
import com.norbevia.ccs.formats.dataset.DatasetTableOfContents;
import com.norbevia.ccs.fsm.ObserverFSM;

public class DatasetAtomObserver extends ObserverFSM
{
    public DatasetAtomObserver(DatasetHandler handler)
    {
        this(handler, -1);
    }
    
    public DatasetAtomObserver(DatasetHandler handler, int stopEvent)
    {
        super(handler, stopEvent);
        
        // Add the sub dataset fsm for each event handled at this level       
        addObserver(2700,  new DatasetAtomChart(handler));
        addObserver(2600,  new DatasetAtomImage(handler));
        addObserver(2500,  new DatasetAtomText(handler));
        addObserver(3900,  new DatasetEmbeddedHTML(handler));
        addObserver(4002,  new DatasetBookmark(handler));
        addObserver(1020,  new DatasetAtomList(handler));
        addObserver(3400,  new DatasetAtomFilterResultSet(handler));
        addObserver(3300,  new DatasetAtomDocument(handler));
        addObserver(5000,  new DatasetRepeater(handler));
        addObserver(5006,  new DatasetRepeaterTable(handler));
        addObserver(6000,  new DatasetTableOfContents(handler));
        addObserver(1030,  new DatasetAtomCrosstab(handler));
        addObserver(7000,  new DatasetRichText(handler));
        addObserver(16000, new DatasetLayoutTable(handler));
    }
    
    
}
