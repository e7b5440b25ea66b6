/*
 * Handles a filter result set like DatasetDocument, but on tokens 3400 and 3401. It writes the
 * same root element and uses the same doNotProcess suppression, and it leaves the metadata map
 * unchanged. Content on 3402 is handed to a nested DatasetObserver created with token 3403.
 */
package com.norbevia.ccs.formats.dataset;

/**
 * Handles the filter result set token.
 */

public class DatasetFilterResultSet extends DatasetDocument
{

	public DatasetFilterResultSet(DatasetHandler handler)
	{
		super(handler);
		doNotProcess = false;
	}

	public void processEvent(int event)
	{
		switch (event)
		{
			case 3400:
				if (!handler.get_isSingleObject())
				{
					handler.get_columnMap().put(handler.get_itemCount() + "x","Unsupported");
					doNotProcess = true;
				}
				else
				{
					startDatasetDocument();
				}
				break;
			case 3401:
				endDatasetDocument();
				break;
			case 3402:
				if (!doNotProcess)
					handler.pushFsm(new DatasetObserver(handler, 3403));
				break;
			case 3100:
				if (!doNotProcess)
					handler.RecordTextNodeOn();
				
				break;
				
			case 3101:
				if (!doNotProcess)
					handler.setGlobal("versionBase", handler.getTextNode());
				
				break;	
				
		}
	}
}
