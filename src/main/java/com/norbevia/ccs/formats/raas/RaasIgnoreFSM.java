/*
 * Swallows events up to its end event, counting nested start events (the end code minus one) so
 * inner elements of the same kind don't end it early. The matching end pops both this machine and
 * the one beneath it.
 */
package com.norbevia.ccs.formats.raas;

import com.norbevia.ccs.fsm.LdxHandler;

public class RaasIgnoreFSM implements LdxHandler.FilterFSM
{
	int m_endToken = 0;
	int m_tokenDepth = 0;
	LdxHandler m_handler = null;
	
	public RaasIgnoreFSM(LdxHandler handler, int endToken)
	{
		m_endToken = endToken;
		m_handler = handler;
	}
	
	public void reset()
	{
		
	}
	
	public void processEvent(int nEventType)
	{
		if (nEventType == m_endToken - 1)
		{
			++m_tokenDepth;
		}
		else if (nEventType == m_endToken)
		{
			if (m_tokenDepth > 0) 
			{
				--m_tokenDepth;
			}
			else
			{
				m_handler.popFsm();
				m_handler.popFsm();
			}
		}
	}
}
