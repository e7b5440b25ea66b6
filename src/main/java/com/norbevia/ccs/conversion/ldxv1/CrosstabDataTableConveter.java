/*
 * Pushed with 1070 injected: it opens table on 1070 and closes it on 1071 before popping. Rows
 * open and close on 1040/1041, and each 1300 pushes a CellConverter that closes cell on 1301.
 */
package com.norbevia.ccs.conversion.ldxv1;

public class CrosstabDataTableConveter extends AElementConverter
{
	
	public CrosstabDataTableConveter(LDXV2ToV1Converter converter)
	{
		super(converter);
	}

	@Override
	public void processEvent(int eventId)
	{
		switch(eventId)
		{
			case 1070: 
			{
				m_Converter.writeOpen("table");
				break;
			}
			case 1071: 
			{
				m_Converter.writeClose("table");
				m_Converter.popFsm();
				break;
				
			}
			case 1040:
			{
				m_Converter.writeOpen("row");
				break;
			}		
			case 1041:
			{
				m_Converter.writeClose("row");		
				break;
			}		
			
			case 1300:
			{
				this.m_Converter.pushFsm(new CellConverter(this.m_Converter, "cell", 1301));
				m_Converter.writeOpen("cell");
				break;
			}
			default: break;
		}
	}

}
