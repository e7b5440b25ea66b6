package com.norbevia.ccs.formats.dashboardimage.ldx;

import java.awt.Image;

/**
* <code>WidgetInstance</code> helps render the LDX based properties of a widget instance element.
*/
public interface WidgetInstance extends WidgetInstanceStyleGroup, Comparable<WidgetInstance> {
    /**
    * Gets the widget URL that can be used to retrieve the orginal node
    * @return URL of the orginal widget node
    */
    public String viewerContentURL();

    /**
     * Gets an instance of the static icon / image associated with the widget
     * @return Image instance
     */
    public Image staticIcon();
}
