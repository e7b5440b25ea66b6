/*
 * Maps each element start token to a new handler instance, so every nested observer gets handlers
 * of its own. The token argument is passed to ObserverFSM. The root observer uses -1, and nested
 * observers get a token from the element that creates them, such as 2301 from DatasetPage or 3403
 * from DatasetFilterResultSet.
 */
package com.norbevia.ccs.formats.dataset;

import com.norbevia.ccs.fsm.ObserverFSM;

/**
 * Registers the dataset element handlers for their start tokens.
 */

public class DatasetObserver extends ObserverFSM
{

	public DatasetObserver(DatasetHandler handler)
	{
		this(handler, -1);
	}

	public DatasetObserver(DatasetHandler handler, int token)
	{
		super(handler, token);

		addObserver(2700, new DatasetChart(handler));
		addObserver(2600, new DatasetImage(handler));
		addObserver(2500, new DatasetText(handler));

		addObserver(3900, new DatasetEmbeddedHTML(handler));
		addObserver(4002, new DatasetBookmark(handler));

		addObserver(1020, new DatasetList(handler));
		addObserver(3400, new DatasetFilterResultSet(handler));
		addObserver(3300, new DatasetDocument(handler));
		addObserver(5000, new DatasetRepeater(handler));
		addObserver(5006, new DatasetRepeaterTable(handler));
		addObserver(6000, new DatasetTableOfContents(handler));

		addObserver(1030, new DatasetCrosstab(handler));

		addObserver(7000, new DatasetRichText(handler));
		addObserver(16000, new DatasetLayoutTable(handler));

	}
}
