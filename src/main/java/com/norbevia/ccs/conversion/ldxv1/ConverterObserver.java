/*
 * Root state machine installed by LDXV2ToV1Converter: it registers a DocumentConverter for event
 * 3300, and the one-argument form passes -1 as expected event.
 */
package com.norbevia.ccs.conversion.ldxv1;

import com.norbevia.ccs.fsm.ObserverFSM;

public class ConverterObserver extends ObserverFSM
{
	public ConverterObserver(LDXV2ToV1Converter converter)
	{
		this(converter, -1);
	}
	
	public ConverterObserver(LDXV2ToV1Converter converter, int expectedEvent)
	{
		super(converter,expectedEvent);
		addObserver(3300, new DocumentConverter(converter));
	}

}
