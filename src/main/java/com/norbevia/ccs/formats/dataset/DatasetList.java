/*
 * Buffers a list in the shared column map and writes it as a dataTable when the list ends.
 * startList installs a fresh map and turns on list mode. The group and column-title handlers it
 * pushes fill the map, and buildList on 1021 writes one row element per counted row. A list met
 * outside single-object mode only leaves an Unsupported marker.
 */
package com.norbevia.ccs.formats.dataset;

import java.util.HashMap;
import java.util.Iterator;

public class DatasetList extends ADatasetTableElement
{
	/**
	 * Set by an unsupported start; it suppresses building and child handlers, but the end token
	 * still pops.
	 */
	private boolean doNotProcess = false;
	public DatasetList(DatasetHandler handler)
	{
		super(handler);
		doNotProcess = false;
	}

	public void processEvent(int event)
	{
		super.processEvent(event);
		switch (event)
		{
			case 1020:
				if (!handler.get_isSingleObject())
				{
					handler.get_columnMap().put(handler.get_itemCount() + "x","Unsupported");
					doNotProcess = true;
				}
				else
				{
					doNotProcess = false;
					startList();
				}
				break;
			case 1021:
				if (!doNotProcess)
					buildList();
				handler.popFsm();
				break;

			case 1800:
				if (!doNotProcess)
					handleGroupToken();
				break;

			case 1700:
				if (!doNotProcess)
					handleColTitleToken(event);
				break;
		}
	}
	
	
	private void startList()
	{
		handler.set_columnMap(new HashMap());
		handler.set_isList(true);
		handler.set_isSingleObject(false);
		handler.set_getID(true);
		handler.set_columnNumber(0);
		handler.set_rowNumber(0);
		handler.writeOpen("dataTable");
	}
	
	private void buildList()
	{
		// Rows are counted from 1 because DatasetGroupSection increments the row number before
		// each row.
		int lastCol = maxColumn(handler);
		for (int r = 1; r <= handler.get_rowNumber(); r++)
		{

			handler.writeOpen("row");
			// Columns are scanned up to the highest column recorded in any row. Keys
			// missing from the map are skipped.
			for (int c = 1; c <= lastCol; c++)
			{
				String index = "row" + r + "col" + c;
				if (handler.get_columnMap().containsKey(index))
				{
					// Titles are stored under Integer column keys, apart from the string cell
					// keys.
					String dimension = (String) handler.get_columnMap()
							.get(new Integer(c));
					if (dimension == null)
						dimension = "dim" + c; // Use a
												// generic
												// dimension
												// title
												// if unable
												// to find
												// actual
												// one.
					String value = (String) handler.get_columnMap().get(index);
					// A value that starts with '<' is already markup and is written as is; plain
					// or empty text is wrapped in the title element.
					if ((value.equals("")) || (value.charAt(0) != '<'))
					{
						handler.writeOpen(dimension);
						handler.write(value);
						handler.writeClose(dimension);
					}
					else
					{
						handler.write(value);
					}
				}
			}
			handler.writeClose("row");
		}
		handler.writeClose("dataTable");
		handler.set_isList(false);
		handler.set_isSingleObject(true);
	}

	/**
	 * Starts at the current column number plus one and raises it to any column parsed from a row
	 * key. For row2col5, indexOf("col") is 4 and the tail gives 5. Keys whose tail is not a number
	 * are ignored.
	 */
	public static int maxColumn(DatasetHandler handler)
	{
		int max = handler.get_columnNumber() + 1;
		for (Iterator it = handler.get_columnMap().keySet().iterator(); it.hasNext();)
		{
			Object key = it.next();
			if (key instanceof String && ((String) key).startsWith("row"))
			{
				String k = (String) key;
				int i = k.indexOf("col");
				if (i > 0)
				{
					try
					{
						max = Math.max(max, Integer.parseInt(k.substring(i + 3)));
					}
					catch (NumberFormatException e)
					{
					}
				}
			}
		}
		return max;
	}

	/**
	 * Re-injecting the token lets the new cell process its own start event.
	 */
	private void handleColTitleToken(int event)
	{
		handler.set_insideCol(true);
		handler.pushFsm(new DatasetCell(handler, event));
		handler.injectEvent(event);
	}

	private void handleGroupToken()
	{
		handler.set_columnNumber(0);
		handler.pushFsm(new DatasetGroupSection(handler));		
	}
}
