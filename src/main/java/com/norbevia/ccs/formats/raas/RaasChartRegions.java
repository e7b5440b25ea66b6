/*
 * Echoes input unchanged from 150150 until 150151, then pops itself. It holds the handler directly
 * rather than through RaasElement.
 */
package com.norbevia.ccs.formats.raas;

import com.norbevia.ccs.fsm.LdxHandler;

public class RaasChartRegions implements LdxHandler.FilterFSM
{
	RaasHandler m_Handler;
	
	public RaasChartRegions(RaasHandler handler)
	{
		m_Handler = handler;
	}
	
	public void processEvent(int nEventType)
	{
		switch (nEventType)
		{
		case 150150:
			m_Handler.setEchoMode(true);
			break;
			
		case 150151:
			m_Handler.setEchoMode(false);
			m_Handler.popFsm();
			break;
		}
	}
	
	public void reset()
	{
		
	}
}
