/*
 * Writes a repeater table as an element named by its header text, echoing its content and handing
 * each object between 2300 and 2301 to a RaasObsFSM. Echo is off while an object is handled and
 * comes back on at cell end 1301. Event 5007 closes the element and pops; an unnamed table is
 * passed to RaasIgnoreFSM until 5007.
 */
package com.norbevia.ccs.formats.raas;

import com.norbevia.ccs.fsm.LdxHandler;

//RTS/DE
public class RaasRepeaterTableFSM extends RaasElement
{
	int m_state = RPT_START;
	protected static final int RPT_START = 100;
	protected static final int RPT_CELL = 200;

	public RaasRepeaterTableFSM(LdxHandler handler)
	{
		super(handler);
	}

	public void processEvent(int eventID)
	{
		switch (m_state)
		{
			case RPT_START:
				{
					switch (eventID)
					{
					case 1010: //H
					{
						m_handler.RecordTextNodeOn();
						break;
					}
					case 1011: //HDS
					{
						if (m_id == null)
							m_id = RaasHandler.encodeNameForTag( m_handler.getTextNode());
						break;
					}
					case 1300: //Cs
					{
						// RPT_CELL differs from RPT_START only in how it handles 1301, where it
						// turns echo on and moves back; object events are handled the same way in
						// both states.
						m_state = RPT_CELL;
						break;
					}
					case 1301: //CsE
					{
						m_handler.setEchoMode(true);
						break;
					}
					case 2300: //O
					{
						m_handler.setEchoMode(false);
						// The pushed FSM re-injects 2301 when it ends; this FSM takes no action on
						// that event.
						m_handler.pushFsm(new RaasObsFSM(m_handler,2301));
						break;
					}
					case 2400: //C
					{
						if (m_id == null)
							m_handler.pushFsm(new RaasIgnoreFSM(m_handler,5007));
						else	
						{	
							m_handler.writeOpen(m_id);
							m_handler.setEchoMode(true);
						}
						break;
					}
					case 5007: //DE
					{
						m_handler.skipLastElement();
						m_handler.setEchoMode(false);
						m_handler.writeClose(m_id);
						m_handler.popFsm();
						break;
					}
					}
				}
				break;
				case RPT_CELL:
				{
					switch (eventID)
					{
					case 1301: //CsE
					{
						m_handler.setEchoMode(true);
						m_state = RPT_START;
						break;
					}
					case 2300: //O
					{
						m_handler.setEchoMode(false);
						m_handler.pushFsm(new RaasObsFSM(m_handler,2301));
						break;
					}
					}
					break;
				}
		}
	}

	public void reset()
	{
		m_id = null;
		m_state = RPT_START;
	}

}
