/*
 * Sets up the handler with the chosen compatibility mode, a ConverterObserver as its first state
 * machine, and echoing of unknown tags.
 */
package com.norbevia.ccs.conversion.ldxv2;

import com.norbevia.ccs.fsm.LdxHandler;
import com.ibm.norbevia.ccs.internal.utility.Constants;

public class LDXV3ToV2Converter extends LdxHandler
{
	/**
	 * The constructor always overwrites this default.
	 */
	protected Constants.Compatibility compatability = Constants.Compatibility.C10_1;

	public Constants.Compatibility getCompatibilityMode(){return compatability;} 
	
	public LDXV3ToV2Converter(Constants.Compatibility c)
	{
		compatability = c;
		SetFsm(new ConverterObserver(this));
		setEchoOnUnknownTags(true);
	}
	
}
