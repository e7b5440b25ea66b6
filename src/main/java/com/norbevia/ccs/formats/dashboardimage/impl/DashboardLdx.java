/*
 * Turns a dom4j dashboard document into the Dashboard model. Only the first page element is used:
 * each widget in its body becomes a WidgetInstance in a priority queue, and the page's own style
 * references become the background style group. Style references are names that are looked up
 * under /document/styleGroup. Each group found is converted through DashboardFactory, loading
 * images through WidgetContentLoader, and merged left to right. The m_widgetDrawOrder counter is
 * shared by every style group parsed, in document order, so "auto" draw orders continue from the
 * last explicit or automatic value.
 */
package com.norbevia.ccs.formats.dashboardimage.impl;

import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.formats.dashboardimage.ldx.BackgroundImageProperties;
import com.norbevia.ccs.formats.dashboardimage.ldx.BackgroundStyleGroup;
import com.norbevia.ccs.formats.dashboardimage.ldx.Dashboard;
import com.norbevia.ccs.formats.dashboardimage.ldx.WidgetInstance;
import com.norbevia.ccs.formats.dashboardimage.ldx.WidgetInstanceStyleGroup;
import com.norbevia.ccs.formats.dashboardimage.panel.DashboardFactory;
import com.norbevia.ccs.formats.dashboardimage.panel.WidgetContentLoader;
import com.norbevia.ccs.service.CCSLogger;
import com.norbevia.ccs.utility.Utilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.Element;

public class DashboardLdx implements Dashboard 
{
	private Document m_ldx;
	/**
	 * With no comparator the queue orders widgets by their natural ordering. It is handed out
	 * live, so whoever polls it empties the model.
	 */
	private PriorityQueue <WidgetInstance> widgetInstances;
	/**
	 * The id text of the first page; it is spliced into the XPath that finds the page's background
	 * styles.
	 */
	private String m_firstPageId;
    private final WidgetContentLoader m_widgetContentLoader;
	private BackgroundStyleGroup m_dashboardBackgroundStyleGroup;
	private Dimension m_dashboardPanelSize;
    private final DashboardFactory m_dashboardFactory;
	/**
	 * Set to an explicit drawOrder or incremented for each automatic one. For example, explicit 5
	 * followed by two "auto" entries gives 5, 6, 7.
	 */
	private int m_widgetDrawOrder=0;
    
	public DashboardLdx ( Document ldx, WidgetContentLoader widgetContentLoader, DashboardFactory dashboardFactory ) 
    {
    	m_ldx = ldx;
        m_widgetContentLoader = widgetContentLoader;
        m_dashboardFactory = dashboardFactory;
		// The document must contain a page element; only the first in document order is rendered.
		Element pageElem = (Element)m_ldx.selectSingleNode("//page");
		m_firstPageId = pageElem.elementText("id");
    	widgetInstances = new PriorityQueue <WidgetInstance> ();
    	List widgets = pageElem.selectNodes("./body/item/widget");
    	
    	/*
    	 * Calculate the panel size to contain all widgets
    	 */
    	m_dashboardPanelSize = new Dimension(800,600);
    	for (Iterator i = widgets.iterator(); i.hasNext();) 
    	{
    		Element widget = (Element)i.next();
    		WidgetInstance wi = widgetInstance(widget);
    		// Widgets without a style group produce no instance
    		if ( null == wi )
    			continue;
    		widgetInstances.add(wi);
    		java.awt.Rectangle wibs = wi.boxStyle();
    		m_dashboardPanelSize.width = Math.max(m_dashboardPanelSize.width, wibs.x+wibs.width);
    		m_dashboardPanelSize.height = Math.max(m_dashboardPanelSize.height, wibs.y+wibs.height);
    	}
		// Add 200 pixels to dimensions
		m_dashboardPanelSize.width += 200;
		m_dashboardPanelSize.height += 200;

		// A null result is allowed; the background getters then fall back to white and no image.
		m_dashboardBackgroundStyleGroup = dashboardBackgroundStyleGroup ( ldx, "/document/pages/page[./id='"+m_firstPageId+"']/style", m_widgetContentLoader );
    }

