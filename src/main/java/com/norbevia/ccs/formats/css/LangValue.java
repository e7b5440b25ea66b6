/*
 * Records the text between events 3310 and 3311 and stores it as the preprocessor's language. It
 * pops itself once the value has been read.
 */
package com.norbevia.ccs.formats.css;

import com.norbevia.ccs.fsm.LdxHandler;

public class LangValue implements LdxHandler.FilterFSM
{
	CSSPreprocessor processor;
	
	public LangValue(CSSPreprocessor p) {
		processor = p;
	}
	
	public void processEvent(int event) {
		switch (event){
			// language value start
			case 3310 :
				processor.RecordTextNodeOn();
				break;
	
			// language value end
			case 3311 :
				String textNode = processor.getTextNode();
				processor.RecordTextNodeOff();
				processor.popFsm();
				processor.setLang(textNode);
				break;
		}	
	}
	
	public void reset() {
	}
}
