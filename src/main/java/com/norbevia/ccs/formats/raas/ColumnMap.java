package com.norbevia.ccs.formats.raas;

import com.norbevia.ccs.utility.Utilities;

/*
 * Keeps, for each column, how many more rows are still covered by a cell
 * spanning down from an earlier row.
 */
public class ColumnMap
{
	int[] columnMap;
	
	public ColumnMap()
	{	
		columnMap = new int[20];
	}
	
	/**
	 * Marks the first free column and the colSpan columns after it as covered for rowSpan more
	 * rows. The array grows by 20 whenever a span runs past its end.
	 */
	public void addCell (int colSpan, int rowSpan)
	{  
		//Find the next free column
		int i = getNextColumn();
		for (int j = 0 ; j < colSpan ; j++)
		{
			if (columnMap.length <= i)
				expandMap();
			columnMap[i] = columnMap[i] + rowSpan;
			i++;
		}
	}
	
	private void expandMap()
	{
		columnMap = (int[])Utilities.resizeArray(columnMap, columnMap.length+20); 				
	}
	
	public void nextRow()
	{
		for ( int i = 0 ; i < columnMap.length; i++)
		{
			if ( columnMap[i] > 0)
			{
				columnMap[i] = columnMap[i] - 1;
			}
		}
	}
	
	public int getCurrentColumn()
	{
		return getNextColumn();
	}
	
	private int getNextColumn()
	{
		int i = 0;
		// Stops at the first column with no remaining span. The array grows first, so the scan
		// never reads past its end.
		while (columnMap[i] > 0)
		{
			i++;
			if (columnMap.length <= i)
				expandMap(); 						
		}
		return i;
	}

	
}
