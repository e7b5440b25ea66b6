package com.norbevia.ccs.formats.dashboardimage.ldx;

import java.awt.Rectangle;

/**
* <code>WidgetInstanceStyleGroup</code> helps render the properties of a widget instance style group element.
*/
public interface WidgetInstanceStyleGroup extends BackgroundStyleGroup {
    /**
     * Returns the x, y location for the left-top corner where the top left corner of the page is (0,0)
     * along with height and width
     * @return Rectangle block containing all the settings
     */
    public Rectangle boxStyle();
    /**
     * Order in which the Widget is drawn (from bottom to top)
     * @return Draw order
     */
    public Integer drawOrder();
}
