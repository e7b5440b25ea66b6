package com.norbevia.ccs.formats.dashboardimage.ldx;

/**
* <code>BackgroundImageProperties</code> helps render the properties for the background image
*/
public interface BackgroundImageProperties {
    /**
     * Returns the white space delimited list of background image positions. For example, "top left"
     * @return String the position of the image
     */
    public String bgImagePosition();
    /**
     * Returns the white space delimited list of background image repeat modes: For example, "repeat-x"
     * @return String the repeat of the image
     */
    public String bgImageRepeat();
}
