/*
 * Maps table events onto tbl, trow and tcell open and close tags, and echoes any event it does not
 * know. Nested items go to a pushed ReportElementConverter. Event 16001 closes tbl and pops this
 * converter, so the enclosing converter resumes.
 */
package com.norbevia.ccs.conversion.ldxv2;

public class TblConverter extends AElementConverter {
	public TblConverter(LDXV3ToV2Converter p_Converter) {
		super(p_Converter);
				
	}

	/* (non-Javadoc)
	 * @see com.norbevia.ccs.fsm.LdxHandler.FilterFSM#processEvent(int)
	 */
	public void processEvent(int p_iEventType) {
		/*
			16200	trow
			16100	tcell
			150052	skipped
			2300	item
		 */
		switch (p_iEventType) {
		case 16000:{
			
			m_Converter.writeOpen("tbl");
		}
			break;
		
		case 16200:{
			m_Converter.writeOpen("trow");
		}
			break;
		case 16201:{
			m_Converter.writeClose("trow");
		}
			break;
			
		case 16100:{
			m_Converter.writeOpen("tcell");
		}
			break;
			
		case 16101:{
			m_Converter.writeClose("tcell");
		}
			break;
		case 2300:{
			m_Converter.pushFsm(new ReportElementConverter(m_Converter));
		}
			break;
		case 16001:{
			m_Converter.writeClose("tbl");
			m_Converter.popFsm();
		}
			break;
		case 150052:
			// Unlike the default branch, this writes nothing to the output.
			m_Converter.skipElement(p_iEventType);
			break;
		default:{
			m_Converter.echoElement(p_iEventType);
		}
		}
		
	}
}
