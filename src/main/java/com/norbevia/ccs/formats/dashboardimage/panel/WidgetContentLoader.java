package com.norbevia.ccs.formats.dashboardimage.panel;

import java.awt.Image;
import java.net.URL;

import org.apache.commons.httpclient.Cookie;

/**
* <code>WidgetContentLoader</code> is a collection of helper methods used when painting the Dashboard and
* the associated widget JComponent's. 
*/
public interface WidgetContentLoader {
    /**
     * Gets the location of the icons.
     * @return String icon location
     */
    public String iconLocation ();
    /** 
    * Retrieve the image based on the given URL
    * @param url
    * @return Image instance or null
    */
    public Image backgroundImage (URL url);
    /** 
    * Retrieve the image from the local disk based on the given location
    * @param location
    * @return Image instance or null
    */
    public Image localImage (String location);
    /** 
     * Using the cookies, retrieve the viewer html content for a given widget
     * @param cookies - the cookie jar of current norbevia session
     * @param url
     * @return String viewer html content
     * @see com.norbevia.ccs.formats.dashboardimage.ldx.WidgetInstance#viewerContentURL()
     */
    public String viewerContentWidgetHtml (Cookie[] cookies, String url);
    /** 
     * Returns the viewer content url to use when no data exists.
     * @param url
     * @return String a 'substituted' url
     * @see WidgetContentLoader#viewerContentWidgetHtml
     */
    public String updatedNoDataModeViewerContentURL (String url);
}
