/*
 * Writes nothing for a table of contents. Outside single-object mode, 6000 leaves an Unsupported
 * marker under the item count, and 6001 pops.
 */
package com.norbevia.ccs.formats.dataset;

public class DatasetTableOfContents extends ADatasetElement
{

	public DatasetTableOfContents(DatasetHandler handler)
	{
		super(handler);
	}

	public void processEvent(int event)
	{
		super.processEvent(event);
		switch (event)
		{
			case 6000:
				if (!handler.get_isSingleObject())
				{
					handler.get_columnMap().put(handler.get_itemCount() + "x","Unsupported");
				}
				break;

			case 6001:
				handler.popFsm();
				break;
		}
	}
}
