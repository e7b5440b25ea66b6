/*
 * Root FSM of the upgrade: it routes event 3300 to a DocumentConverter, and the one-argument
 * constructor passes token -1.
 */
package com.norbevia.ccs.conversion.upgrade.ldxv3;

import com.norbevia.ccs.fsm.ObserverFSM;

public class ConverterObserver extends ObserverFSM {
	
	
	public ConverterObserver(LDXV2ToV3Converter p_Converter) {
		this(p_Converter,-1);

	}
	
	
	
	
	public ConverterObserver(LDXV2ToV3Converter p_Converter, int p_iToken) {
		super(p_Converter, p_iToken);

		addObserver(3300, new DocumentConverter(p_Converter));
	}
}
