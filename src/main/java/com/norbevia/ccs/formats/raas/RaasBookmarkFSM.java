/*
 * Collects a bookmark's ref and style. For each, text recording is turned on at its start event
 * and the text is read at its end event. At 4003 it writes an element named by the id, holding
 * ref, style and label, then pops itself.
 */
package com.norbevia.ccs.formats.raas;

import com.norbevia.ccs.fsm.LdxHandler;

public class RaasBookmarkFSM extends RaasElement
{
	String ref;
	String style;
	
	
	public RaasBookmarkFSM(LdxHandler handler)
	{
		super(handler);
	}
	
	public void processEvent( int nEventType )
	{
		switch(nEventType)
		{
			case 2200:
				m_handler.RecordTextNodeOn();
				break;
			case 2201:
				ref = m_handler.getTextNode();
				break;
			case 2400:
				m_handler.RecordTextNodeOn();
				break;
			case 2401:
				style = m_handler.getTextNode();
				break;
			case 4003:
				m_handler.writeOpen(m_id);
				m_handler.writeElement("ref", ref);
				m_handler.writeElement("style", style);
				m_handler.writeElement("label", m_id);
				m_handler.writeClose(m_id);
				m_handler.popFsm();
				break;
			case 4006:
				m_handler.RecordTextNodeOn();
				break;
			case 4007:
				// Only the first name is kept, so an id preset with setId wins.
				if (m_id == null)
					m_id = RaasHandler.encodeNameForTag(m_handler.getTextNode());
				break;
			default:
				break;
		}
	}

	public void reset()
	{
		ref = null;
		style = null;
		m_id = null;
	}


}
