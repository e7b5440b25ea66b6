/*
 * Upgrades a crosstab to ctab and hands each part to a pushed converter. Row and column dimensions
 * go to CrosstabDimConverter, corner and column-title cells to CellConverter, the table to
 * CrosstabTableConverter and items to ReportElementConverter. For dimensions and cells, the tag is
 * written here and the child converter closes it. Event 1031 closes ctab and pops.
 */
package com.norbevia.ccs.conversion.upgrade.ldxv3;

public class CrosstabConverter extends AElementConverter {
	public CrosstabConverter(LDXV2ToV3Converter p_Converter) {
		super(p_Converter);
	}

	/* (non-Javadoc)
	 * @see com.norbevia.ccs.fsm.LdxHandler.FilterFSM#processEvent(int)
	 */
	public void processEvent(int p_iEventType) {
		switch (p_iEventType) {
			case 1030:{
					m_Converter.writeOpen("ctab");
			}
				break;
			case 1031: {
				m_Converter.writeClose("ctab");
				m_Converter.popFsm();
			}
				break;
			case 1040:{
				m_Converter.writeOpen("row");
					// The dimension converter closes row at 1041; for column below, it closes at
					// 1051.
					m_Converter.pushFsm(new CrosstabDimConverter(m_Converter,"row",p_iEventType));
				}
				break;
			case 1050:{
				m_Converter.writeOpen("column");
					m_Converter.pushFsm(new CrosstabDimConverter(m_Converter,"column",p_iEventType));
					}
				break;
			case 1400:{
				m_Converter.writeOpen("corner");
					m_Converter.pushFsm(new CellConverter(m_Converter,"corner",p_iEventType));
					}
				break;
			case 1700:{
					m_Converter.writeOpen("colTitle");
					m_Converter.pushFsm(new CellConverter(m_Converter,"colTitle",p_iEventType));
					}
					break;
			// The pushed converter writes the table tag itself, so 1070 is re-injected for it
			// instead of being written here.
			case 1070:{
					m_Converter.pushFsm(new CrosstabTableConverter(m_Converter));
					m_Converter.injectEvent(p_iEventType);
					}
					break;
			case 2300:{
					m_Converter.pushFsm(new ReportElementConverter(m_Converter));

			}
				break;
		default:{
				m_Converter.echoElement(p_iEventType);
			}
		
		}
	}
}
