/*
 * Follows one table-of-contents element: its opening event 6000, injected again after LDXSingleton
 * pushes it, records the handler's echo mode, and 6001 ends the element.
 */
package com.norbevia.ccs.filter.ldx;

public class LDXTableOfContents extends ALDXReportElement
{
	/** element tag.*/
	private static final String TOC = "toc";

	 public LDXTableOfContents(LDXFilterHandler inHandler)
	{
		m_Handler = inHandler;
	}

	@Override
	public void processEvent(int eventId)
	{
		super.processEvent(eventId);
		
		switch (eventId)
		{
			case 6000:
				m_OrginalEchoMode = m_Handler.getEchoMode();
				break;				

			case 6001:
				endFSMElement();
				break;
		}
	}	

	@Override
	public String getElementTag()
	{
		return TOC;
	}	
}
