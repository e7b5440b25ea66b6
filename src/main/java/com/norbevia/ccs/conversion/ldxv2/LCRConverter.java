/*
 * Converts the element started by 13000 into "lcr", pushes a ReportElementConverter for each
 * nested item and pops on 13001.
 */
package com.norbevia.ccs.conversion.ldxv2;

public class LCRConverter extends AElementConverter
{

	public LCRConverter(LDXV3ToV2Converter c)
	{
		super(c);
	}
	
	@Override
	public void processEvent(int nEvent)
	{
		switch (nEvent)
		{
			case 13000:
				m_Converter.writeOpen("lcr");
				break;
			case 13001:
				m_Converter.writeClose("lcr");
				m_Converter.popFsm();
				break;
			case 2300:
				m_Converter.pushFsm(new ReportElementConverter(m_Converter));
				break;
			default: m_Converter.echoElement(nEvent);
		}
	}
}
