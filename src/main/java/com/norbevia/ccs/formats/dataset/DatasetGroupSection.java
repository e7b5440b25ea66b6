/*
 * Walks one group of a list, starting each row on 1040. A new row resets the column count,
 * increments the shared row number and pushes a DatasetRow. Event 1700 pushes a column-title
 * DatasetCell, and 1900 nests another section, so groups recurse until 1801 or 1901 pops them.
 */
package com.norbevia.ccs.formats.dataset;

public class DatasetGroupSection extends ADatasetElement
{

	public DatasetGroupSection(DatasetHandler handler)
	{
		super(handler);
		handler.set_insideCol(false);
	}

	public void processEvent(int event)
	{
		switch (event)
		{
			case 1040:
				handler.set_columnNumber(0);
				handler.set_rowNumber(handler.get_rowNumber() + 1);
				handleRowToken(event);
				break;
			case 1700:
				handleColTitleToken(event);
				break;
			case 1801:
			case 1901:
				handler.popFsm();
				break;
			case 1900:
				handleSubGroupToken();
				break;
		}
	}

	private void handleSubGroupToken()
	{
		handler.set_columnNumber(0);
		handler.pushFsm(new DatasetGroupSection(handler));
	}

	private void handleColTitleToken(int event)
	{
		handler.set_insideCol(true);
		handler.pushFsm(new DatasetCell(handler, event));
		handler.injectEvent(event);
	}

	private void handleRowToken(int event)
	{
		handler.pushFsm(new DatasetRow(handler));
		handler.injectEvent(event);
	}
}
