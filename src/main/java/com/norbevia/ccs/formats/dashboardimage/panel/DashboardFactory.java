package com.norbevia.ccs.formats.dashboardimage.panel;

import com.norbevia.ccs.formats.dashboardimage.ldx.BackgroundImageProperties;
import com.norbevia.ccs.formats.dashboardimage.ldx.BackgroundStyleGroup;
import com.norbevia.ccs.formats.dashboardimage.ldx.WidgetInstance;
import com.norbevia.ccs.formats.dashboardimage.ldx.WidgetInstanceStyleGroup;

import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;

/**
* <code>DashboardFactory</code> helps generate LDX based properties for both one Dashboard instance
* along with one or many widget instances
*/
public interface DashboardFactory {
    /**
    * Generates an instance of WidgetInstance object
    * @param viewerContentURL
    * @param staticIcon
    * @param widgetInstanceStyleGroup
    * @return WidgetInstance instance
    */
    public WidgetInstance widgetInstance (
        String viewerContentURL,
        Image staticIcon,
        WidgetInstanceStyleGroup widgetInstanceStyleGroup
    );

    /**
    * Generates an instance of WidgetInstanceStyleGroup object
    * @param boxStyle
    * @param drawOrder
    * @param styleGroup
    * @return WidgetInstanceStyleGroup instance
    */
    public WidgetInstanceStyleGroup widgetInstanceStyleGroup (
        Rectangle boxStyle, 
        Integer drawOrder,
        BackgroundStyleGroup styleGroup
    );

    /**
    * Generates an instance of BackgroundStyleGroup object
    * @param bgColor
    * @param bgImage
    * @param bgImageProperties
    * @return BackgroundStyleGroup instance
    */
    public BackgroundStyleGroup backgroundStyleGroup (
        Color bgColor, 
        Image bgImage, 
        BackgroundImageProperties bgImageProperties
    );
    
    /**
    * Generates an instance of BackgroundImageProperties object
    * @param position
    * @param repeat
    * @return BackgroundImageProperties instance
    */
    public BackgroundImageProperties bgImageProperties (
        String position, 
        String repeat
    );

    /**
    * Merges the background properties of two WidgetInstanceStyleGroup instances
    * @param groupA - to be used as the base
    * @param groupB - to override the 'base' properties
    * @return WidgetInstanceStyleGroup result of the merge
    */
    public WidgetInstanceStyleGroup mergeWidgetInstanceStyleGroups (
        WidgetInstanceStyleGroup groupA, 
        WidgetInstanceStyleGroup groupB
    );

    /**
    * Merges the background properties of two BackgroundStyleGroup instances
    * @param groupA - to be used as the base
    * @param groupB - to override the 'base' properties
    * @return BackgroundStyleGroup result of the merge
    */
    public BackgroundStyleGroup mergeStyleGroups (
        BackgroundStyleGroup groupA, 
        BackgroundStyleGroup groupB
    );

    /**
     * Generates the static icon url for the given object class and object type name.
     * @param objectClass
     * @param objectTypeName
     * @return String static icon
     */
    public String staticIcon (String objectClass, String objectTypeName);
}
