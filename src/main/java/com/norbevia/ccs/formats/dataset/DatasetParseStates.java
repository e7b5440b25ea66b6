/*
 * Mutable record reached through DatasetHandler's accessors; shareStates lets several handlers use
 * one instance.
 */
package com.norbevia.ccs.formats.dataset;

import com.norbevia.ccs.drill.MetadataMap;

import java.util.HashMap;

/**
 * Holds all information about the parse state for the parse of the current document.
 */
 
 class DatasetParseStates
{

	/**
	 * DatasetList replaces this whole map at each list start.
	 */
	protected HashMap columnMap = new HashMap();

	protected int columnNumber = 0;

	protected int rowNumber = 0;

	protected boolean insideCol = false;

	protected boolean isList = false;

	protected boolean inNestedRow = false;

	protected boolean isCorner = false;

	protected boolean isCtabCol = false;

	protected boolean isFirstCell = false;

	/**
	 * Starts true, so elements outside a list are written directly.
	 */
	protected boolean isSingleObject = true;
	
	protected boolean getID = false;

	protected int tableStart = 0;;

	protected int itemCount = 0;

	/**
	 * Spans default to one cell.
	 */
	protected int cSpan = 1;

	protected int rSpan = 1;

	protected String cornerDimContext = null;

	protected String entryID = null;

	protected String reportUpdated = null;

	protected MetadataMap metaMap = null;
}
