/*
 * Routes event 3300 to a DocumentConverter; the one-argument constructor passes -1 as the token to
 * ObserverFSM.
 */
package com.norbevia.ccs.conversion.ldxv2;

import com.norbevia.ccs.fsm.ObserverFSM;

public class ConverterObserver extends ObserverFSM
{

	public ConverterObserver(LDXV3ToV2Converter c)
	{
		this(c,-1);
	}
	
	public ConverterObserver(LDXV3ToV2Converter c, int nToken)
	{
		super(c,nToken);
		addObserver(3300, new DocumentConverter(c));
	}
}
