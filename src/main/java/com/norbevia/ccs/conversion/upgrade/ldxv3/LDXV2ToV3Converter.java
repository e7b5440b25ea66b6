/*
 * Event handler that drives the version-2 to version-3 upgrade. It starts with a ConverterObserver
 * as its FSM and echoes tags it does not recognise.
 */
package com.norbevia.ccs.conversion.upgrade.ldxv3;

import com.norbevia.ccs.fsm.LdxHandler;
import com.ibm.norbevia.ccs.internal.utility.Constants;

public class LDXV2ToV3Converter extends LdxHandler {

	protected Constants.Compatibility compatability = Constants.Compatibility.C10_3;

	public Constants.Compatibility getCompatibilityMode() {
		return this.compatability;
	}
	
	public LDXV2ToV3Converter(Constants.Compatibility mode) {
		// The caller's mode replaces the C10_3 default before the FSM is installed.
		compatability = mode;
		SetFsm(new ConverterObserver(this));
		setEchoOnUnknownTags(true);
	}
}
