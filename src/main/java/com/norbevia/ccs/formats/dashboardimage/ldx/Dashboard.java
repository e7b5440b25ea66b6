package com.norbevia.ccs.formats.dashboardimage.ldx;

import java.util.PriorityQueue;

/**
* <code>Dashboard</code> helps render the properties of a dashboard element.
*/
public interface Dashboard extends BackgroundStyleGroup{
    /**
     * Gets an instance of the widget instances prioritized by the widget draw order. 
     * @return PriorityQueue an instance of widget instances
     */
    public PriorityQueue<WidgetInstance> widgetInstances();
}
