/*
 * Converts the element started by 2800 into "page", writing header, body and footer tags in place
 * and pushing a ReportElementConverter for each item; it pops on 2801.
 */
package com.norbevia.ccs.conversion.ldxv2;

class PageConverter extends AElementConverter {

	boolean bInHeaderBodyFooter;

	public PageConverter(LDXV3ToV2Converter c) {
		super(c);
	}

	@Override
	public void processEvent(int nEvent) {
		switch (nEvent) {
		// PagesConverter pushes this converter and re-sends 2800 with injectEvent, so this case
		// writes the page's opening tag.
		case 2800 :
			m_Converter.writeOpen("page");
			break;
		case 2801 :
			m_Converter.writeClose("page");
			m_Converter.popFsm();
			break;

		case 2100 :
			m_Converter.writeOpen("header");
			break;
		case 2101 :
			m_Converter.writeClose("header");
			break;
		case 2000 :
			m_Converter.writeOpen("footer");
			break;
		case 2001 :
			m_Converter.writeClose("footer");
			break;
		case 2900 :
			m_Converter.writeOpen("body");
			break;
		case 2901 :
			m_Converter.writeClose("body");
			break;
		case 2300 :
			m_Converter.pushFsm(new ReportElementConverter(m_Converter));
			break;
		default :
				m_Converter.echoElement(nEvent);
		}
	}

}
