/*
 * Converts a table element into table output, one event at a time, while this converter is on top
 * of m_Converter's FSM stack. Row, cell and header-cell events map directly to tr, td and th tags,
 * and items go to a pushed RichTextConverter. The id and cspan elements are captured by
 * RecordHandler FSMs pushed on top, so they can be written later. The recorded id is written
 * inside an extension element just before the table closes.
 */
package com.norbevia.ccs.conversion.ldxv2;

import com.norbevia.ccs.fsm.LdxHandler;

class TableConverter extends AElementConverter {
	
	public TableConverter(LDXV3ToV2Converter p_Converter) {
		
		super(p_Converter);
	}

	/* (non-Javadoc)
	 * @see com.norbevia.ccs.fsm.LdxHandler.FilterFSM#processEvent(int)
	 */
	public void processEvent(int p_iEventType) {
		/*
		 	1010    extension implicitly handled by ID handler
			1070    table    -> table
			2300    item handled by the rich text converter
			1071    /table    -> /table
		 */
		
		//release the cspan 
		if(cspan != null && p_iEventType != 1600){
			// This runs before the switch, so a pending cspan is written ahead of whatever the
			// current event writes. Any event except 1600 releases it. Clearing the field means it
			// is written only once.
			cspan.write();
			cspan = null;
		}
		
		switch (p_iEventType) {
			case 1010:{
				extension_ID = new LdxHandler.RecordHandler(m_Converter,"id",p_iEventType);
				m_Converter.pushFsm(extension_ID);
			}
			break;
			
			case 1070:{
				m_Converter.writeOpen(TAGNAME);
			}
				break;			
			
			case 1071:{
				//write the recorded extension_ID at the end of the table
				if(extension_ID != null){
					// The id is written only if a 1010 event arrived, and it is written at the end
					// even if the id came early in the table.
					m_Converter.writeOpen("extension");
					extension_ID.write();
					m_Converter.writeClose("extension");
				}
				m_Converter.writeClose(TAGNAME);
				// Popping returns control to the converter that pushed this one.
				m_Converter.popFsm();
			}
				break;			
			case 7016:{
				m_Converter.writeOpen("td");
			}
				break;			
			case 7017:{
				m_Converter.writeClose("td");
			}
				break;
			case 2300:{
				m_Converter.writeOpen("item");
				m_Converter.pushFsm(new RichTextConverter(m_Converter,"item", p_iEventType));
			}
				break;
			case 7014:{
				m_Converter.writeOpen("tr");
			}
				break;			
			case 7015:{
				m_Converter.writeClose("tr");
			}
				break;
			case 7018:{
				m_Converter.writeOpen("th");
			}
				break;			
			case 7019:{
				m_Converter.writeClose("th");
			}
				break;
			case 1500:{
				cspan = new LdxHandler.RecordHandler(m_Converter,"cspan", p_iEventType);
				m_Converter.pushFsm(cspan);
			}
				break;
			default:{
				m_Converter.echoElement(p_iEventType);
			}
		 }
		
	}
	LdxHandler.RecordHandler extension_ID = null;
	final String TAGNAME = "table";
	LdxHandler.RecordHandler cspan = null;
}
