/*
 * Drives the dataset state machines, starting from a root DatasetObserver. Element handlers read
 * and write the shared DatasetParseStates through paired get_ and set_ accessors. shareStates lets
 * a second handler work on the same state object, connector and conversation, so counters and
 * markers written by one are visible to the other.
 */
package com.norbevia.ccs.formats.dataset;

import com.norbevia.ccs.drill.MetadataMap;
import com.norbevia.ccs.formats.CCSFormatter;
import com.norbevia.ccs.formats.css.CSSPreprocessor;

import java.util.HashMap;

public class DatasetHandler extends CCSFormatter
{
	public DatasetHandler()
	{
		super();
		SetFsm(new DatasetObserver(this));
		preprocessor = new CSSPreprocessor();
	}
	
	/**
	 * Takes the other handler's state object by reference, so later writes through either handler
	 * are seen by both, and this handler's previous states are dropped.
	 */
	public void shareStates(DatasetHandler shareDatasetHandler)
	{
		dsStates = shareDatasetHandler.dsStates;
		setConnector(shareDatasetHandler.getConnector());
		setConversation(shareDatasetHandler.getConversation());
	}
	/**
	 * Each handler has its own fresh state until shareStates replaces it.
	 */
	DatasetParseStates dsStates = new DatasetParseStates();

	/**
	 * Keys used in this package are strings like row2col3 for cell values, Integer column numbers
	 * for titles, and the item count followed by x for Unsupported markers.
	 */
	public HashMap get_columnMap()
	{
		return dsStates.columnMap;
	}

	public void set_columnMap(HashMap columnMap)
	{
		dsStates.columnMap = columnMap;
	}

	public int get_columnNumber()
	{
		return dsStates.columnNumber;
	}

	public void set_columnNumber(int columnNumber)
	{
		dsStates.columnNumber = columnNumber;
	}

	public int get_rowNumber()
	{
		return dsStates.rowNumber;
	}

	public void set_rowNumber(int rowNumber)
	{
		dsStates.rowNumber = rowNumber;
	}

	public boolean get_insideCol()
	{
		return dsStates.insideCol;
	}

	public void set_insideCol(boolean insideCol)
	{
		dsStates.insideCol = insideCol;
	}

	public boolean get_isList()
	{
		return dsStates.isList;
	}

	public void set_isList(boolean isList)
	{
		dsStates.isList = isList;
	}

	public boolean get_inNestedRow()
	{
		return dsStates.inNestedRow;
	}

	public void set_inNestedRow(boolean inNestedRow)
	{
		dsStates.inNestedRow = inNestedRow;
	}

	public boolean get_isCorner()
	{
		return dsStates.isCorner;
	}

	public void set_isCorner(boolean isCorner)
	{
		dsStates.isCorner = isCorner;
	}

	public boolean get_isCtabCol()
	{
		return dsStates.isCtabCol;
	}

	public void set_isCtabCol(boolean isCtabCol)
	{
		dsStates.isCtabCol = isCtabCol;
	}

	public boolean get_isFirstCell()
	{
		return dsStates.isFirstCell;
	}

	public void set_isFirstCell(boolean isFirstCell)
	{
		dsStates.isFirstCell = isFirstCell;
	}

	/**
	 * Defaults to true. DatasetList sets it to false when a list starts and back to true in
	 * buildList, and DatasetPage sets it to true on 2300.
	 */
	public boolean get_isSingleObject()
	{
		return dsStates.isSingleObject;
	}

	public void set_isSingleObject(boolean isSingleObject)
	{
		dsStates.isSingleObject = isSingleObject;
	}
	public boolean get_getID()
	{
		return dsStates.getID;
	}

	public void set_getID(boolean getID)
	{
		dsStates.getID = getID;
	}
	public int get_tableStart()
	{
		return dsStates.tableStart;
	}

	public void set_tableStart(int tableStart)
	{
		dsStates.tableStart = tableStart;
	}
	public int get_itemCount()
	{
		return dsStates.itemCount;
	}

	public void set_itemCount(int itemCount)
	{
		dsStates.itemCount = itemCount;
	}
	/**
	 * Both spans default to 1.
	 */
	public int get_cSpan()
	{
		return dsStates.cSpan;
	}

	public void set_cSpan(int span)
	{
		dsStates.cSpan = span;
	}

	public int get_rSpan()
	{
		return dsStates.rSpan;
	}

	public void set_rSpan(int span)
	{
		dsStates.rSpan = span;
	}

	public String get_cornerDimContext()
	{
		return dsStates.cornerDimContext;
	}

	public void set_cornerDimContext(String cornerDimContext)
	{
		dsStates.cornerDimContext = cornerDimContext;
	}
	public String get_entryID()
	{
		return dsStates.entryID;
	}

	public void set_entryID(String entryID)
	{
		dsStates.entryID = entryID;
	}

	public String get_reportUpdated()
	{
		return dsStates.reportUpdated;
	}

	public void set_reportUpdated(String reportUpdated)
	{
		dsStates.reportUpdated = reportUpdated;
	}

	public MetadataMap get_metaMap()
	{
		return dsStates.metaMap;
	}

	/**
	 * DatasetDocument sets this to null at the start of each supported document.
	 */
	public void set_metaMap(MetadataMap metaMap)
	{
		dsStates.metaMap = metaMap;
	}
}
