/*
 * Handles a span that ends on a token chosen by the caller. Six start/end pairs toggle echo, 2300
 * pushes an element handler, and the end token closes the caller's tag and pops.
 */
package com.norbevia.ccs.conversion.ldxv1;

public class CellConverter extends AElementConverter
{
	/**
	 * The caller writes the opening tag itself. For example, CrosstabConverter opens corner and
	 * passes ("corner", 1401).
	 */
	final String TAGNAME;
	final int ENDTOKEN;
	public CellConverter(LDXV2ToV1Converter converter, String tagname, int endToken)
	{
		super(converter);
		ENDTOKEN = endToken;
		TAGNAME = tagname;
	}
	@Override
	public void processEvent(int eventId)
	{
		switch (eventId)
		{
			case 1010:
			case 1500:
			case 1600:
			case 2200:
			case 2400:
			case 8000: 
			{
				m_Converter.setEchoMode(true);
				break;
			}
			case 1011:
			case 1501:
			case 1601:
			case 2201:
			case 2401:
			case 8001:
			{
				m_Converter.setEchoMode(false);						
				break;
			}
			case 2300:
			{
				this.m_Converter.pushFsm(this.m_Converter.getElementConverter());
				break;
			}
			default:
				// The end token is tested only in default, so it must differ from every listed
				// case.
				if(eventId == ENDTOKEN){
					m_Converter.writeClose(TAGNAME);
			        m_Converter.popFsm();
				}
				break;
		}
	}

}