    /**
     * Each style child holds a style group name. Names with no matching group are skipped, and the
     * groups found are merged in order starting from null. With no group resolved the widget
     * yields no instance.
     */
    private WidgetInstance widgetInstance  ( Element widget ) 
    {
    	Document ldx = widget.getDocument();
    	List styles = widget.elements("style");
    	WidgetInstanceStyleGroup theStyleGroup = null;
    	for (Iterator i = styles.iterator(); i.hasNext();) 
    	{
    		Element styleElem = (Element)i.next();
    		String styleGroupName = styleElem.getText();
    		styleElem = (Element)ldx.selectSingleNode("/document/styleGroup[./name='"+styleGroupName+"']");
    		if ( null == styleElem )
    			continue;
    		WidgetInstanceStyleGroup aGroup = backgroundStyleGroup ( styleElem, m_widgetContentLoader);
    		theStyleGroup = m_dashboardFactory.mergeWidgetInstanceStyleGroups(theStyleGroup, aGroup );
    	}
    	WidgetInstance instance = null;
    	if ( null != theStyleGroup ) 
    	{
			WidgetInstanceStyleGroup styleGroup = theStyleGroup;
			String widgetURL = widgetURL(widget);
			Image widgetIcon = widgetIcon(widget,widgetURL,m_widgetContentLoader);
    		instance = m_dashboardFactory.widgetInstance(widgetURL, widgetIcon, styleGroup );
    	}
    	return instance;
    }

	/**
	 * The widgetURI text is returned only when extension/type is exactly "viewer"; any other type,
	 * or no type, gives null.
	 */
	private String widgetURL(Element widget) 
	{
		String widgetURL = null;
		Element typeElem = (Element)widget.selectSingleNode("extension/type");
		if ( null != typeElem ) 
		{
			String typeStr = typeElem.getText();
			if ( "viewer".equals(typeStr) ) 
			{
				widgetURL = widget.elementText("widgetURI");
			}
		}
		return widgetURL;
	}

	/**
	 * Thumbnail and objectClass come from the extension element and are null when it is absent.
	 * The factory maps them to an icon path, which the loader loads as a local image.
	 */
	private Image widgetIcon(Element widget, String widgetURL, WidgetContentLoader widgetContentLoader) 
	{
		String staticThumbnail = null;
		String widgetType = null;
		Element extensionElem = widget.element("extension");
		if ( null != extensionElem ) 
		{
			staticThumbnail = extensionElem.elementText("thumbnail");
			widgetType = extensionElem.elementText("objectClass");
		}
		return widgetContentLoader.localImage(m_dashboardFactory.staticIcon(staticThumbnail,widgetType));
	}

	/**
	 * Works like widget style merging but uses mergeStyleGroups. The result is null when no
	 * referenced group exists.
	 */
	private BackgroundStyleGroup dashboardBackgroundStyleGroup ( Document ldx, String styleElemPath, WidgetContentLoader widgetContentLoader ) 
	{
		List styles = ldx.selectNodes(styleElemPath);
		BackgroundStyleGroup theStyleGroup = null;
		for (Iterator i = styles.iterator(); i.hasNext();) 
		{
			Element styleElem = (Element)i.next();
			String styleGroupName = styleElem.getText();
			styleElem = (Element) ldx.selectSingleNode("/document/styleGroup[./name='"+styleGroupName+"']");
			if ( null == styleElem )
				continue;
			WidgetInstanceStyleGroup aGroup = backgroundStyleGroup ( styleElem, widgetContentLoader );
			theStyleGroup = m_dashboardFactory.mergeStyleGroups(theStyleGroup, aGroup);
		}
		return theStyleGroup;
	}

