/*
 * Handles a span from 1030 to 1031, opening item and ctab and closing them in reverse. Row, column
 * and corner open their tag here and push a child with a matching end token that closes it and
 * pops. The data table child instead writes its own tag from the injected 1070.
 */
package com.norbevia.ccs.conversion.ldxv1;

public class CrosstabConverter extends AElementConverter
{
	public CrosstabConverter(LDXV2ToV1Converter converter)
	{
		super(converter);
	}

	
	@Override
	public void processEvent(int eventId)
	{
		switch(eventId)
		{
			case 1010:
			case 2200:
			case 2400: {
				this.m_Converter.setEchoMode(true);
				break;
			}
			case 1011: 
			case 2201:
			case 2401: {
				this.m_Converter.setEchoMode(false);
				break;
		    }
			case 1030: 
			{
				m_Converter.writeOpen("item");
				m_Converter.writeOpen("ctab");                
				break;
			}
			case 1031: 
			{
				m_Converter.writeClose("ctab"); 
				m_Converter.writeClose("item");
				m_Converter.popFsm();
				break;
			}
			case 1040: 
			{
				m_Converter.writeOpen("row");
				// Each end token here is the start event plus one: 1040 gives 1041, 1050 gives
				// 1051 and 1400 gives 1401.
				m_Converter.pushFsm( new CrosstabDimConverter(m_Converter,"row", 1041 ));                
				break;
			}			
			case 1050: 
			{
				m_Converter.writeOpen("column"); 
				m_Converter.pushFsm( new CrosstabDimConverter(m_Converter, "column",1051 ));  					
				break;
			}			
			case 1070: 
			{
				m_Converter.pushFsm(new CrosstabDataTableConveter(m_Converter));
				m_Converter.injectEvent(eventId);
				break;
			}
			case 1400: 
			{
				m_Converter.writeOpen("corner");
				m_Converter.pushFsm(new CellConverter(m_Converter, "corner", 1401));
				break;                
			}
			default: break;
		}
	}

}
