/*
 * Handles a list span that ends at 1021, which closes lst and item and pops. The first 1020 opens
 * item and lst, and a later 1020 pushes a nested ListConverter with the event injected. Column
 * titles and groups open their tag here and push a handler given that tag and its end token.
 */
package com.norbevia.ccs.conversion.ldxv1;

public class ListConverter extends AElementConverter
{
	protected boolean firstTagRead;
	
	public ListConverter(LDXV2ToV1Converter converter)
	{
		super(converter);
		firstTagRead = false;
	}
	
	@Override
	public void processEvent(int eventId)
	{
		switch(eventId)
		{
			case 1020: 
			{
				// Example: a second 1020 arrives while this flag is true, so a child with the flag
				// false is pushed and opens its own item and lst.
				if(!firstTagRead)
				{
					m_Converter.writeOpen("item");
					m_Converter.writeOpen("lst");
					firstTagRead = true;
				}
				else 
				{
					m_Converter.pushFsm( new ListConverter(m_Converter));
					m_Converter.injectEvent(eventId);
				}
				break;
			}
			case 1021:
			{
				m_Converter.writeClose("lst");
				m_Converter.writeClose("item");
				m_Converter.skipLastElement();
				m_Converter.popFsm();
				break;
			}
			case 1700: 
			{
				m_Converter.pushFsm(new CellConverter(m_Converter, "colTitle", 1701));
				m_Converter.writeOpen("colTitle");
				break;
			}
			case 1800: 
			{
				m_Converter.pushFsm(new ListGroupConverter(m_Converter, "group", 1801));
				m_Converter.writeOpen("group");
				break;
			}
			case 1010:   
			case 2200: 
			case 2400:
			{
				m_Converter.setEchoMode(true);
				break;
			}
			case 1011: 
		    case 2201:          
			case 2401: 
			{
				m_Converter.setEchoMode(false);
				break;
			}			 
			default : break;
	    }
	}
}
