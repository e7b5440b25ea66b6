/*
 * Converts a report item. The constructor writes the opening "item" tag, and each event for a
 * known content kind pushes the converter for that kind. Most of those pushes are followed by
 * injectEvent, so the new converter receives the start event and writes its own opening tag; for
 * cells and rich text the tag is written here first. The item closes and pops on 2301.
 */
package com.norbevia.ccs.conversion.ldxv2;

public class ReportElementConverter extends AElementConverter
{

	public ReportElementConverter(LDXV3ToV2Converter c)
	{
		super(c);
		// Written here so that callers which push this converter need not open the tag themselves.
		m_Converter.writeOpen("item");
	}

	@Override
	public void processEvent(int nEvent)
	{
		switch (nEvent)
		{
			case 1020:
				m_Converter.pushFsm(new ListConverter(m_Converter));
				m_Converter.injectEvent(nEvent);
				break;
			case 1030:
				m_Converter.pushFsm(new CrosstabConverter(m_Converter));
				m_Converter.injectEvent(nEvent);
				break;
			case 1300:
				m_Converter.writeOpen("cell");
				// The CellConverter closes "cell" on 1301, one past the start event.
				m_Converter.pushFsm(new CellConverter(m_Converter, "cell", nEvent));
				break;
			case 2300:
				m_Converter.pushFsm(new ReportElementConverter(m_Converter));
				break;
			case 2301:
				m_Converter.writeClose("item");
				m_Converter.popFsm();
				break;
			case 2500:
				m_Converter.pushFsm(new TxtConverter(m_Converter));
				m_Converter.injectEvent(nEvent);
				break;
			case 7000:
				m_Converter.writeOpen("rtxt");
				// The RichTextConverter closes "rtxt" on 7001.
				m_Converter.pushFsm(new RichTextConverter(m_Converter, "rtxt", nEvent));
				break;

			case 120008:
				// These tags are written in place, without pushing a converter.
				m_Converter.writeOpen("sngl");
				break;
			case 120009:
				m_Converter.writeClose("sngl");
				break;
			case 2700:
				m_Converter.pushFsm(new ChartConverter(m_Converter));
				m_Converter.injectEvent(nEvent);
				break;
			case 5000:
				m_Converter.writeOpen("rept");
				break;
			case 5001:
				m_Converter.writeClose("rept");
				break;
			case 5006 :
				m_Converter.pushFsm(new RptTblConverter(m_Converter));
				m_Converter.injectEvent(nEvent);
					break;
			case 13000:
				m_Converter.pushFsm(new LCRConverter(m_Converter));
				m_Converter.injectEvent(nEvent);
				break;
			
			case 2600:
				m_Converter.pushFsm(new ImageConverter(m_Converter));
				m_Converter.injectEvent(nEvent);
				break;
			case 6000:
				m_Converter.pushFsm(new TOCConverter(m_Converter));
				m_Converter.injectEvent(nEvent);
				break;
			case 16000:
				m_Converter.pushFsm(new TblConverter(m_Converter));
				m_Converter.injectEvent(nEvent);
				break;
			case 16400:
				m_Converter.pushFsm(new BlockConverter(m_Converter));
				m_Converter.injectEvent(nEvent);
				break;
			case 2750 :
			case 2752 :
			case 2754 :
			case 2756 :
			case 2758 :
			case 2760 :
			case 2762 :
			case 2764 :
				// Each listed even event goes to skipElement instead of being echoed.
				m_Converter.skipElement(nEvent);
				break;
			default: m_Converter.echoElement(nEvent);
		}
	}
}
