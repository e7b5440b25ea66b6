/*
 * Wraps a repeater in item and rept elements between tokens 5000 and 5001. It echoes the paired
 * pass-through tokens and delegates 2300 to the element converter.
 */
package com.norbevia.ccs.conversion.ldxv1;

public class RepeaterConverter extends AElementConverter {

	

	
	public RepeaterConverter(LDXV2ToV1Converter converter)
	{
		super(converter);
	}
	
	@Override
	public void processEvent(int token) {


		
		switch (token) {
		case 1010:
		case 2200:
		case 2400:
			m_Converter.setEchoMode(true);
			break;
		case 1011:
		case 2201:
		case 2401:
			m_Converter.setEchoMode(false);
			break;
		case 2300:
			m_Converter.pushFsm(m_Converter.getElementConverter());
			break;
		case 5000:
			m_Converter.writeOpen("item");
			m_Converter.writeOpen("rept");
			break;
		case 5001:		
			m_Converter.writeClose("rept");
			m_Converter.writeClose("item");
			m_Converter.popFsm();
			break;
			
		}
	}

}