	/**
	 * Builds one group from a styleGroup element: background colour, optional box rectangle, draw
	 * order and optional background image. Page styles go through here too, so a page group with a
	 * box extension also advances the draw order counter.
	 */
	private WidgetInstanceStyleGroup backgroundStyleGroup ( Element stylegroupElem, WidgetContentLoader widgetContentLoader ) 
	{
		Color bgColor = bgColor(stylegroupElem);
		Element boxStyle = stylegroupElem.element("boxStyle");
		java.awt.Rectangle boxStyleObj = null;
		if ( null != boxStyle ) 
		{
			Element extension = boxStyle.element("extension");
			if ( null != extension ) 
			{
				Integer boxHeight = childElemValInt(boxStyle,"height");
				Integer boxWidth = childElemValInt(boxStyle,"width");
				Integer boxX = childElemValInt(extension,"x");
				Integer boxY = childElemValInt(extension,"y");
				String drawOrder = extension.elementText("drawOrder");
				// Blank or "auto" means automatic. Any other value must be an integer, since
				// parseInt throws on text like "2.5" and nothing here catches it.
				boolean bExplicit = !Utilities.isNullOrBlank(drawOrder) && ! "auto".equals(drawOrder.trim());
				if ( bExplicit )  
					m_widgetDrawOrder = Integer.parseInt(drawOrder.trim());
				else
					m_widgetDrawOrder++;
				// The box rectangle needs all four values; if height, width, x or y is missing or
				// unparsable, childElemValInt returns null and intValue throws.
				boxStyleObj = new java.awt.Rectangle(boxX.intValue(), boxY.intValue(), boxWidth.intValue(), boxHeight.intValue());
			}
		}
		BackgroundImageProperties bgImgProps = null;
		String bgImageURLSpec = stylegroupElem.elementText("bgImageURL");
		URL bgImageURLObj = null;
		// A malformed URL is logged as a warning with status 404 and leaves the URL null. The
		// loader is still asked for an image with that null.
		if (!Utilities.isNullOrEmpty(bgImageURLSpec)) {
			try {
				bgImageURLObj = new URL(bgImageURLSpec);
			} catch (MalformedURLException e) {
				String msgKey = e.getMessage();
				CCSGeneralException exec = new CCSGeneralException(msgKey, new String[]{bgImageURLSpec}, HttpServletResponse.SC_NOT_FOUND);
				String message = exec.getMessage();
				String logName = exec.getSourceTrace();
				CCSLogger.getInstance().logRuntimeWarning("CMS Thumbnail Service background image URL error: " + message,
						null, null, null, logName);
			}
		}
		Image image = widgetContentLoader.backgroundImage(bgImageURLObj);
		// Repeat and position are read only when the loader actually returned an image.
		if ( null != image ) 
		{
			Element bgImageProperties = stylegroupElem.element("bgImageProperties");
			if ( null != bgImageProperties ) 
			{
				String bgImageRepeat = bgImageProperties.elementText("repeat");
				String bgImagePosition = bgImageProperties.elementText("position");
				bgImgProps = m_dashboardFactory.bgImageProperties(bgImagePosition, bgImageRepeat);
			}
		}
		BackgroundStyleGroup backgroundStyleGroup = m_dashboardFactory.backgroundStyleGroup( bgColor, image, bgImgProps );
		WidgetInstanceStyleGroup widgetInstanceStyleGroup = m_dashboardFactory.widgetInstanceStyleGroup(boxStyleObj, m_widgetDrawOrder, backgroundStyleGroup);
		return widgetInstanceStyleGroup;
	}

	/**
	 * Reads the val child of the named element, parses it as a float and truncates toward zero, so
	 * "12.9" becomes 12 and "-3.7" becomes -3. A number format error is logged as a warning and
	 * gives null.
	 */
	private Integer childElemValInt(Element element, String elemPath) 
	{
		Integer i = null;
		Element boxHeightElem = null;
		if ( null != element )
		{ 
			boxHeightElem = (Element) element.selectSingleNode(elemPath);
			if ( null != boxHeightElem ) 
			{
				String boxHeightStr = boxHeightElem.elementText("val");
				try 
				{
					i = new Integer ( (int) ((Float.valueOf(Float.parseFloat(boxHeightStr))).floatValue() ));
				} 
				catch (NumberFormatException e) 
				{
					String msgKey = e.getMessage();
					CCSGeneralException exec = new CCSGeneralException(msgKey, new String[]{boxHeightStr}, HttpServletResponse.SC_BAD_REQUEST);
					String message = exec.getMessage();
					String logName = exec.getSourceTrace();
					CCSLogger.getInstance().logRuntimeWarning("CMS Thumbnail Service numeric value error: " + message,
							null, null, null, logName);
				}
			}
		}
		return i;
	}

	/**
	 * Defaults to white without a bgColor element. Red, Green and Blue must be integer text in
	 * 0–255, or the Integer or Color constructor throws.
	 */
	private Color bgColor(Element styleGroup) 
	{
		Color bgColor = Color.white;
		Element bgColorElem = null;
		if ( null != styleGroup  )
		{
			bgColorElem = styleGroup.element("bgColor");
			if ( null != bgColorElem ) 
			{
				Integer r = new Integer(bgColorElem.elementText("Red"));
				Integer g = new Integer(bgColorElem.elementText("Green"));
				Integer b = new Integer(bgColorElem.elementText("Blue"));
				bgColor = new Color(r.intValue(), g.intValue(), b.intValue());
			}
		}
		return bgColor;
	}
	
	/**
	 * White when the page resolved no background style group.
	 */
	@Override
	public Color bgColor() 
	{
		Color bgColor = Color.white;
		if ( null != m_dashboardBackgroundStyleGroup ) 
			bgColor = m_dashboardBackgroundStyleGroup.bgColor();
		return bgColor;
	}

	@Override
	public BackgroundImageProperties bgImageProperties() 
	{
		BackgroundImageProperties bgImageProperties = null;
		if ( null != m_dashboardBackgroundStyleGroup ) 
			bgImageProperties = m_dashboardBackgroundStyleGroup.bgImageProperties();
		return bgImageProperties;
	}

	@Override
	public Image bgImage() 
	{
		Image image = null;
		if ( null != m_dashboardBackgroundStyleGroup )
			image = m_dashboardBackgroundStyleGroup.bgImage();
		return image;
	}

	@Override
	public PriorityQueue<WidgetInstance> widgetInstances() 
	{
		return widgetInstances;
	}
}
