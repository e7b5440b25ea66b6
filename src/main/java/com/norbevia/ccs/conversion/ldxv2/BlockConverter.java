/*
 * Converts the element started by 16400 into "blk", pushing a ReportElementConverter for each
 * nested item and recording a "cname" child, which is written inside an "extension" element just
 * before "blk" closes on 16401.
 */
package com.norbevia.ccs.conversion.ldxv2;

import com.norbevia.ccs.fsm.LdxHandler;

public class BlockConverter extends AElementConverter {

	/**
	 * Stays null until event 150062 arrives; while it is null, no extension element is written.
	 */
	LdxHandler.RecordHandler extension_cname = null;

	public BlockConverter(LDXV3ToV2Converter c) {
		super(c);
	}

	@Override
	public void processEvent(int nEvent) {
		switch (nEvent) {
		case 2300 :
			m_Converter.pushFsm(new ReportElementConverter(m_Converter));
			break;
		case 16400 :
			m_Converter.writeOpen("blk");
			break;
		case 16401 :
			if (extension_cname != null) {
				m_Converter.writeOpen("extension");
				extension_cname.write();
				m_Converter.writeClose("extension");
			}
			m_Converter.writeClose("blk");
			m_Converter.popFsm();
			break;
		case 150062 :
			// recorded now, written inside an extension when the block closes
			extension_cname = new LdxHandler.RecordHandler(m_Converter, "cname", nEvent); 
			m_Converter.pushFsm(extension_cname);
			break;
		default :
				m_Converter.echoElement(nEvent);
		}
	}

}
