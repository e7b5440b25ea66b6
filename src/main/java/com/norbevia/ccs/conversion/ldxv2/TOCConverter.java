/*
 * Converts the element started by 6000 into "toc", writing contents and entry tags in place,
 * pushing a ReportElementConverter for each nested item and popping on 6001.
 */
package com.norbevia.ccs.conversion.ldxv2;

public class TOCConverter extends AElementConverter
{
	public TOCConverter(LDXV3ToV2Converter c)
	{
		super(c);
	}

	@Override
	public void processEvent(int nEvent)
	{
		switch (nEvent)
		{
			case 6000:
				// Reached through the start event re-sent by ReportElementConverter after the
				// push.
				m_Converter.writeOpen("toc");
				break;
			case 6001:
				m_Converter.writeClose("toc");
				m_Converter.popFsm();
				break;
			case 17100:
				m_Converter.writeOpen("contents");
				break;
			case 17101:
				m_Converter.writeClose("contents");
				break;
			case 6006:
				m_Converter.writeOpen("entry");
				break;
			case 6007:
				m_Converter.writeClose("entry");
				break;
			case 2300 :
				m_Converter.pushFsm(new ReportElementConverter(m_Converter));
				break;
			default:
				m_Converter.echoElement(nEvent);
		}
	}

}
