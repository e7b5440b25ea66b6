/*
 * Upgrades one report item: the constructor writes the item tag, and 2301 closes it and pops.
 * List, crosstab, lcr, tbl, block, 5006 and 6000 elements each go to a pushed converter, with the
 * opening event re-injected so that converter writes its own tag. Cells, rich text and nested
 * items are started here, and rept and sngl tags are written directly.
 */
package com.norbevia.ccs.conversion.upgrade.ldxv3;

public class ReportElementConverter extends AElementConverter {
	
	public ReportElementConverter(LDXV2ToV3Converter p_Converter) {
		super(p_Converter);
		// Writing at construction means whoever pushes this converter must not write item too.
		m_Converter.writeOpen("item");
	}

	/* (non-Javadoc)
	 * @see com.norbevia.ccs.fsm.LdxHandler.FilterFSM#processEvent(int)
	 */
	public void processEvent(int p_iEventType) {
		switch (p_iEventType) {
			case 2300:{
				// There is no writeOpen here because the new instance's constructor writes its own
				// item tag.
				m_Converter.pushFsm(new ReportElementConverter(m_Converter));
			}
				break;
			case 1020: {
				m_Converter.pushFsm(new ListConverter(m_Converter));
				// Re-injecting lets ListConverter see 1020 and write lst itself; the cases below
				// follow the same pattern.
				m_Converter.injectEvent(p_iEventType);
			}
				break;
			case 1030:{
				m_Converter.pushFsm(new CrosstabConverter(m_Converter));
				m_Converter.injectEvent(p_iEventType);
				
			}
			break;
			case 13000:{
				m_Converter.pushFsm(new LCRConverter(m_Converter));
				m_Converter.injectEvent(p_iEventType);
				
			}
				break;
			case 16000:{
				m_Converter.pushFsm(new TblConverter(m_Converter));
				m_Converter.injectEvent(p_iEventType);
				
			}
				break;
			case 16400:{
				m_Converter.pushFsm(new BlockConverter(m_Converter));
				m_Converter.injectEvent(p_iEventType);
				
			}
				break;
			case 5006:{
				m_Converter.pushFsm(new RptTblConverter(m_Converter));
				m_Converter.injectEvent(p_iEventType);
				
			}
				break;
			case 1300:{
				// The tag is written before the push because CellConverter writes only the close,
				// at 1301.
				m_Converter.writeOpen("cell");
				m_Converter.pushFsm(new CellConverter(m_Converter,"cell",p_iEventType));
			}
				break;
			case 5000:{
				m_Converter.writeOpen("rept");
			}
				break;
			case 5001:{
				m_Converter.writeClose("rept");
			}
				break;
			case 120008:{
				m_Converter.writeOpen("sngl");
			}
				break;
			case 120009:{
				m_Converter.writeClose("sngl");
			}
				break;
			case 2301:{
				m_Converter.writeClose("item");
				m_Converter.popFsm();
			}
			break;
			case 6000:{
				m_Converter.pushFsm(new TOCConverter(m_Converter));
				m_Converter.injectEvent(p_iEventType);
			}
				break;
			case 7000:{
				m_Converter.writeOpen("rtxt");
				// RichTextConverter closes rtxt at 7001, the event after 7000.
				m_Converter.pushFsm(new RichTextConverter(m_Converter,"rtxt", p_iEventType));
				}
				break;
			default:{
				m_Converter.echoElement(p_iEventType);
			}
		}
	}
}
