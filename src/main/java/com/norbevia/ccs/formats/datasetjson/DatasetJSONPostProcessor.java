/*
 * Parses the inherited input with SAX and feeds every event to a JSONHandler built for the DATASET
 * source type, which writes to the inherited output stream. The start, end, onePage and
 * conversation arguments are not used. Any failure is wrapped as PARSE_STREAM_ERROR with status
 * 500, logged, and printed; it is not rethrown.
 */
package com.norbevia.ccs.formats.datasetjson;

import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.formats.APostProcessor;
import com.norbevia.ccs.formats.json.JSONHandler;
import com.norbevia.ccs.formats.json.MaxOccurs;
import com.norbevia.ccs.service.CCSLogger;
import com.norbevia.ccs.service.Conversation;
import com.norbevia.ccs.utility.SAXParserFactoryWrapper;

import org.xml.sax.InputSource;

public class DatasetJSONPostProcessor extends APostProcessor {

	@Override
	public void process(int start, int end, boolean onePage, Conversation conversation) {

		try {
			JSONHandler handler = new JSONHandler(MaxOccurs.SourceType.DATASET);
			handler.setOutStream(output);
			SAXParserFactoryWrapper.getParser().parse(new InputSource(input), handler);
		}
		catch (Exception e) {
			CCSGeneralException e2 = new CCSGeneralException("PARSE_STREAM_ERROR", e, 500);
			CCSLogger.getInstance().logRuntimeErrorMessage(e2.getServerLocaleMessage(), null, null, null,
					e2.getSourceTrace());
			e.printStackTrace();
		}

	}

}
