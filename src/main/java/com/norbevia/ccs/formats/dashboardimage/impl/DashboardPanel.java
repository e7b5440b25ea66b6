/*
 * A Swing panel that places widget components without a layout manager. It drains the dashboard's
 * widget queue in priority order and makes a static or viewer widget for each instance. It then
 * waits on a MediaTracker, which is passed to the viewer widgets, and fixes its own size. The
 * dashboard background colour fills the panel, and a strategy object paints the background image
 * on each repaint.
 */
package com.norbevia.ccs.formats.dashboardimage.impl;

import com.norbevia.ccs.formats.dashboardimage.ldx.Dashboard;
import com.norbevia.ccs.formats.dashboardimage.ldx.WidgetInstance;
import com.norbevia.ccs.formats.dashboardimage.panel.WidgetContentLoader;
import com.norbevia.ccs.formats.dashboardimage.panel.WidgetFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.util.PriorityQueue;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.commons.httpclient.Cookie;

public class DashboardPanel extends JPanel 
{
	private static final long serialVersionUID = 1L;
	private final PriorityQueue<WidgetInstance> m_widgetQueue;
	private final MediaTracker m_mediaTracker;
	private Dimension m_preferredSize;
	private Color m_bgColor;
    private final Dashboard m_dashboard;

    public DashboardPanel(final Dashboard dashboard, String version, Cookie[] cookies, Dimension size, WidgetContentLoader widgetContentLoader, WidgetFactory widgetFactory) 
	{
		m_dashboard = dashboard;
		m_widgetQueue = m_dashboard.widgetInstances();
		m_bgColor = m_dashboard.bgColor();
		m_mediaTracker = new MediaTracker(this);
		// A square request starts from 1024x1024 and ends square; any other request starts from
		// 800x600 and gets a 200-pixel margin. For example, a 300x300 request with widgets
		// reaching 1200x900 gives 1200x1200.
		boolean bSquare = size.height == size.width;
		m_preferredSize = bSquare ? new Dimension ( 1024, 1024 ) : new Dimension ( 800, 600 );
		// Polling empties the dashboard's queue, so a second panel built from the same dashboard
		// would get no widgets. With no layout, Swing paints children in reverse index order, so
		// earlier-polled widgets are drawn on top.
		while(m_widgetQueue.peek() != null) 
		{
			WidgetInstance instance = m_widgetQueue.poll();
			JComponent widgetJ = null;
			String dashboardURL = instance.viewerContentURL();
			// A widget is static when version is "STATIC" or the instance has no viewer content
			// URL.
			boolean staticWidget = "STATIC".equals(version) ||  null == dashboardURL;
			if ( staticWidget ) 
				widgetJ = widgetFactory.staticWidget(instance);
			else 
    			widgetJ = widgetFactory.viewerHTMLWidget(instance, widgetContentLoader, cookies, m_mediaTracker);
    		add(widgetJ);
    		java.awt.Rectangle wibs = instance.boxStyle();
    		m_preferredSize.width = Math.max(m_preferredSize.width, wibs.x+wibs.width);
    		m_preferredSize.height = Math.max(m_preferredSize.height, wibs.y+wibs.height);
        }
		try 
		{
			// Blocks until every tracked image finishes. An interrupt is printed and ignored, and
			// the panel is built with whatever has loaded.
			m_mediaTracker.waitForAll();
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
		// Add 200 pixels to dimensions if they are not built from a square size spec
		if ( !bSquare )
		{
			m_preferredSize.width += 200;
			m_preferredSize.height += 200;
		}
		else		// Square spec, so make a square image
		{
			if ( m_preferredSize.width < m_preferredSize.height )
				m_preferredSize.width = m_preferredSize.height;
			else
				m_preferredSize.height = m_preferredSize.width;
		}
		// With a null layout the panel never repositions children; each widget keeps the bounds
		// its factory gave it.
		setLayout(null);
		setSize(m_preferredSize); // force preferred size in component
		setPreferredSize(m_preferredSize);
		setOpaque(true);
		setBackground(m_bgColor);
	}
	

	@Override
	protected void paintComponent(Graphics g) 
	{
	   super.paintComponent(g);
	   // Runs after the background colour fill, so the background image is drawn over it. The
	   // strategy is recreated on each paint from the current preferred size.
	   DashboardPanelComponentPaintBackgroundImage strat = new DashboardPanelComponentPaintBackgroundImage(getPreferredSize(), m_dashboard);
	   strat.paintComponent(g);
	}
}
