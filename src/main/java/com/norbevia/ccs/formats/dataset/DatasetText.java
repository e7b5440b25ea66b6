/*
 * Collects the text of one span element from parse events and routes it into the handler's shared
 * state. A raw value arrives between events 1080 and 1081, a formatted value arrives between 3800
 * and 3801, and event 2501 ends the element and pops it off the handler's stack. Depending on the
 * handler's flags, the text becomes a column name, a row cell, a list item, or a one-cell
 * dataTable written straight out. The handler's column map is the shared store: Integer keys hold
 * column names, "rowNcolM" keys hold cell text and "Nx" keys hold item text.
 */
package com.norbevia.ccs.formats.dataset;

import com.norbevia.ccs.drill.ContextItem;
import com.norbevia.ccs.drill.ContextList;
import com.norbevia.ccs.drill.MetadataItem;
import com.norbevia.ccs.exceptions.CCSAuthenticationException;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.exceptions.CCSPromptException;
import com.norbevia.ccs.service.Norbevia8Connector;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.utility.Utilities;

public class DatasetText extends ADatasetSpanElement {
	/**
	 * Raw text recorded by events 1080/1081; fmtValue holds the formatted text recorded by
	 * 3800/3801.
	 */
	private String value = null;
	private String fmtValue = null;
    /**
     * Set once a formatted value has been handled, so event 2501 does not handle the raw value a
     * second time.
     */
    boolean hasFormatVal = false;

	public DatasetText(DatasetHandler handler) {
        super(handler);
    }

    @Override
    public void reset() {
        value = null;
        fmtValue = null;
        hasFormatVal = false;
    }

    public void processEvent(int event) {
    	super.processEvent(event);
        switch( event ) {
		case 1080: 
			handler.RecordTextNodeOn();
			break;

		case 1081:
			value = handler.getTextNode();
			handler.RecordTextNodeOff();
			break;
			
		case 3800:
			handler.RecordTextNodeOn();
			break;
			
		case 3801:
			// A formatted value is used only when no raw value came first; if the raw value
			// arrived, it is kept and handled at 2501 instead.
			if (null == value){
				fmtValue = handler.getTextNode();
				handleText(fmtValue);
				hasFormatVal = true;
			}
			handler.RecordTextNodeOff();
			break;
			
		case 2501:
			// The raw value is handled only here, at the end of the element; with neither value
			// present, nothing is stored.
			if(!hasFormatVal && null != value){
				handleText(value);				
			}
			handler.popFsm();
	        break;

		default:
            ;
		}
    }

    private void handleText(String text) {
    	
    	// Column header text becomes column names, except in the crosstab corner, where the
    	// corner-closing code assigns "dimN" placeholders.
    	if(handler.get_insideCol()){
    		if(!handler.get_isCorner()){
    			addColumn(DatasetHandler.encodeNameForTag(text));
    		}
    	}
    	else if (!handler.get_isSingleObject()){
    		text = Utilities.escapeXML(text);
    		
    		// Place the text in a table
	    	if(handler.get_inNestedRow()){
				addRow(text);
	    	}
	    	else{
	    		// Outside a nested row the text is parked under its item key, e.g. item 2 goes
	    		// under "2x", for the enclosing cell to assemble when it closes.
	    		handler.get_columnMap().put(handler.get_itemCount() + "x", text);	
	    	}
    	}
    	else{
			text = Utilities.escapeXML(text);
		   	// A single object is not stored in the map but written out at once as a one-row table.
		   	handler.write("<dataTable><row><value>" + text + "</value></row></dataTable>");	
    	}
	}
    
    /**
     * Names each column the header spans, advancing the shared column number once per spanned
     * column. A column that already has a name gets the text appended after an underscore: with
     * cSpan 2, column number 3 and column 4 named "Year", the text "Q1" makes column 4 "Year_Q1"
     * and gives a fresh column 5 "Q1".
     */
    private void addColumn(String text){
    	for(int column=0; column < handler.get_cSpan(); column++)
    	{
    		handler.set_columnNumber(handler.get_columnNumber() + 1);
    		Integer col = new Integer(handler.get_columnNumber());
    		
    		StringBuffer newText = new StringBuffer();
    		
    		if(handler.get_columnMap().containsKey(col)){    				
    			newText.append(handler.get_columnMap().get(col));
    			newText.append("_");
    			newText.append(text);
    			
    			handler.get_columnMap().put(col, newText.toString());
    		}
    		else{
	    		handler.get_columnMap().put(col, text);    			
	    		// Storing a first name for a column clears the handler's inside-column flag.
	    		handler.set_insideCol(false);	    	
    		}
    	}
    }

