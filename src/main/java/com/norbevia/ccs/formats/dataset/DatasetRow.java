/*
 * Sends each 1300 cell to a new DatasetCell and re-injects the token so the cell sees it. On 1041
 * it writes a closing row tag only when neither list nor single-object mode is on, then pops.
 */
package com.norbevia.ccs.formats.dataset;

public class DatasetRow extends ADatasetElement
{
	private final static String TABLE_ROW = "row";

	public DatasetRow(DatasetHandler handler)
	{
		super(handler);
	}

	public void processEvent(int event)
	{

		switch (event)
		{
			case 1041:
				if ((handler.get_isList() == false)
						& (handler.get_isSingleObject() == false))
					handler.writeClose(TABLE_ROW);
				handler.popFsm();
				break;
			case 1300:
				handler.pushFsm(new DatasetCell(handler, event));
				handler.injectEvent(event);
				break;
		}
	}
}
