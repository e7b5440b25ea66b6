/*
 * An ObserverFSM subtype for dashboards that adds no behavior of its own and only forwards the
 * handler and optional run mode to its superclass.
 */
package com.norbevia.ccs.dashboard;

import com.norbevia.ccs.fsm.LdxHandler;
import com.norbevia.ccs.fsm.ObserverFSM;

public class DashboardObsFSM extends ObserverFSM
{
    public DashboardObsFSM(LdxHandler IHandler)
    {
        super(IHandler );
    }

    public DashboardObsFSM(LdxHandler IHandler, int runMode)
    {
        super(IHandler, runMode);
    }
} // class DashboardObsFSM
