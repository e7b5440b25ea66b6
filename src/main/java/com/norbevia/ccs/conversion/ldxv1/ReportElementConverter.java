/*
 * Dispatches each report item to its own converter. For most start tokens it pushes the matching
 * converter and replays the same token, so that converter's start case writes the opening
 * elements. BlockConverter for 16400 and the element converter for 2300 are pushed without a
 * replay, and 2301 pops a converter.
 */
package com.norbevia.ccs.conversion.ldxv1;

public class ReportElementConverter  extends AElementConverter{
	
	public ReportElementConverter(LDXV2ToV1Converter converter)
	{
		super(converter);
	}
	@Override
	public void processEvent(int token) {


		
		switch (token) {
		
		case 16400:
			m_Converter.pushFsm(new BlockConverter(m_Converter));
			break;
		case 2300:
			m_Converter.pushFsm(m_Converter.getElementConverter());
		
			break;
		case 2301:
			m_Converter.popFsm();
		
			break;
		case 1020:
			m_Converter.pushFsm(new ListConverter(m_Converter));
			// Without injectEvent, the pushed converter would never see its start token. For
			// example, TxtConverter writes its item element only when it receives 2500, the token
			// replayed at that case below.
			m_Converter.injectEvent(token);
			break;
		case 1030:
			m_Converter.pushFsm(new CrosstabConverter(m_Converter));
			m_Converter.injectEvent(token);
			break;
		case 2500:
			m_Converter.pushFsm(new TxtConverter(m_Converter));
			m_Converter.injectEvent(token);
			break;
		case 2600:
			m_Converter.pushFsm(new ImageConverter(m_Converter));
			m_Converter.injectEvent(token);
			break;		
		case 2700:
			m_Converter.pushFsm(new ChartConverter(m_Converter));
			m_Converter.injectEvent(token);
			break;
		case 4002:
			m_Converter.pushFsm(new BookmarkConverter(m_Converter));
			m_Converter.injectEvent(token);
			break;
		case 3900:
			m_Converter.pushFsm(new HTMLConverter(m_Converter));
			m_Converter.injectEvent(token);
			break;
		case 5006:
			m_Converter.pushFsm(new RptTblConverter(m_Converter));
			m_Converter.injectEvent(token);
			break;
		case 6000:
			m_Converter.pushFsm(new TOCConverter(m_Converter));
			m_Converter.injectEvent(token);
			break;
		case 7000:
			m_Converter.pushFsm(new RichTextConverter(m_Converter));
			m_Converter.injectEvent(token);
			break;
		case 12000:
			m_Converter.pushFsm(new HLinkConverter(m_Converter));
			m_Converter.injectEvent(token);
			break;
		case 5000:
			m_Converter.pushFsm(new RepeaterConverter(m_Converter));
			m_Converter.injectEvent(token);
			break;
		case 13000:
			m_Converter.pushFsm(new LCRConverter(m_Converter));
			m_Converter.injectEvent(token);
			break;
		}
	}

}
