/*
 * Upgrades a block element to blk tags, hands nested items to ReportElementConverter and pops
 * itself on 16401. Between 150066 and 150067 it switches to a pass-through mode that echoes events
 * unchanged.
 */
package com.norbevia.ccs.conversion.upgrade.ldxv3;

public class BlockConverter extends AElementConverter {
	public BlockConverter(LDXV2ToV3Converter p_Converter) {
		super(p_Converter);
	}

	/* (non-Javadoc)
	 * @see com.norbevia.ccs.fsm.LdxHandler.FilterFSM#processEvent(int)
	 */
	public void processEvent(int p_iEventType) {
		// Elements inside extension elements are echoed without upgrading
		if(convertingExtension && p_iEventType != 150067) {
			m_Converter.echoElement(p_iEventType);
			return;
		}
		
		switch (p_iEventType) {
			case 16400:{
				m_Converter.writeOpen("blk");
			}
			break;
			
			case 16401:{
				m_Converter.writeClose("blk");
				m_Converter.popFsm();
			}
			break;

			case 2300:{
				m_Converter.pushFsm(new ReportElementConverter(m_Converter));
			}
			break;
			// Neither 150066 nor 150067 writes anything here; they only toggle the mode.
			case 150066:{
				convertingExtension = true;
			}
			break;
			case 150067:{
				convertingExtension = false;
			}
			break;				
			default:{
					m_Converter.echoElement(p_iEventType);
			}
		}
	}
	boolean convertingExtension = false;
}
