/*
 * Skips 2000 and 2100 elements whole. On 2300 it switches to single-object mode and pushes a
 * nested DatasetObserver with token 2301, and 2801 pops the page.
 */
package com.norbevia.ccs.formats.dataset;

public class DatasetPage extends ADatasetElement
{

	public DatasetPage(DatasetHandler handler)
	{
		super(handler);
	}

	public void processEvent(int event)
	{
		super.processEvent(event);
		switch (event)
		{
			case 2000:
			case 2100:
				handler.skipElement(event);
				break;
			case 2300:
				handler.set_isSingleObject(true);
				handler.pushFsm(new DatasetObserver(handler, 2301));
				break;
			case 2801:
				handler.popFsm();
				break;
		}
	}
}
