package com.norbevia.ccs.formats.dashboardimage.panel;

import com.norbevia.ccs.formats.dashboardimage.ldx.WidgetInstance;

import java.awt.MediaTracker;

import javax.swing.JEditorPane;
import javax.swing.JLabel;

import org.apache.commons.httpclient.Cookie;

/**
* <code>WidgetFactory</code> is a collection of methods used to create widget JComponent's 
* that allow painting to the Java Graphics 2D library.
*/
public interface WidgetFactory {
    /** 
    * Using the image associated with the widget, returns a JLabel to paint the widget off-screen. 
    * @param widgetInstance - instance of the widget to associate image data with
    * @return JLabel to be rendered
    */
    public JLabel staticWidget (WidgetInstance widgetInstance);
    /** 
    * Using the source of the widget content, create the JEditorPane for the widget. 
    * @param widgetInstance - instance of the widget to associate image data with
    * @param contentLoader - helper object which can be used to pull remote data.
    * @param cookies - the norbevia cookie jar
    * @param mediaTracker - used to determine if all the asynchronous content has been loaded
    * @return JEditorPane to be rendered
    */
    public JEditorPane viewerHTMLWidget (
        WidgetInstance widgetInstance, 
        WidgetContentLoader contentLoader, 
        Cookie[] cookies,
        MediaTracker mediaTracker
    );
}
