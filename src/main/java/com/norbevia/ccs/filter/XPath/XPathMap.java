/*
 * Registers filter state machines under XPath strings and finds them for a positioned path. setFSM
 * stores each XPath's regex and appends the machine to that XPath's list, so several machines can
 * share one XPath.
 */
package com.norbevia.ccs.filter.XPath;

import com.norbevia.ccs.fsm.LdxHandler;

import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

public class XPathMap {
	HashMap  key2XPathSegments = new HashMap<String, String>(); 
	
	HashMap key2FSM = new HashMap<String, Vector<LdxHandler.FilterFSM>>();
	
	public HashMap getAllXPathRegexStrings() {
		return key2XPathSegments;
	}
	
	public void setFSM(String xpath, LdxHandler.FilterFSM f) {
		String regxstring = Util.regXPath(xpath);

		key2XPathSegments.put(xpath, regxstring);
		
		if (key2FSM.get(xpath) != null)
			((Vector<LdxHandler.FilterFSM>)key2FSM.get(xpath)).add(f);
		else {
			Vector<LdxHandler.FilterFSM> v = new Vector<LdxHandler.FilterFSM>(0);	
			v.add(f);
			key2FSM.put(xpath, v);
		}
	}
	
	public Vector getFSM(String p) {
		Vector<LdxHandler.FilterFSM> fsm = null;
		
		// Returns the list of the first key whose regex fully matches, or null when none does;
		// HashMap iteration order is unspecified, so when several XPaths match, which list is
		// returned is not fixed.
		for (String key: (Set<String>)key2XPathSegments.keySet()) {
			if (Util.compare(p, (String)key2XPathSegments.get(key))) {
				fsm = (Vector<LdxHandler.FilterFSM>)key2FSM.get(key);
				break;
			}
		}
		
		return fsm;
	}
}
