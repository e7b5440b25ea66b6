/*
 * Turns a text element's value into Atom output or into cached table data, depending on the
 * handler's mode. Text between events 1080 and 1081 becomes value, and text between 3800 and 3801
 * becomes a formatted value, but only when no plain value was captured first. A formatted value is
 * handled at once and suppresses the plain value. Otherwise the plain value is handled at 2501,
 * which also pops this fsm. handleText does one of three things: it writes a full atom:entry in
 * single-object mode, extends a column title inside a header, or stores the value in the shared
 * columnMap for DatasetAtomList to write later.
 */
package com.norbevia.ccs.formats.datasetatom;

import com.norbevia.ccs.drill.ContextItem;
import com.norbevia.ccs.drill.ContextList;
import com.norbevia.ccs.drill.MetadataItem;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.formats.dataset.ADatasetSpanElement;
import com.norbevia.ccs.formats.dataset.DatasetHandler;
import com.norbevia.ccs.service.Norbevia8Connector;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.utility.Utilities;

public class DatasetAtomText extends ADatasetSpanElement
{
    /**
     * Raw text captured between events 1080 and 1081; null means no value has arrived for this
     * element yet.
     */
    private String value = null;
    private String fmtValue = null;
    /**
     * Set once the formatted value has been written, so the 2501 handler does not write the plain
     * value a second time.
     */
    boolean hasFormatVal = false;
  
    public DatasetAtomText(DatasetHandler handler) 
    {
        super(handler);
    }

    /**
     * Clears all three fields, so an instance reused for the next text element starts with no
     * leftover value or flag.
     */
    @Override
    public void reset()
    {
        value = null;
        fmtValue = null;
        hasFormatVal = false;
    }
    
    public void processEvent(int event)
    {

        // Call the super which handles all standard style boxes.
        super.processEvent(event);
        
        // The remaining events are specific to this fsm/event
        switch(event) 
        {
            case 1080:
            {
                handler.RecordTextNodeOn();
            }
            break;
              
            case 1081:
            {
                value = handler.getTextNode();
                handler.RecordTextNodeOff();
            }
            break;
            
      
            case 2501:
            {     
               // Nothing is written when no value arrived or the formatted value was already used;
               // the fsm is popped either way.
               if(!hasFormatVal && null != value)
                   handleText(value);
               handler.popFsm();
            }
            break;
            
            case 3800:
            {
                handler.RecordTextNodeOn(); 
            }
            break;
            
            case 3801:
            {
                
                // If no value then we only have the format value
                if(null == value)
                {
                    // Reached only when no plain value came first. If event 1081 already set
                    // value, the formatted text is ignored and the plain value is written at 2501.
                    fmtValue = handler.getTextNode();
                    handleText(fmtValue);
                    hasFormatVal = true;
                }
                handler.RecordTextNodeOff();
            }
            break;
            
        }
        
    }
  
    private void handleText(String value) 
    {   
        // If there is a nested row inside columns then we need to add each
        // row dimension onto the end of the column title (before the szValue)
        if( handler.get_insideCol()) {
            // Text in a corner cell does not become a column title.
            if(!handler.get_isCorner())
                addColumn( DatasetHandler.encodeNameForTag(value) );
        }      
        else {     
            // Outside single-object mode the escaped text is cached. Nested-row values go into the
            // row/column grid through addRow, and all others go under the "<itemCount>x" key.
            if(!handler.get_isSingleObject()) {
                String localizedValue = Utilities.escapeXML(value);
                if(handler.get_inNestedRow()){
                    addRow(localizedValue);
                } else{
                    //hash for now when we record for insertions
                    handler.get_columnMap().put(handler.get_itemCount() + "x", localizedValue);
                }
            } 
            else {
                String szValue = Utilities.escapeXML(value);
                // Only a missing entry ID is set, so with the default, row 0 gives the id
                // "Text/Row0".
                if(handler.get_entryID() == null )
                    handler.set_entryID("Text");
                
                // Write out the Atom Feed text entry tags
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
                handler.write("<atom:content type=\"text/xml\">");
                handler.write("<row><value>");
                handler.write(szValue);
                handler.write("</value></row>");
                handler.write("</atom:content>");
                handler.write("</atom:entry>");
            }
        }
  
    }
    
    /**
     * Applies value to every column the header spans, advancing the shared column number once per
     * spanned column.
     */
    private void addColumn(String value){ 
 
        // Add a column to the hash
        for(int i = 0; i < handler.get_cSpan();i++) {
            handler.set_columnNumber(handler.get_columnNumber()+1);
            Integer key = new Integer(handler.get_columnNumber());
            StringBuffer strColHeader = new StringBuffer();
            
            // Check if the column is already in the hash
            if(handler.get_columnMap().containsKey(key)) {
                // If it is then add this text value to the key
                strColHeader.append(handler.get_columnMap().get(key));
                // Nested header levels join with "_". With cSpan 2, column number 3 and key 4
                // already "Year", the value "Q1" makes key 4 "Year_Q1" and gives new key 5 "Q1".
                strColHeader.append("_");
                strColHeader.append(value);
                handler.get_columnMap().put(key,strColHeader.toString());
            }
            else {
                // Otherwise add the key and text value to the column
                handler.get_columnMap().put(key, value);
                // Only a column title seen for the first time turns off insideCol, so later text
                // is no longer treated as header text.
                handler.set_insideCol(false);
            }          
        }
    }

