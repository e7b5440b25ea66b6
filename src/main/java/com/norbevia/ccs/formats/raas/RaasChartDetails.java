/*
 * Echoes input unchanged from 150152 until 150153, then turns echo off and pops itself so the
 * chart machine resumes.
 */
package com.norbevia.ccs.formats.raas;

public class RaasChartDetails extends RaasElement
{
	public RaasChartDetails(RaasHandler handler)
	{
		super(handler);
	}
	
	public void processEvent(int nEventType)
	{
		switch (nEventType)
		{
		case 150152:
			m_handler.setEchoMode(true);
			break;
			
		case 150153:
			m_handler.setEchoMode(false);
			m_handler.popFsm();
			break;
		}
	}
	
	public void reset()
	{
		
	}
}
