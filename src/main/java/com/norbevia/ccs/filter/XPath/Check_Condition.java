/*
 * Flushes buffered target output once its Condition holds, as one of the state machines the
 * handler drives per path. On event 0 it starts text recording at the first matching node; on
 * event 1 it stops recording at that same node and tests the Condition against the trimmed text,
 * positioned path and position. If the test holds, the observer is not buffering a target and all
 * conditions are met, it writes the observer's buffer to the original stream and clears it.
 */
package com.norbevia.ccs.filter.XPath;

import com.norbevia.ccs.filter.XPathFilterHandler;
import com.norbevia.ccs.fsm.LdxHandler;

import java.io.OutputStream;

public class Check_Condition implements LdxHandler.FilterFSM {
	private Condition cond;
	private XPathObserver osr;
	private LdxHandler hdlr;
	private OutputStream out;

	public void processEvent(int evtCode) {
		if (evtCode == 0) {
			// Only the first matching node starts recording; later matches are ignored while a
			// record node is set.
			if (hdlr.getRecordNode() == null) {
				hdlr.RecordTextNodeOn();
				hdlr.setRecordNode(((XPathFilterHandler)hdlr).getXPathLocWithPosition(0));
			}
		}
		else if (evtCode == 1) {
			String txtNode = hdlr.getTextNode().trim();
			
			if (((XPathFilterHandler)hdlr).getXPathLocWithPosition(0).equals(hdlr.getRecordNode())) {
				hdlr.RecordTextNodeOff();
			}			
			String currentPath = ((XPathFilterHandler)hdlr).getXPathLocWithPosition(0);
			int position = ((XPathFilterHandler)hdlr).getPosition();
			
			if (cond.check(txtNode, currentPath, position) && 
					! osr.isCurrently_streaming_to_saved_target_buffer() && 
					osr.isAllConditionsMet()) {
				hdlr.setOutStream(out);
				hdlr.write(osr.getBufferContent());
				hdlr.flushOutput();
				osr.clearBuffer();		
				//set clearing path to the met path, so the target will be cleared out when met path is processed. 
				if (cond.getMetPath().startsWith(currentPath))  
					cond.setMetPath(currentPath);
			}
		}
	}

	public void reset() {
	}

	public Check_Condition(XPathObserver osr, Condition con) {
		this.osr = osr;
		this.cond = con;
		hdlr = osr.getHdlr();
		// Captured at construction so output can be sent back to the original stream after
		// Target_Found has redirected it to the buffer.
		out = hdlr.getOutputStream();
	}

}
