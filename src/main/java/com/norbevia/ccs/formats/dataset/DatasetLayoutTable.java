/*
 * The superclass sees each event first. On 16000 this either records an Unsupported marker outside
 * single-object mode or pushes a nested DatasetObserver with token 16001, and 16001 pops the top
 * handler.
 */
package com.norbevia.ccs.formats.dataset;

public class DatasetLayoutTable extends ADatasetTableElement
{
	public DatasetLayoutTable(DatasetHandler handler)
	{
		super(handler);
	}

	public void processEvent(int event)
	{
		super.processEvent(event);
		switch (event)
		{
			case 16000:
				if (!handler.get_isSingleObject())
				{
					handler.get_columnMap().put(handler.get_itemCount() + "x","Unsupported");
				}
				else
				{
					handler.pushFsm(new DatasetObserver(handler,16001));
				}
				break;

			case 16001:
				handler.popFsm();
				break;
		}
	}
}
