/*
 * Reuses the inherited dataset handling, installing DatasetJSONPostProcessor as its
 * post-processor.
 */
package com.norbevia.ccs.formats.datasetjson;

import com.norbevia.ccs.formats.dataset.DatasetHandler;

public class DatasetJSONHandler extends DatasetHandler {

	public DatasetJSONHandler() {

		super();

		postprocessor = new DatasetJSONPostProcessor();

	}
}
