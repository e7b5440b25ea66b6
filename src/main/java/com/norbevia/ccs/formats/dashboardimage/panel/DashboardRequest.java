package com.norbevia.ccs.formats.dashboardimage.panel;

import com.norbevia.ccs.formats.dashboardimage.ldx.Dashboard;

import java.awt.Dimension;

import javax.swing.JPanel;

import org.apache.commons.httpclient.Cookie;
import org.dom4j.Document;

/**
* <code>DashboardRequest</code> helps generate the widget instances for a given Dashboard
* <p>
* The returned object upon request is a JPanel which must still be painted.
* </p>
*/
public interface DashboardRequest {
    /** 
    * Returns an instance of WidgetContentLoader.
    * @return WidgetContentLoader instance
    */
    public WidgetContentLoader contentLoader();
    /** 
    * Returns an instance of DashboardFactory.
    * @return DashboardFactory instance
    */
    public DashboardFactory dashboardFactory();
    /** 
    * Generate the Dashboard and the associated child widgets along with their layouts.
    * @param source - LDX file containing configuration information
    * @param widgetContentLoader - Object helper for pulling additional content for formatting
    * @return Dashboard containing the Dashboard and associated style group information
    */
    public Dashboard dashboard (Document source, WidgetContentLoader widgetContentLoader);
    /** 
    * Using the style information from a Dashboard create the Dashboard JPanel.
    * @param dashboard object containing information across multiple widget instances
    * @param reportURL for the report
    * @param cookies object used to hold the norbevia cookies
    * @param dimension object which describes the width and height of the rendered dashboard
    * @param widgetContentLoader is used to help retrieve various content such as images, viewer xml, etc
    * @return JPanel or subclass which has not yet been painted
    */
    public JPanel jPanel (Dashboard dashboard, String reportURL, Cookie[] cookies, Dimension dimension, WidgetContentLoader widgetContentLoader);
}
