/*
 * Handles a "pages" element whose opening tag is written by the constructor, so every instance,
 * including the nested one pushed on 2802, opens its own "pages" element and closes it on 2803.
 */
package com.norbevia.ccs.conversion.ldxv2;

public class PagesConverter extends AElementConverter
{

	public PagesConverter(LDXV3ToV2Converter c)
	{
		super(c);
		m_Converter.writeOpen("pages");
	}
	
	@Override
	public void processEvent(int nEvent)
	{
		switch (nEvent)
		{
		case 2802 :
				m_Converter.pushFsm(new PagesConverter(m_Converter));
				break;
			case 2803 :
				m_Converter.writeClose("pages");
				m_Converter.popFsm();
				break;
			case 9000 :
				m_Converter.writeOpen("pageGroup");
				break;
			case 9001 :
				m_Converter.writeClose("pageGroup");
				break;
			case 2812 :
				m_Converter.skipElement(nEvent);
				break;
			case 2800 :
				// PageConverter writes "page" itself when the re-sent 2800 reaches it.
				m_Converter.pushFsm(new PageConverter(m_Converter));
				m_Converter.injectEvent(nEvent);
				break;
			default :
				m_Converter.echoElement(nEvent);
		}

	}

}
