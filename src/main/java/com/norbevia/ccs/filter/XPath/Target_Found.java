/*
 * Copies each element matching one target path to the output, holding it in the observer's shared
 * buffer while conditions are unmet. Event 0 opens the element and turns echo mode on; event 1
 * closes it, and if the observer is buffering and all conditions were met, writes the buffer to
 * the original stream and resets every condition. A buffer left unwritten stays for
 * Check_Condition to write or Clear_Condition to discard. setPathUnderProcess must be called
 * before each event, since processEvent splits that path and event 1 sets it back to null.
 */
package com.norbevia.ccs.filter.XPath;

import com.norbevia.ccs.fsm.LdxHandler;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Vector;

public class Target_Found implements LdxHandler.FilterFSM {
	String targPath;
	String regTargPath;
	Vector<Condition> conditions;
	XPathObserver osr;
	LdxHandler hdlr;
	OutputStream out;
	ByteArrayOutputStream buffer;
	String pathUnderProcess = null;
	String outputSwitchPath;
	String func;
	/**
	 * READY between elements, INPROCESS from event 0 to event 1; isReady reports this.
	 */
	int state;
	static int INPROCESS = 1;
	static int READY = 0;
	
	int testValue = 0;

	public Target_Found(XPathObserver osr, String targPath,
			Vector<Condition> conditions, String func) {
		this.osr = osr;
		this.targPath = targPath;
		this.regTargPath = Util.regXPath(targPath);
		this.conditions = conditions;
		this.func = func;
		hdlr = osr.getHdlr();
		out = hdlr.getOutputStream();
		buffer = osr.getBufferStream();
		state = READY;
	}

	public boolean compare(String str) {
		return Util.compare(str, regTargPath);
	}

	public void processEvent(int evtCode) {
		// Last path step without its index, e.g. "/a[1]/b[2]/c[3]" gives "c".
		String tagName = Util.outputTag(pathUnderProcess.split("/"));
		// Read once before either branch, so event 1 acts on the state as it was when the event
		// began.
		boolean metAllConditions = osr.isAllConditionsMet();

		if (evtCode == 0) {
			state = INPROCESS;
			// Only the first target seen while conditions are unmet redirects output; a target
			// nested inside it keeps writing to the same buffer.
			if (! metAllConditions && ! osr.isCurrently_streaming_to_saved_target_buffer()) {
				outputSwitchPath = pathUnderProcess;
				hdlr.setOutStream(buffer);
				osr.setCurrently_streaming_to_saved_target_buffer(true);
			}
			// With func "text()" only the element content is echoed, without its tags.
			if (func == null || !func.equals("text()"))
				hdlr.writeOpen(tagName);
			hdlr.setEchoMode(true);
		}
		else if (evtCode == 1) {
			state = READY;
			hdlr.setEchoMode(false);
			if (func == null || !func.equals("text()")) 
				hdlr.writeClose(tagName);
			hdlr.flushOutput();
			pathUnderProcess = null;
			if (osr.isCurrently_streaming_to_saved_target_buffer()) {
				osr.setCurrently_streaming_to_saved_target_buffer(false);
				if (metAllConditions) {
					hdlr.setOutStream(out);
					String s = osr.getBufferContent();
					hdlr.write(s);
					hdlr.flushOutput();
					osr.clearBuffer();
					osr.resetAllConditions();
				}
				// Restores the original stream whether or not the buffer was written, so output
				// after this element goes there again.
				hdlr.setOutStream(out);
			}
		}
	}


	public void reset() {
	}

	public boolean isReady() {
		boolean ready = false;
		if (state == READY)
			ready = true;
		return ready;
	}

	public String getPathUnderProcess() {
		return pathUnderProcess;
	}

	public void setPathUnderProcess(String pathUnderProcess) {
		this.pathUnderProcess = pathUnderProcess;
	}

}
