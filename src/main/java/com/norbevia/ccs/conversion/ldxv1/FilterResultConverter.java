/*
 * Handler that ignores every event and has nothing to reset.
 */
package com.norbevia.ccs.conversion.ldxv1;

import com.norbevia.ccs.fsm.LdxHandler;

public class FilterResultConverter implements LdxHandler.FilterFSM
{
	@Override
	public void processEvent(int eventId)
	{}

	@Override
	public void reset()
	{}
}
