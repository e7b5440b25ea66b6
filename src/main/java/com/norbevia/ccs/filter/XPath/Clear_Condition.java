/*
 * Controls when a Condition's state is dropped. On event 0 it records the current positioned path
 * as the condition's clearing node. On event 1 it resets the condition if this path equals the
 * recorded met path, then clears the observer buffer in every case.
 */
package com.norbevia.ccs.filter.XPath;

import com.norbevia.ccs.filter.XPathFilterHandler;
import com.norbevia.ccs.fsm.LdxHandler;

public class Clear_Condition implements LdxHandler.FilterFSM {
	String path;
	Condition cond;
	XPathObserver osr;
	LdxHandler hdlr;

	public Clear_Condition(XPathObserver osr, String path, Condition cond) {
		this.osr = osr;
		this.path = path;
		this.cond = cond;
		hdlr = osr.getHdlr();
	}

	public void processEvent(int evtCode) {
		if (evtCode == 0) {
			cond.setClearingNode(((XPathFilterHandler)hdlr).getXPathLocWithPosition(0));
		}
		if (evtCode == 1) {
			if (((XPathFilterHandler)hdlr).getXPathLocWithPosition(0).equals(cond.getMetPath()))
				cond.reset();
			osr.clearBuffer();
		}
	}

	public void reset() {
	}

}
