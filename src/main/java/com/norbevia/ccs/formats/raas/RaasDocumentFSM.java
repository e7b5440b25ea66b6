/*
 * Wraps a whole report. On the first event it opens a report element carrying the generated
 * namespace and pushes an observer machine ending at 3301. When 3301 reaches this machine, it
 * closes the report and pops itself.
 */
package com.norbevia.ccs.formats.raas;

import com.norbevia.ccs.fsm.LdxHandler;

public class RaasDocumentFSM extends RaasElement
{	
	int m_state;
	boolean bFirstEvent = true;
	
	protected static final int TXT_START = 100;

	public RaasDocumentFSM(LdxHandler handler)
	{
		super(handler);
		m_state = TXT_START;
	}
	
	public void reset()
	{
		m_state = TXT_START;
		m_id = null;
		bFirstEvent = true;
	}
	
	public void processEvent(int nEventType)
	{
		if (bFirstEvent)
		{
			bFirstEvent = false;
			m_handler.writeOpen("report xmlns=\"" + m_handler.getGeneratedNamespace() +"\"");
			m_handler.pushFsm(new RaasObsFSM(m_handler,3301));
		}
		if (nEventType ==  3301)
		{
			m_handler.writeClose("report");
			m_handler.popFsm();
		}	
	}
}
