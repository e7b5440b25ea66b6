/*
 * Writes drill-through data as single elements: the given URL parameters under URLParameters, or a
 * search URL under url.
 */
package com.norbevia.ccs.filter.appenders;

import com.norbevia.ccs.filter.ldx.LDXFilterHandler;
import com.norbevia.ccs.fsm.LdxHandler;
import com.norbevia.ccs.utility.Utilities;

public class DrillThroughAppender {
	
	public void appendURLParameters (String parms,LdxHandler hdlr) {
		hdlr.writeOpen ("URLParameters");
		hdlr.write (parms);
		hdlr.writeClose ("URLParameters");
	}
	
	public void appendDrillThroughURL (String searchRoot,LDXFilterHandler hdlr) {
		// The URL comes from Utilities.getSearchUrl, given the handler's conversation and the
		// search root.
		String url = Utilities.getSearchUrl(hdlr.getConversation(), searchRoot);
		hdlr.writeOpen ("url");
		hdlr.write (url);
		hdlr.writeClose ("url");
	}
}
