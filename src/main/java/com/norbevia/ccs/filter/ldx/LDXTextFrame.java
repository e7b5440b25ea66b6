package com.norbevia.ccs.filter.ldx;

public class LDXTextFrame extends ALDXReportElement 
{
	/** element tag.*/
	private static final String TXT = "txt";

	public LDXTextFrame(LDXFilterHandler inHandler)
	{
		m_Handler = inHandler;
	}
	
	@Override
	public void processEvent(int eventId)
	{
		super.processEvent(eventId);
	
		switch (eventId)
		{
			// Start event, reached when the enclosing element re-injects it after pushing this
			// one.
			case 2500:
				 m_OrginalEchoMode = m_Handler.getEchoMode();//setting for retrival
				break;
				
			case 2501:
				//We are here because some event request us to terminate.
				endFSMElement();
				break;	
				
			case 10000:
				// Unlike the element switches in LDXSingleton, the drill event is not re-injected
				// into the new LDXDrills.
				m_Handler.pushFsm(new LDXDrills(m_Handler));		
				break;
		}
	}

	@Override
	public String getElementTag()
	{
		return TXT;
	}
}
