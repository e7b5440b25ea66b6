/*
 * Writes nothing for embedded HTML. Outside single-object mode it leaves an Unsupported marker
 * under the item count, and 3901 pops it.
 */
package com.norbevia.ccs.formats.dataset;

public class DatasetEmbeddedHTML extends ADatasetElement
{

	public DatasetEmbeddedHTML(DatasetHandler handler)
	{
		super(handler);
	}

	public void processEvent(int event)
	{
		switch (event)
		{
			case 3900:
				if (!handler.get_isSingleObject())
				{
					handler.get_columnMap().put(handler.get_itemCount() + "x","Unsupported");
				}
				break;

			case 3901:
				handler.popFsm();
				break;
		}
	}
}
