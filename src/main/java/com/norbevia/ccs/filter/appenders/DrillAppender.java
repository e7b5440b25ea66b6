/*
 * Writes one drill URL for a context id and a direction as an actionURL element.
 */
package com.norbevia.ccs.filter.appenders;

import com.norbevia.ccs.fsm.LdxHandler;

public class DrillAppender {
	protected static String URL_PATTERN_FMT=
			"./drill?contextId=%1$s&amp;direction=%2$s";

	public void append(String contextID, String direction, LdxHandler hdlr){
		hdlr.writeOpen ("actionURL");
		// The direction is case-sensitive: any value other than "DOWN", such as "down", produces
		// UP.
		hdlr.write (String.format(URL_PATTERN_FMT,contextID,(direction.equals("DOWN"))?"DOWN":"UP"));
		hdlr.writeClose ("actionURL");
	}
}
