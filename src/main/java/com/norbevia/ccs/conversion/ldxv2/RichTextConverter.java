/*
 * Converts rich text, nesting a new instance for each rich text or item child, a DivSpanConverter
 * for spans and divs and a TableConverter for tables, and closing its own tag when the event one
 * past its start arrives.
 */
package com.norbevia.ccs.conversion.ldxv2;

public class RichTextConverter extends AElementConverter
{
	final int ENDEVENT;
	final String TAGNAME;
		
	public RichTextConverter(LDXV3ToV2Converter c, String TagName, int nOpenToken)
	{
		super(c);
		// No parity check is made here; for example a start of 7000 gives an end of 7001, and a
		// start of 2300 gives 2301.
		ENDEVENT = nOpenToken + 1;
		TAGNAME = TagName;
	}
	
	@Override
	public void processEvent(int nEvent)
	{
		switch (nEvent) {
			case 7000:
				m_Converter.writeOpen("rtxt");
				m_Converter.pushFsm(new RichTextConverter(m_Converter, "rtxt", nEvent));
				break;
			case 7002:
				// The span and div starts are re-sent with injectEvent so that the
				// DivSpanConverter writes its own opening tag.
				m_Converter.pushFsm(new DivSpanConverter(m_Converter,"span"));
				m_Converter.injectEvent(nEvent);
				break;
			case 7004:
				m_Converter.pushFsm(new DivSpanConverter(m_Converter,"div"));
				m_Converter.injectEvent(nEvent);
				break;
			case 7008:
				m_Converter.writeOpen("listItem");
				break;
			case 7009:
				m_Converter.writeClose("listItem");
				break;
			case 7010:
				m_Converter.writeOpen("rtList");
				break;
			case 7011:
				m_Converter.writeClose("rtList");
				break;
			case 2300 :
				// nested item
				m_Converter.writeOpen("item");
				m_Converter.pushFsm(new RichTextConverter(m_Converter, "item", nEvent));
				break;
			case 1070 :
				m_Converter.pushFsm(new TableConverter(m_Converter));
				m_Converter.injectEvent(nEvent);
				break;
			default:                                                    
				// rt only has 1 token closure, so we can do this
				if (nEvent == ENDEVENT) { 
					m_Converter.writeClose(TAGNAME);
					m_Converter.popFsm();
				}
				else 
				{
					m_Converter.echoElement(nEvent);
				}
				break;
		}
	}
}
