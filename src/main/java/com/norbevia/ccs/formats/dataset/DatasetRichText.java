/*
 * Writes nothing for rich text. Outside single-object mode, 7000 leaves an Unsupported marker
 * under the item count, and 7001 pops.
 */
package com.norbevia.ccs.formats.dataset;

public class DatasetRichText extends ADatasetElement
{

	public DatasetRichText(DatasetHandler handler)
	{
		super(handler);
	}

	public void processEvent(int event)
	{
		super.processEvent(event);
		switch (event)
		{
			case 7000:
				if (!handler.get_isSingleObject())
				{
					handler.get_columnMap().put(handler.get_itemCount() + "x","Unsupported");
				}
				break;

			case 7001:
				handler.popFsm();
				break;
		}
	}
}
