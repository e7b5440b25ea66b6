/*
 * Positions and tiles a style group's background image inside a component of a given size. The
 * constructor reads the image, colour, repeat mode and position once, clips the drawn size to the
 * component and works out the top-left corner. draw then paints the image once, or as a grid of
 * tiles starting at that corner. paintComponent only delegates to draw, and nothing is painted
 * when the style group has no image.
 */
package com.norbevia.ccs.formats.dashboardimage.impl;

import com.norbevia.ccs.formats.dashboardimage.ldx.BackgroundImageProperties;
import com.norbevia.ccs.formats.dashboardimage.ldx.BackgroundStyleGroup;
import com.norbevia.ccs.formats.dashboardimage.panel.ComponentPaint;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * Used to draw background images for dashboard and widgets.
 */

public class DashboardPanelComponentPaintBackgroundImage implements ComponentPaint
{
  /**
   * A position is two space-separated tokens, horizontal first and vertical second; this default
   * is used when no position is given or when splitting yields fewer than two tokens.
   */
  private static final String DEFAULT_POSITION = "center center";
  private static final String POSITION_SPLIT_CHAR = " ";

  private final Image m_img;
  private final Color m_bgColor;
  /**
   * Created only when there is an image: width and height hold the clipped drawing size, x and y
   * the start corner that draw begins from.
   */
  private Rectangle m_rectangle;
  private String m_position;
  private String m_repeat;
  private final Dimension m_componentDimension;
  private final BackgroundStyleGroup m_styleGroup;
  
  public DashboardPanelComponentPaintBackgroundImage(Dimension componentDimension, BackgroundStyleGroup backgroundStyleGroup)
  {
    m_componentDimension = componentDimension;
    m_styleGroup = backgroundStyleGroup;
    m_img = m_styleGroup.bgImage();
    m_bgColor = m_styleGroup.bgColor();

    if (null != m_img)
    {
      m_rectangle = new Rectangle();
      int imageWidth = m_img.getWidth(null);
      int imageHeight = m_img.getHeight(null);
      Dimension m_imageDimension = new Dimension(imageWidth, imageHeight);
      // Example: a 200x100 component and a 50x40 image give a 50x40 rectangle, while a
      // 30-pixel-wide component with the same image gives width 29.
      m_rectangle.width = imageLenFloor(m_componentDimension.width, m_imageDimension.width);
      m_rectangle.height = imageLenFloor(m_componentDimension.height, m_imageDimension.height);
      
      BackgroundImageProperties imgProperties = backgroundStyleGroup.bgImageProperties();
      if (null != imgProperties)
      {
        m_repeat = imgProperties.bgImageRepeat();
        m_position = imgProperties.bgImagePosition();
      }
      
      if (null == m_position)
      {
        m_position = DEFAULT_POSITION;
      }
      
      // A single token such as "left" splits into one element, so the whole position falls back to
      // "center center"; an unrecognised token leaves that coordinate at 0.
      String[] pos = m_position.split(POSITION_SPLIT_CHAR);
      if (pos.length < 2)
      {
        m_position = DEFAULT_POSITION;
        pos = m_position.split(POSITION_SPLIT_CHAR);
      }

      String xPos = pos[0];
      String yPos = pos[1];
      
      // Repeat modes override the position: "repeat" and "repeat-x" start tiles at x 1, and
      // "repeat" and "repeat-y" start them at y 1.
      if ("repeat".equals(m_repeat))
      {
        m_rectangle.x = xValueLeft();
      }
      else if ("repeat-x".equals(m_repeat))
      {
        m_rectangle.x = xValueLeft();        
      }
      else if ("right".equals(xPos))
      {
        m_rectangle.x = xValueRight();
      }
      else if ("left".equals(xPos))
      {
        m_rectangle.x = xValueLeft();
      }
      else if ("center".equals(xPos))
      {
        m_rectangle.x = xValueCenter();
      }
      
      if ("repeat".equals(m_repeat))
      {
        m_rectangle.y = yValueTop();        
      }
      else if ("repeat-y".equals(m_repeat))
      {
        m_rectangle.y = yValueTop();        
      }
      else if ("top".equals(yPos))
      {
        m_rectangle.y = yValueTop();
      }
      else if ("bottom".equals(yPos))
      {
        m_rectangle.y = yValueBottom();
      }
      else if ("center".equals(yPos))
      {
        m_rectangle.y = yValueCenter();
      }
    }
  }

  /**
   * Keeps the drawn length at least one pixel shorter than the component and never longer than the
   * image.
   */
  private int imageLenFloor(int componentSize, int imageSize)
  {
    return Math.min(componentSize - 1, imageSize);
  }
  
  private int yValueTop()
  {
    return 1;
  }
  
  private int yValueBottom()
  {
    // With a 100-high component and a 40-high rectangle this gives 60; when the rectangle fills
    // the height the result is clamped to 0.
    int delta = m_componentDimension.height - m_rectangle.height;
    return (delta > 0) ? delta : 0;
  }
  
  private int yValueCenter()
  {
    // Both halves are integer divisions, so the rounding has no effect: 100/2 - 40/2 = 30, and a
    // result of zero or less becomes 1.
    int delta = Math.round(m_componentDimension.height / 2) - Math.round(m_rectangle.height / 2);
    return (delta > 0) ? delta : 1;
  }

  private int xValueCenter()
  {
    // Example: a 200-wide component and a 50-wide rectangle give 100 - 25 = 75.
    int delta = (int) Math.round(m_componentDimension.getWidth() / 2) - (m_rectangle.width / 2);
    return (delta > 0) ? delta : 1;
  }
  
  private int xValueLeft()
  {
    return 1;
  }
  
  private int xValueRight()
  {
    int delta = m_componentDimension.width - m_rectangle.width;
    return (delta > 0) ? delta : 1;
  }

  public void draw(Graphics graphics)
  {
    if (null != m_img)
    {
      int imgWidth = m_img.getWidth(null);
      int xSteps = 1;
      if ("repeat".equals(m_repeat) || "repeat-x".equals(m_repeat))
      {
        // One extra column or row beyond what fits is drawn so that the tiles cover the component:
        // 200/50 + 1 = 5 columns and 100/40 + 1 = 3 rows. Tiles advance by the full image size,
        // but each is drawn at the clipped rectangle size.
        xSteps = (m_componentDimension.width / imgWidth) + 1;
      }
      
      int imgHeight = m_img.getHeight(null);
      int ySteps = 1;
      
      if ("repeat".equals(m_repeat) || "repeat-y".equals(m_repeat))
      {
        ySteps = (m_componentDimension.height / imgHeight) + 1;
      }
      
      // A copy is moved instead of the stored rectangle, so the start corner survives repeated
      // paints; each column restarts at the original y.
      Rectangle rect = new Rectangle(m_rectangle.x, m_rectangle.y, m_rectangle.width, m_rectangle.height);
      for (int x = 0; x < xSteps; x++)
      {
        for (int y = 0; y < ySteps; y++)
        {
          // Passing the background colour makes AWT fill the transparent pixels of the image with
          // it.
          graphics.drawImage(m_img, rect.x, rect.y, rect.width, rect.height, m_bgColor, null);
          rect.y += imgHeight;
        }
        
        rect.y = m_rectangle.y;
        rect.x += imgWidth;
      }
    }
  }
  
  @Override
  public BackgroundStyleGroup backgroundStyleGroup()
  {
    return m_styleGroup;
  }

  @Override
  public void paintComponent(Graphics graphics)
  {
    draw(graphics);    
  }
}
