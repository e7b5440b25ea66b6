/*
 * A FilterFSM whose processEvent and reset ignore every call.
 */
package com.norbevia.ccs.dashboard;

import com.norbevia.ccs.fsm.LdxHandler;

public class DashboardFSM implements LdxHandler.FilterFSM {

	
	public DashboardFSM(){
		
	}

	@Override
	public void processEvent(int token) {
		
	}

	@Override
	public void reset() {
		
	}

}
