/*
 * Acts as the single DashboardRequest implementation shown. One DashboardUtils instance, created
 * with an image path argument, serves as the dashboard factory, the widget factory and the content
 * loader. Every model and panel the builder creates therefore share that same helper.
 */
package com.norbevia.ccs.formats.dashboardimage.impl;

import com.norbevia.ccs.formats.dashboardimage.ldx.Dashboard;
import com.norbevia.ccs.formats.dashboardimage.panel.DashboardFactory;
import com.norbevia.ccs.formats.dashboardimage.panel.DashboardRequest;
import com.norbevia.ccs.formats.dashboardimage.panel.WidgetContentLoader;

import java.awt.Dimension;

import javax.swing.JPanel;

import org.apache.commons.httpclient.Cookie;
import org.dom4j.Document;

public class DashboardPanelBuilder implements DashboardRequest {
    public DashboardUtils m_dashboardUtils = new DashboardUtils ( "/../icd/images/" );

    @Override
    public Dashboard dashboard(Document ldx, WidgetContentLoader widgetContentLoader) {
		return new DashboardLdx ( ldx, widgetContentLoader, m_dashboardUtils );
	}

	/**
	 * The panel consumes the dashboard's widget queue, so each dashboard should feed only one
	 * panel and must be built first.
	 */
	@Override
	public JPanel jPanel(Dashboard dashboard, String version, Cookie[] cookies, Dimension d, WidgetContentLoader widgetContentLoader) {
		return new DashboardPanel ( dashboard, version, cookies, d, widgetContentLoader, m_dashboardUtils );
	}


	@Override
	public DashboardFactory dashboardFactory() {
		return m_dashboardUtils;
	}


	@Override
	public WidgetContentLoader contentLoader() {
		return m_dashboardUtils;
	}
}
