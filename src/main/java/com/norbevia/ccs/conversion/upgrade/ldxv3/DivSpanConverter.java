/*
 * Upgrades a span or div in rich text; RichTextConverter chooses TAGNAME and re-injects the
 * opening event. Either 7002 or 7004 opens TAGNAME, and either 7003 or 7005 closes it and pops, so
 * the tag name, not the event, decides the output.
 */
package com.norbevia.ccs.conversion.upgrade.ldxv3;

class DivSpanConverter extends AElementConverter {
	public DivSpanConverter(LDXV2ToV3Converter p_Converter,String p_BeginTag) {
		super(p_Converter);
		TAGNAME = p_BeginTag;
	}

	/* (non-Javadoc)
	 * @see com.norbevia.ccs.fsm.LdxHandler.FilterFSM#processEvent(int)
	 */
	public void processEvent(int p_iEventType) {
		// Elements inside extension elements are echoed without upgrading
		if(convertingExtension && p_iEventType != 150067) {
			m_Converter.echoElement(p_iEventType);
			return;
		}
		
		switch (p_iEventType) {
			case 7002:
			case 7004:{
				m_Converter.writeOpen(TAGNAME);
			}
				break;			
			case 7003:
			case 7005:{
				m_Converter.writeClose(TAGNAME);
				m_Converter.popFsm();
			}
				break;
			case 2300:{
				// Item content is treated as rich text, and its converter closes item at 2301.
				m_Converter.writeOpen("item");
				m_Converter.pushFsm(new RichTextConverter(m_Converter,"item", p_iEventType));
			}
				break;
			case 150066:{
				convertingExtension = true;
			}
			break;
			case 150067:{
				convertingExtension = false;
			}
			break;
			default:{
				m_Converter.echoElement(p_iEventType);
			}
			
		}
		
	}
	final String TAGNAME;
	boolean convertingExtension = false;
}