    /**
     * Stores the text at the current column in every row the cell spans, first moving right past
     * cells that earlier row spans filled. At row 2, column 1, with rSpan 2 and "row2col1" taken,
     * the column moves to 2 and the text goes to "row2col2" and "row3col2". The skip carries over
     * between spanned rows, and afterwards the column moves right by cSpan - 1 so the next cell
     * starts past this one.
     */
    private void addRow(String text){
    	for(int i=0; i < handler.get_rSpan(); i++){
			int currentRow = handler.get_rowNumber() + i;
			String currentTextMapLocation = "row" + currentRow + "col" + handler.get_columnNumber();
			
			while(handler.get_columnMap().containsKey(currentTextMapLocation)){
				handler.set_columnNumber(handler.get_columnNumber() + 1);
				currentTextMapLocation = "row" + currentRow + "col" + handler.get_columnNumber();
			}
			
			handler.get_columnMap().put(currentTextMapLocation, text);
		}
    	// Only cells in the first row look up the corner dimension name for their column.
    	if(handler.get_rowNumber() == 1){
			getDimContext();
		}
		for(int column=1; column < handler.get_cSpan(); column++){
			handler.set_columnNumber(handler.get_columnNumber() + 1);
		}
	}

	/**
	 * Looks up a dimension name for the current column from the corner context ids, using the
	 * connector, and stores it as that column's name. It runs only in a nested row that has a
	 * corner context and a live connector and conversation. The metadata map is fetched once and
	 * kept on the handler. Only the first context id is used: a non-empty mun resolves to its "m"
	 * value, trimmed by getDimensionValue, and otherwise the rdi resolves to its "r" value.
	 */
	private void getDimContext() {		
		if(handler.get_inNestedRow() && handler.get_cornerDimContext() != null){
			Norbevia8Connector connector = handler.getConnector();
			Conversation conv = handler.getConversation();
			if(connector != null && conv != null){
				try{
					String[] cids = ContextList.extractIds(handler.get_cornerDimContext());
					ContextList contextList = connector.getContext(conv, null, cids);
					if(handler.get_metaMap() == null){
						handler.set_metaMap(connector.getMetadata(conv, null));
					}
					ContextItem contextItem = contextList.getContextItem(cids[0]);
					MetadataItem metadataItem;
					String setName;
					if(!contextItem.getMun().equals("")){
						metadataItem = handler.get_metaMap().getMetadataItem(contextItem.getMun());
						
						if(metadataItem != null){
							setName = DatasetHandler.encodeNameForTag(getDimensionValue(metadataItem
									.getValue("m")));
							handler.get_columnMap().put(new Integer(handler.get_columnNumber()), setName);
						}
					}
					else{
						metadataItem = handler.get_metaMap().getMetadataItem(contextItem.getRdi());
						if(metadataItem != null){
							setName = DatasetHandler.encodeNameForTag(metadataItem
									.getValue("r"));
							handler.get_columnMap().put(new Integer(handler.get_columnNumber()), setName);
						}
					}
				}
				catch (CCSGeneralException cge) {					
					cge.printStackTrace();
				} catch (CCSAuthenticationException cae) {
					cae.printStackTrace();
				} catch (CCSPromptException cpe) {
					cpe.printStackTrace();
				}	
			}
		}	
	}

	/**
	 * Returns the text inside the first bracket pair once "->" comes before the first ".";
	 * otherwise it recurses past the first ".", and returns null when no "." remains. An absent
	 * "->" has index -1, so it counts as first whenever a "." exists. For "a.x->[M].b" the first
	 * call recurses on "x->[M].b", where "->" at 1 precedes "." at 6, which gives "M".
	 */
	private String getDimensionValue(String value) {
		String result;
		if (value.indexOf("->") < value.indexOf(".")){
		    result = value.substring(value.indexOf("[") + 1, value.indexOf("]"));
		}
		else if (value.indexOf(".") != -1){
			result = this.getDimensionValue(value.substring(value.indexOf(".") + 1));
		}
		else{
			result = null;
		}
		
		return result;
	}
}
