/*
 * Upgrades the content of a cell-like element whose opening tag the caller has already written. It
 * echoes events and hands items to ReportElementConverter. At the event one past the opening event
 * it closes TAGNAME and pops itself. An rspan arriving as 1600 is captured by a pushed
 * RecordHandler and written when this converter next sees an event other than 1500.
 */
package com.norbevia.ccs.conversion.upgrade.ldxv3;

import com.norbevia.ccs.fsm.LdxHandler;

public class CellConverter extends AElementConverter {
	public CellConverter(LDXV2ToV3Converter p_Converter, String p_TagName, int p_iOpenEvent) {
		super(p_Converter);
		// Open events are even and close at the next number, e.g. 1300 gives ENDEVENT 1301; an odd
		// code throws.
		if(p_iOpenEvent%2!=0) {
			throw new RuntimeException("Expected a starting element");
		}
		
		ENDEVENT = p_iOpenEvent + 1;
		TAGNAME = p_TagName;
	}

	
	public void processEvent(int p_iEventType) {
		//release the rspan 
		if(rspan != null && p_iEventType != 1500){
			rspan.write();
			rspan = null;
		}

		switch (p_iEventType) {
			case 2300:{
				m_Converter.pushFsm(new ReportElementConverter(m_Converter));
			}
			break;	
		case 1600:
		{

				rspan = new LdxHandler.RecordHandler(m_Converter,"rspan", p_iEventType);
			m_Converter.pushFsm(rspan);
			}
				break;
			default: {
				if (p_iEventType == ENDEVENT) {
					m_Converter.writeClose(TAGNAME);
					m_Converter.popFsm();
				} else {
					m_Converter.echoElement(p_iEventType);
			}
		}
	}
	}
	final int ENDEVENT;
	final String TAGNAME;
	LdxHandler.RecordHandler rspan = null;
}
