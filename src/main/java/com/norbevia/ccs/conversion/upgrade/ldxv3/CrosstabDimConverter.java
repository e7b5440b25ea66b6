/*
 * Upgrades one crosstab dimension whose tag the caller has opened. Each 1090 nested dimension gets
 * a new instance of this class, and each 1100 name goes to a CellConverter.
 */
package com.norbevia.ccs.conversion.upgrade.ldxv3;

public class CrosstabDimConverter extends AElementConverter {
	public CrosstabDimConverter(LDXV2ToV3Converter p_Converter, String p_TagName, int p_iOpenEvent) {
		super(p_Converter);
		// The end is found by the open+1 pairing, e.g. row 1040 ends at 1041; an odd open code
		// throws.
		if(p_iOpenEvent%2!=0) {
			throw new RuntimeException("Expected a starting element");
		}
		
		ENDEVENT = p_iOpenEvent + 1;
		TAGNAME = p_TagName;
	}

	public void processEvent(int p_iEventType) {
		switch (p_iEventType) {
			case 1090:{
					m_Converter.writeOpen("nestedDimension");
					// The nested instance ends at 1091, which it receives while on top, so an
					// inner close does not pop this outer converter.
					m_Converter.pushFsm(new CrosstabDimConverter(m_Converter,"nestedDimension",p_iEventType));
					}
					break;
			case 1100:{
					m_Converter.writeOpen("name");
					m_Converter.pushFsm(new CellConverter(m_Converter,"name",p_iEventType));
					}
					break;
			default: {		if (p_iEventType == ENDEVENT) {
				m_Converter.writeClose(TAGNAME);
				m_Converter.popFsm();
			}
			else		
				m_Converter.echoElement(p_iEventType);			
			}
		}
	}
	final int ENDEVENT;
	final String TAGNAME;
}
