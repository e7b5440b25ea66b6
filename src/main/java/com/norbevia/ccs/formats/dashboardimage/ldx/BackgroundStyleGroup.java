package com.norbevia.ccs.formats.dashboardimage.ldx;

import java.awt.Color;
import java.awt.Image;

/**
* <code>BackgroundStyleGroup</code> helps render the properties of a style group element.
*/
public interface BackgroundStyleGroup {
    
    /**
     * Element names in a styleGroup element; bgImageProperties holds the position and repeat
     * children that back BackgroundImageProperties.
     */
    public static final String ELEMENT_STYLEGROUP                                                   = "styleGroup";
    public static final String ELEMENT_STYLEGROUP_NAME                                              = "name";
    public static final String ELEMENT_STYLEGROUP_COLOR                                             = "bgColor";
    public static final String ELEMENT_STYLEGROUP_BGIMAGEURL                                        = "bgImageURL";
    public static final String ELEMENT_STYLEGROUP_BGIMAGEPROPERTIES                                 = "bgImageProperties";
    public static final String ELEMENT_STYLEGROUP_BGIMAGEPROPERTIES_POSITION                        = "position";
    public static final String ELEMENT_STYLEGROUP_BGIMAGEPROPERTIES_REPEAT                          = "repeat";
    /**
     * These two are values, not element names: prefixes a style group id value may start with.
     */
    public static final String ELEMENTVALUE_STYLEGROUP_IDPREFIX_PS                                  = "PS";
    public static final String ELEMENTVALUE_STYLEGROUP_IDPREFIX_WS                                  = "WS";

    /**
     * Retrieve the background color
     * 
     * @return the background color
     */
    public Color bgColor();
    
    /**
     * Retrieve the background image
     * @return the background image
     */
    public Image bgImage();
    
    /**
     * Retrieve an instance of background image properties
     * @return the instance of background image properties
     */
    public BackgroundImageProperties bgImageProperties();
}
