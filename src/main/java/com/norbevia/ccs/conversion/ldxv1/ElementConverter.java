/*
 * Echoes one element's span: echo is turned on at construction, and the start event plus one turns
 * it off and pops. A 2300 inside pushes another element handler.
 */
package com.norbevia.ccs.conversion.ldxv1;

public class ElementConverter extends AElementConverter
{
	/**
	 * The start event sets the closing one; for example, 2600 makes 2601 the close.
	 */
	int m_startEvent;
	public ElementConverter(LDXV2ToV1Converter converter, int startEvent)
	{
		super(converter);
		m_startEvent = startEvent;
		m_Converter.setEchoMode(true);
	}

	@Override
	public void processEvent(int eventId)
	{
		// the closing event is the start event plus one
		if(eventId == m_startEvent + 1)
	    {
			m_Converter.setEchoMode(false);
		    m_Converter.popFsm();
	    }
		switch(eventId)
		{
			case 2300: {
				this.m_Converter.pushFsm(this.m_Converter.getElementConverter());
				break;			
			 }
			
			default : break;
		}
	}

}
