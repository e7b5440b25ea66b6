/*
 * Handler that drives the conversion: it stores the compatibility mode and starts with a
 * ConverterObserver as its state machine. Element handlers call back into it and ask it for the
 * element converter that suits the mode.
 */
package com.norbevia.ccs.conversion.ldxv1;

import com.norbevia.ccs.fsm.LdxHandler;
import com.ibm.norbevia.ccs.internal.utility.Constants;

public class LDXV2ToV1Converter extends LdxHandler
{	
	protected Constants.Compatibility compatability = Constants.Compatibility.C8_4_OEM;
	
	public Constants.Compatibility getCompatibilityMode()
	{
		return compatability;
	}

	public LDXV2ToV1Converter(Constants.Compatibility compatibility)
	{
		compatability = compatibility; 
		SetFsm(new ConverterObserver(this));
	}
	
	public AElementConverter getElementConverter()
	{
		// C8_4_1 gets a LayoutElementConverter, and every other mode, C8_4_OEM included, gets a
		// ReportElementConverter. Each call builds a new one.
		if(compatability == Constants.Compatibility.C8_4_1)
			return new LayoutElementConverter(this);
		else 
			return new ReportElementConverter(this);
	}
}