    /**
     * Sets the current column's title from the corner dimension when in a nested row; addRow calls
     * it only for row 1. The title stays unchanged when the connector, conversation or metadata is
     * missing, or when a lookup fails.
     */
    private void getDimContext()
    {         
        // Look up the corner dimension name and use it as the current column title
        if(handler.get_inNestedRow()) {
            if(handler.get_cornerDimContext() != null) {
                Norbevia8Connector connector = handler.getConnector();
                Conversation conversation = handler.getConversation();
                if(connector != null && conversation != null) {
                    try {  
                        // Only the first extracted id is used below.
                        String ids[] = ContextList.extractIds(handler.get_cornerDimContext());
                        ContextList contextList = connector.getContext(conversation, null, ids);
                        // Metadata is fetched at most once and kept on the handler;
                        // DatasetAtomDocument resets it to null at document start.
                        if(handler.get_metaMap() == null)
                            handler.set_metaMap(connector.getMetadata(conversation, null));
                        
                        Integer key;
                        ContextItem contextItem = contextList.getContextItem(ids[0]);
                        
                        // An item with a member name takes its title from its metadata "m" value,
                        // passed through getDimensionValue. An item with an empty member name uses
                        // its rdi metadata "r" value instead.
                        if(!contextItem.getMun().equals("")) {
                            MetadataItem metadata = handler.get_metaMap().getMetadataItem(contextItem.getMun());
                            if(metadata != null) {
                                String attrValue = getDimensionValue(metadata.getValue("m"));
                                attrValue = DatasetHandler.encodeNameForTag(attrValue);
                                key = new Integer(handler.get_columnNumber());
                                
                                // Stored under the Integer column key, which is where
                                // DatasetAtomList.buildList looks for titles.
                                handler.get_columnMap().put(key, attrValue);
                            }
                        } else {
                             MetadataItem rdiMetadata = handler.get_metaMap().getMetadataItem(contextItem.getRdi());
                             if(rdiMetadata != null) {
                                 String colHeader = rdiMetadata.getValue("r");
                                 colHeader = DatasetHandler.encodeNameForTag(colHeader);
                                 key = new Integer(handler.get_columnNumber());
                                 
                                 handler.get_columnMap().put(key, colHeader);
                             }
                        }
                        
                    } catch (CCSGeneralException e) {
                        // Lookup failures are printed and swallowed, so output continues, and
                        // buildList falls back to a "dim<n>" title for that column if none was
                        // set.
                        e.printStackTrace();
                    } catch (CCSAuthenticationException e) {
                        e.printStackTrace();
                    } catch (CCSPromptException e) {
                        e.printStackTrace();
                    }
                }
            }
        } 
    }   
    
    /**
     * For each row the cell spans, stores value in the first free column at or after the current
     * column, then moves the column number past the column span.
     */
    private void addRow(String value)
    {
        // Add the AtomCell data to the column
        int rowOffset = 0;
        
        // Loop through all the rows based on the spans in the file
        for(int i = 0; i < handler.get_rSpan(); i++) 
        {
            String columnRef;

            rowOffset = handler.get_rowNumber() + i;
            columnRef = "row" + rowOffset + "col" + handler.get_columnNumber();
            
            boolean bRecordInColumn = handler.get_columnMap().containsKey(columnRef);
            // Skips columns already filled by a row-spanning cell above. With row 2 and column 1
            // taken, the value lands in "row2col2" and the column number becomes 2.
            while(bRecordInColumn) 
            {
                handler.set_columnNumber(handler.get_columnNumber() + 1);
                columnRef = "row" + rowOffset + "col" + handler.get_columnNumber();
                bRecordInColumn = handler.get_columnMap().containsKey(columnRef);
            
            }

            // The column number left by one spanned row is the start for the next, so a cell
            // spanning rows 2 and 3 from column 2 fills "row2col2" and then checks "row3col2".
            handler.get_columnMap().put(columnRef,value);
        }
        
        // Check if this is the first row and add the dimensions for this row.
        if(handler.get_rowNumber() == 1)
            getDimContext();
        
        // Increment the column number for the colspan range
        for(int i = 1; i < handler.get_cSpan(); i++)
        {
            // Advances by cSpan minus 1, so a cell spanning 3 columns leaves the column number 2
            // further on.
            handler.set_columnNumber(handler.get_columnNumber() + 1);
        }
    }
    
    /**
     * Returns the first bracketed name when "->" comes before the first ".", or when "->" is
     * absent but "." is present (indexOf gives -1). So "[Sales].[Year]" yields "Sales"; otherwise
     * the method retries on the text after the first ".".
     */
    private String getDimensionValue(String mun)
    {
        // Take the bracketed name of the first segment that precedes "->", walking the dotted path
        if(mun.indexOf("->") < mun.indexOf("."))
            return mun.substring(mun.indexOf("[") + 1, mun.indexOf("]"));
        
        // Each retry drops the leading dotted segment, so "[A]->[B]" with no "." left ends in
        // null.
        if(mun.indexOf(".") != -1)
            return getDimensionValue(mun.substring(mun.indexOf(".") + 1));
        
        return null;
    }
}
