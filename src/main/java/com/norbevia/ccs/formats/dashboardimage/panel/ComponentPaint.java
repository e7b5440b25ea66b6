package com.norbevia.ccs.formats.dashboardimage.panel;

import com.norbevia.ccs.formats.dashboardimage.ldx.BackgroundStyleGroup;

import java.awt.Graphics;

/**
* <code>ComponentPaint</code> paints a component using a background style group.
*/
public interface ComponentPaint {
    /**
    * Retrieves an instance of the background style group
    * @return BackgroundStyleGroup instance of background style group
    */
    public BackgroundStyleGroup backgroundStyleGroup ();
    /**
    * Paints the component with the given graphics
    * @param g the graphics to paint with
    */
    public void paintComponent(Graphics g); 
}
