package com.norbevia.ccs.conversion.ldxv2;

import com.norbevia.ccs.fsm.LdxHandler;

/**
 * Generic implementation of a cell converter, used to convert 'generic' cell
 * elements to cell, that are found more naturally under contianers crosstab,
 * list etc..
 */
public class CellConverter extends AElementConverter {
	/**
	 * Always the start token plus one, for example 1300 gives 1301.
	 */
	final int ENDEVENT;
	final String TAGNAME;
	LdxHandler.RecordHandler cspan = null;
	
	/**
	 * 
	 * @param c
	 * @param TagName     -- target tag
	 * @param nStartToken -- start token, the end token is the one following it
	 */
	public CellConverter(LDXV3ToV2Converter c, String TagName, int nStartToken) {
		// Start tokens are even, so an odd token cannot have a matching end token and is rejected.
		super(c);
		// should always be a start tag for this converter
		if (nStartToken % 2 != 0) 
			throw new RuntimeException("Expected a starting element");
		ENDEVENT  = nStartToken + 1;
		TAGNAME = TagName;
	}
	
	/**
	 * Writes a recorded cspan before the next event, skips some child
	 * elements and closes the tag on the end event.
	 */
	@Override
	public void processEvent(int nEvent) {
		// A recorded cspan is written before the next event other than 1600. This happens even
		// when that event is the end event, so the cspan never comes after the closing tag.
		if (cspan != null && nEvent != 1600) {
			cspan.write();
			cspan = null;
		}
		switch (nEvent) {
		// These child elements are dropped whole, with no output.
		case 1310 :
		case 1320 :
		case 1330 :
			m_Converter.skipElement(nEvent);
			break;
		case 1500:
			// Only recorded here; it is written once the next event arrives.
			cspan = new LdxHandler.RecordHandler(m_Converter, "cspan", nEvent);
			m_Converter.pushFsm(cspan);
			break;
		case 2300 :
			m_Converter.pushFsm(new ReportElementConverter(m_Converter));
			break;
		default :
			// Only the end event that matches this cell's own start token closes it; any other
			// unhandled event is echoed.
			if (nEvent == ENDEVENT) {
				m_Converter.writeClose(TAGNAME);
				m_Converter.popFsm();
			}
			else {
				m_Converter.echoElement(nEvent);
			}
			break;
		}
	}

}
