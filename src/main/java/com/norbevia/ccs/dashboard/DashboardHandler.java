/*
 * Builds a dashboard handler that turns on echo mode and drives a DashboardObsFSM, passing the run
 * mode, which is -1 when none is given.
 */
package com.norbevia.ccs.dashboard;

import com.norbevia.ccs.fsm.LdxHandler;

public class DashboardHandler extends LdxHandler{

    public DashboardHandler() {
        this(-1);
    }
    
    public DashboardHandler(int runMode) {

        super();
        setEchoMode(true);

        // Set up FSM appropriate for dashboard processing.
        SetFsm(new DashboardObsFSM(this, runMode));
    }
}
