/*
 * Collects the recorded XML of crosstab dimension cells into rows so callers can read them back
 * through getNestedLevels and getDimensionCells. Events 1040 and 1050 push a DatasetDimension; it
 * records the text between 1100 and 1101 and files the result through AddDimension, and it pushes
 * a child one level deeper on 1090. Only the first dimension pushed by each parent is flagged as a
 * first cell, which decides whether a row dimension joins the last row or starts a new one.
 */
package com.norbevia.ccs.formats.dataset;

import java.util.Vector;

public class DatasetDimensions extends ADatasetElement
{
	String cellXML = null;

	/**
	 * Holds one inner Vector per row, and each inner Vector holds DatasetDimension objects in
	 * arrival order.
	 */
	Vector rowcols = null;

	boolean firstChild;;
	
	public DatasetDimensions(DatasetHandler handler)
	{
		super(handler);
		rowcols = new Vector();

		firstChild = true;
	}

	public void processEvent(int event)
	{
		switch (event)
		{
			// Row 0 must exist before a row dimension appends to the last row.
			case 1040:
				insertRowIfNeeded(0);
				handler.pushFsm(new DatasetDimension(handler, 0, false, firstChild));
				if (firstChild) firstChild = false;
				break;
			// These closes may arrive re-injected by a DatasetDimension that has just popped
			// itself, and this collector then pops too.
			case 1041:
			case 1051:
				handler.popFsm();
				break;
			case 1050:
				handler.pushFsm(new DatasetDimension(handler, 0, true, firstChild));
				if (firstChild) firstChild = false;
				break;
		}
	}

	/**
	 * A column dimension goes into row d, its depth. A first-cell row dimension joins the last
	 * row, and any other row dimension first appends a row, because size <= size always holds.
	 * With two rows, for example, it lands in row index 2.
	 */
	private void AddDimension(DatasetDimension dim, int d)
	{
		if (dim.isColumn)
		{
			getRow(d).add(dim);
		}
		else if (dim.isFirstCell)
		{
			getRow(rowcols.size() - 1).add(dim);
		}
		else
		{
			insertRowIfNeeded(rowcols.size());
			getRow(rowcols.size() - 1).add(dim);
		}
	}

	/**
	 * Appends at most one empty row, and only when index r does not exist yet.
	 */
	private void insertRowIfNeeded(int r)
	{
		if (rowcols.size() <= r)
			rowcols.add(new Vector());
	}

	private Vector getRow(int r)
	{
		return (Vector)rowcols.get(r);
	}
	
	public int getNestedLevels()
	{
		return rowcols.size();
	}
	
	public String[] getDimensionCells(int row)
	{
		Vector v = getRow(row);
		
		String[] c = new String[v.size()];
		
		for (int i = 0; i < v.size(); i++)
		{
			c[i] = ((DatasetDimension)v.get(i)).dimensionCellXML;
		}
		return c;
	}
	
	private class DatasetDimension extends ADatasetElement
	{
		private String dimensionCellXML = "";
		private int position = 0;
		private boolean isColumn = false;
		private boolean isFirstCell = false;
		private boolean isFirstChild = true;

		public DatasetDimension(DatasetHandler handler, int position,
				boolean isColumn, boolean isFirstCell)
		{
			super(handler);
			this.position = position;
			this.isColumn = isColumn;
			this.isFirstCell = isFirstCell;
		}

		public void processEvent(int event)
		{
			// In the drill state every event except 10001 is ignored, so drill markup never
			// reaches the dimension.
			switch (state)
			{
				case DIM_START:
					processDim(event);
					break;
				case DIM_DRILLS:
					processDrill(event);
					break;
			}
		}

		public void processDim(int event)
		{
			switch (event)
			{
				case 1090:
					// Handle nested dims
					handler.pushFsm(new DatasetDimension(handler, position + 1,
							isColumn, isFirstChild));
					if (isFirstChild) isFirstChild = false;
					break;
				case 1100:
					if (isColumn)
						insertRowIfNeeded(position);
					handler.startRecording();
					break;
				case 1101:
					dimensionCellXML = handler.getRecordedText();
					handler.stopRecording();
					AddDimension(this, position);
					break;
				case 1091:
					handler.popFsm();
					break;
				// After popping, the event is injected again so the enclosing handler also sees
				// the close.
				case 1041:
				case 1051:
					handler.popFsm();
					handler.injectEvent(event);
					break;
				case 10000:
					state = DIM_DRILLS;
					break;
			}
		}

		public void processDrill(int event)
		{
			switch (event)
			{
				case 10001:
					state = DIM_START;
					break;
			}
		}

		protected static final int DIM_START = 100;

		protected static final int DIM_DRILLS = 200;

		int state = DIM_START;
	}
}
