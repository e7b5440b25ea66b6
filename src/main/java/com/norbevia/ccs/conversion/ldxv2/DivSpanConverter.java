/*
 * Writes one span or div under the tag name given by RichTextConverter, records an "id" child, and
 * writes that recording inside an "extension" element just before the closing tag.
 */
package com.norbevia.ccs.conversion.ldxv2;

import com.norbevia.ccs.fsm.LdxHandler;

class DivSpanConverter  extends AElementConverter
{
	/**
	 * Stays null until event 1010 arrives; while it is null, no extension element is written.
	 */
	LdxHandler.RecordHandler extension_ID = null;
	final String TAGNAME;
	
	public DivSpanConverter(LDXV3ToV2Converter c, String TagName)
	{
		super(c);
		TAGNAME = TagName;
	}
	
	@Override
	public void processEvent(int nEvent)
	{
		switch(nEvent)
		{
		case 7002 :
		case 7004 :
			m_Converter.writeOpen(TAGNAME);
			break;
		case 7003 :
		case 7005 :
			if (extension_ID != null) {
				m_Converter.writeOpen("extension");
				extension_ID.write();
				m_Converter.writeClose("extension");
			}
			m_Converter.writeClose(TAGNAME);
			m_Converter.popFsm();
			break;
		case 1010 :
			extension_ID = new LdxHandler.RecordHandler(m_Converter,"id",nEvent);
			m_Converter.pushFsm(extension_ID);
			break;
		case 2300 :
			// The RichTextConverter pushed here closes "item" on 2301, one past 2300.
			m_Converter.writeOpen("item");
			m_Converter.pushFsm(new RichTextConverter(m_Converter, "item", nEvent));
			break;
		default:
			m_Converter.echoElement(nEvent);
			break;
		}
	}
}
