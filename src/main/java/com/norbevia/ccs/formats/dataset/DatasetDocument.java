/*
 * Writes the XML declaration and the dataSet root element around a document in single-object mode.
 * Otherwise it records an Unsupported marker under the item count and suppresses the page and
 * version handling. Event 2800 pushes a DatasetPage and re-injects the event, so the page sees its
 * own start token.
 */
package com.norbevia.ccs.formats.dataset;

public class DatasetDocument extends ADatasetElement
{

	/**
	 * Set by an unsupported start and checked by the later cases.
	 */
	protected boolean doNotProcess = false;

	public DatasetDocument(DatasetHandler handler)
	{
		super(handler);
		doNotProcess = false;
	}

	public void processEvent(int event)
	{
		switch (event)
		{
			case 3300:
				if (!handler.get_isSingleObject())
				{
					handler.get_columnMap().put(handler.get_itemCount() + "x","Unsupported");
					doNotProcess = true;
				}
				else
				{
					handler.set_metaMap(null);
					startDatasetDocument();
				}
				break;

			case 3301:
				endDatasetDocument();
				break;

			case 2800:
				if (!doNotProcess)
				{
					handler.pushFsm(new DatasetPage(handler));
					handler.injectEvent(event);
				}
				break;

			case 3100:
				if (!doNotProcess)
					handler.RecordTextNodeOn();
				
				break;
				
			// The text recorded since 3100 becomes the global versionBase.
			case 3101:
				if (!doNotProcess)
					handler.setGlobal("versionBase", handler.getTextNode());
				
				break;	
				
		}
	}

	private static final String XML_DECLARATION = "<?xml version=\"1.0\"?>";

	private static final String DATASET_ROOT_OPEN = "dataSet xmlns=\"http://www.ibm.com/xmlns/prod/norbevia/dataSet/201006\"";

	private static final String DATASET_ROOT_CLOSE = "dataSet";

	protected void endDatasetDocument()
	{
		if (!doNotProcess)
			handler.writeClose(DATASET_ROOT_CLOSE);

		handler.popFsm();
	}

	protected void startDatasetDocument()
	{
		handler.write(XML_DECLARATION);
		handler.writeOpen(DATASET_ROOT_OPEN);
	}
}
