package com.norbevia.ccs.formats.css;

import com.norbevia.ccs.fsm.LdxHandler;

public class CSSStyle implements LdxHandler.FilterFSM
{
	CSSPreprocessor processor;

	public CSSStyle(CSSPreprocessor p) {
		processor = p;
	}

	public void processEvent(int event) 
	{
		switch (event){
		// style group start
		case 3000 :
			processor.startRecording();
			break;
		// style group end
		case 3001 :
			// The text recorded since 3000 is handed to addStyle as one style group document.
			// Recording is then stopped and this handler pops itself.
			StringBuffer style = new StringBuffer();
			style.append(processor.getRecordedText());
			
			processor.addStyle(style.toString());
			processor.stopRecording();
			processor.popFsm();
			break;
		}
	}

	public void reset() {
	}
}
