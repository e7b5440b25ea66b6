/*
 * Paints a widget's static icon over its box, inset one pixel from the top-left. Square icons are
 * fitted to a centred square whose side is the shorter box side, while other icons stretch to fill
 * the whole box. The widget instance supplies both the icon and the box size, and it is also the
 * style group this painter reports.
 */
package com.norbevia.ccs.formats.dashboardimage.impl;

import com.norbevia.ccs.formats.dashboardimage.ldx.BackgroundStyleGroup;
import com.norbevia.ccs.formats.dashboardimage.ldx.WidgetInstance;
import com.norbevia.ccs.formats.dashboardimage.panel.ComponentPaint;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * Used to draw static widget icons for dashboard and widgets.
 */

public class DashboardPanelComponentPaintStaticWidgetIcon implements ComponentPaint
{
  private static final long serialVersionUID = 1L;
  private final WidgetInstance m_widgetInstance;

  public DashboardPanelComponentPaintStaticWidgetIcon(WidgetInstance widgetInstance)
  {
    m_widgetInstance = widgetInstance;
  }
  
  @Override
  public BackgroundStyleGroup backgroundStyleGroup()
  {
    return m_widgetInstance;
  }
  
  @Override
  public void paintComponent(Graphics graphics)
  {
    Image iconImg = m_widgetInstance.staticIcon();
    if (null != iconImg)
    {
      Dimension dimension = m_widgetInstance.boxStyle().getSize();
      int offset = 1;
      int imageWidth = dimension.width - offset;
      int imageHeight = dimension.height - offset;
      Rectangle iconDim = new Rectangle(offset, offset, imageWidth, imageHeight);
      int imgWidth = iconImg.getWidth(null);
      int imgHeight = iconImg.getHeight(null);
      // Example: a 100x60 box gives a 99x59 area, and diff 40 makes it 59x59 at x 20. A 60x100 box
      // gives 59x59 at y 20, and a square box is left unchanged.
      if (imgHeight == imgWidth)
      {
        int diff = iconDim.width - iconDim.height;
        if (diff > 0)
        {
          iconDim.width = iconDim.height;
          iconDim.x = diff / 2;
        }
        else if (dimension.width < dimension.height)
        {
          iconDim.height = iconDim.width;
          iconDim.y = (-1 * diff) / 2;
        }
      }
      
      graphics.drawImage(iconImg, iconDim.x, iconDim.y, iconDim.width, iconDim.height, null, null);
    }    
    
  }
}
