/*
 * Upgrades rich text whose tag the caller has written. It closes TAGNAME and pops at the event
 * after p_iOpenEvent, e.g. rtxt from 7000 ends at 7001 and item from 2300 at 2301. Lists and list
 * items are tags written directly. Tables, spans and divs go to pushed converters, with the
 * opening event re-injected. A nested rtxt or item starts another instance.
 */
package com.norbevia.ccs.conversion.upgrade.ldxv3;

public class RichTextConverter extends AElementConverter {
	public RichTextConverter(LDXV2ToV3Converter p_Converter, String p_TagName, int p_iOpenEvent) {
		super(p_Converter);
		// Unlike CellConverter, there is no evenness check, so an odd open code is accepted and
		// ends at the code after it.
		ENDEVENT = p_iOpenEvent + 1;
		TAGNAME = p_TagName;
	}

	/* (non-Javadoc)
	 * @see com.norbevia.ccs.fsm.LdxHandler.FilterFSM#processEvent(int)
	 */
	public void processEvent(int p_iEventType) {
		switch (p_iEventType) {
			case 1070:{
					m_Converter.pushFsm(new TableConverter(m_Converter));
					// TableConverter writes its own table tag when it receives the re-injected
					// 1070.
					m_Converter.injectEvent(p_iEventType);
			}
				break;
			case 7000:{
				m_Converter.writeOpen("rtxt");
				m_Converter.pushFsm(new RichTextConverter(m_Converter,"rtxt", p_iEventType));
			}
				break;
			case 7010:{
				m_Converter.writeOpen("rtList");
			}
				break;
			case 7008:{
				m_Converter.writeOpen("listItem");
			}
				break;
			case 7009:{
				m_Converter.writeClose("listItem");
			}
				break;
			case 7011:{
				m_Converter.writeClose("rtList");
			}
				break;
			case 7002:{
				// 7002 produces a span and 7004 a div; DivSpanConverter writes the tag when it
				// receives the re-injected event.
				m_Converter.pushFsm(new DivSpanConverter(m_Converter,"span"));
				m_Converter.injectEvent(p_iEventType);
			}
				break;
			case 7004:{
				m_Converter.pushFsm(new DivSpanConverter(m_Converter,"div"));
				m_Converter.injectEvent(p_iEventType);
			}
				break;
			case 2300:{
				m_Converter.writeOpen("item");
				m_Converter.pushFsm(new RichTextConverter(m_Converter,"item", p_iEventType));
			}
				break;
			default:
				// An inner instance on top receives its own end event first, so a nested item's
				// 2301 does not close an outer item.
				if (p_iEventType == ENDEVENT) {
					m_Converter.writeClose(TAGNAME);
					m_Converter.popFsm();
				} else
				m_Converter.echoElement(p_iEventType);			
			}
	}

	final int ENDEVENT ;
	final String TAGNAME;
}
