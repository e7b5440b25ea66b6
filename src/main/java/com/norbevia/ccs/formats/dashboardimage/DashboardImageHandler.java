/*
 * Sets up the inherited formatter with echo mode on and a dashboard image post-processor as its
 * postprocessor.
 */
package com.norbevia.ccs.formats.dashboardimage;

import com.norbevia.ccs.formats.CCSFormatter;

public class DashboardImageHandler extends CCSFormatter 
{	
    public DashboardImageHandler()
    {
    	setEchoMode(true);
    	this.postprocessor = new DashboardImagePostProcessor();
    }
}
