/*
 * Builds the dashboard's drawing model and its Swing components. Images are loaded from URLs or
 * from the configured icon directory through ConfigMgr. Widget and background style groups are
 * anonymous views over the values passed in, and merged groups resolve each property on every call
 * with the secondary group winning. Static widgets become JLabels painted with a background image
 * and an icon. Content widgets become JEditorPanes whose HTML is fetched after the viewer URL has
 * been rewritten to "no data" mode.
 */
package com.norbevia.ccs.formats.dashboardimage.impl;

import com.norbevia.ccs.content.HTTPRequest;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.formats.dashboardimage.ldx.BackgroundImageProperties;
import com.norbevia.ccs.formats.dashboardimage.ldx.BackgroundStyleGroup;
import com.norbevia.ccs.formats.dashboardimage.ldx.WidgetInstance;
import com.norbevia.ccs.formats.dashboardimage.ldx.WidgetInstanceStyleGroup;
import com.norbevia.ccs.formats.dashboardimage.panel.DashboardFactory;
import com.norbevia.ccs.formats.dashboardimage.panel.WidgetContentLoader;
import com.norbevia.ccs.formats.dashboardimage.panel.WidgetFactory;
import com.norbevia.ccs.formats.image.CCSEditorKit;
import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.ccs.utility.Utilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;

import org.apache.commons.httpclient.Cookie;

public class DashboardUtils implements DashboardFactory, WidgetFactory, WidgetContentLoader
{
  /**
   * Prefix for icon paths; relative names are appended to it directly with no separator inserted,
   * so any separator must already be part of this value.
   */
  private final String m_iconFileLocation;

  public DashboardUtils(String iconFileLocation)
  {
    m_iconFileLocation = iconFileLocation;
  }

  @Override
  public Image backgroundImage(URL url)
  {
    Image backgroundImgResult = null;
    if (null != url)
    {
      ImageIcon imgIcon = new ImageIcon(url);
      if (java.awt.MediaTracker.COMPLETE == imgIcon.getImageLoadStatus())
      {
        backgroundImgResult = imgIcon.getImage();
      }
    }
    return backgroundImgResult;
  }  
  
  @Override
  public Image localImage(final String relativePath)
  {
    Image image = null;
    
    // Paths that would leave the icon directory are rejected before any file is opened, and the
    // result is then null.
    if (null != relativePath && isWithinIconLocation(relativePath))
    {
      String completeRelativePath = iconLocation() + relativePath;
      InputStream is = ConfigMgr.getInstance().getFileStream(completeRelativePath);
      
      if (null != is)
      {
        // The stream is copied into memory in 4 KB chunks; the loop ends at end of stream or at
        // the first IOException, and whatever was read so far is decoded anyway.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedInputStream in1 = new BufferedInputStream(is);
        BufferedOutputStream in2 = new BufferedOutputStream(baos);
        
        boolean done = false;
        boolean error = false;
        while (!done && !error)
        {
          try
          {
            int size = 4 * 1024;
            byte[] tempBuffer = new byte[size];
            int readBytes = in1.read(tempBuffer, 0, size);

            if (-1 != readBytes)
            {
              in2.write(tempBuffer, 0, readBytes);
              // Flushing after every write keeps the byte array complete, since the buffered
              // output stream is never closed.
              in2.flush();
            }
            else
            {
              done = true;
            }            
          }
          catch (IOException e)
          {
            error = true;
          }
        }

        try
        {
          in1.close();
        }
        catch (IOException e)
        {
          // The bytes already read are still decoded.
        }

        byte[] bytesRead = baos.toByteArray();
        ImageIcon imgIcon = new ImageIcon(bytesRead);
        // Undecodable or truncated bytes leave the status short of COMPLETE, so the method returns
        // null instead of a broken image.
        if (java.awt.MediaTracker.COMPLETE == imgIcon.getImageLoadStatus())
        {
          image = imgIcon.getImage();
        }
      }
    }
    
    return image;
  }
  
  @Override
  public String staticIcon(String pracURL, String widgType)
  {
    String staticIconStr = null;
    if (!Utilities.isNullOrEmpty(pracURL))
    {
      String iconStr = "deficon=";
      int iconPos = pracURL.lastIndexOf(iconStr);
      // A marker at index 0 is ignored, since the check is strictly greater than 0.
      if (iconPos > 0)
      {
        // start points at the "=" of "deficon=", so the substring below begins one past it.
        // Example: "a?deficon=chart.gif" has the marker at 2, start 9 and stop 15, giving "chart".
        int start = iconPos + iconStr.length() - 1;
        if (start >= 0 && start < pracURL.length())
        {
          int stop = pracURL.indexOf(".gif", start);
          if (stop > start)
          {
            staticIconStr = pracURL.substring(start + 1, stop);
          }
        }
      }

      if (null == staticIconStr)
      {
        int gifPos = pracURL.indexOf(".gif");
        if (gifPos > 0)
        {
          // Takes the text between the last '/' before the first ".gif" and that ".gif":
          // ".../images/chart.gif" gives "chart".
          int slashPos = pracURL.lastIndexOf('/', gifPos);
          int iconStart = slashPos + 1;
          
          // the .gif extension must fit within the URL
          if (-1 < gifPos && gifPos < pracURL.length() - 3)
          {
            staticIconStr = pracURL.substring(iconStart, gifPos);
          }
        }
      }
    }
          
    // A name derived from the URL must also stay inside the icon directory, or it is discarded and
    // the type-based defaults apply.
    if (null != staticIconStr && !isWithinIconLocation(staticIconStr + ".gif"))
    {
      staticIconStr = null;
    }

    if (null != staticIconStr)
    {
      String fileName = iconLocation() + staticIconStr + ".gif";
      // The stream is opened only to test that the file exists, and is closed at once.
      InputStream localIcon = ConfigMgr.getInstance().getFileStream(fileName);
      if (null == localIcon)
      {
        staticIconStr = null;
      }
      else
      {
        try
        {
          localIcon.close();
        }
        catch (IOException e)
        {
          // The file exists; a failed close does not change the result.
        }
      }
    }

    if (null == staticIconStr && !Utilities.isNullOrEmpty(widgType))
    {
      // Widget types map to built-in icon names; an unlisted or empty type leaves the name null
      // and falls through to the unknown icon.
      if ("report".equals(widgType))
      {
        staticIconStr = "icon_rs_report_64";
      }
      else if ("query".equals(widgType))
      {
        staticIconStr = "icon_qs_query_64";
      }
      else if ("analysis".equals(widgType))
      {
        staticIconStr = "icon_ps_analysis_64";
      }
      else if ("powerPlay8Report".equals(widgType))
      {
        staticIconStr = "icon_pp8_report_64";
      }
      else if ("powerPlay8ReportView".equals(widgType))
      {
        staticIconStr = "icon_pp8_report_ref_64";
      }
      else if ("powerPlayReport".equals(widgType))
      {
        staticIconStr = "icon_pp_report_64";
      }
      else if ("reportView".equals(widgType))
      {
        staticIconStr = "icon_rs_report_ref_64";
      }
      else if ("reportpart".equals(widgType))
      {
        staticIconStr = "icon_report_part_64";
      }
    }    
    
    if (null == staticIconStr)
    {
      staticIconStr = "icon_unknown_64";
    } 
    
    return staticIconStr + ".gif";
  }
  
  @Override
  public WidgetInstance widgetInstance(final String viewerContentURL, final Image staticIcon, final WidgetInstanceStyleGroup widgetInstanceStyleGroup)
  {
    // Every accessor reads through the style group on each call, so later changes to the group
    // show up here. With no group, the colour is white, the draw order 0 and the other values
    // null.
    return new WidgetInstance() {

      @Override
      public int compareTo(WidgetInstance o)
      {
        // Orders widgets by ascending draw order, using subtraction of the two values.
        return this.drawOrder().intValue() - o.drawOrder().intValue();
      }

      @Override
      public BackgroundImageProperties bgImageProperties()
      {
        BackgroundImageProperties bgImageProps = null;
        if (null != widgetInstanceStyleGroup)
        {
          bgImageProps = widgetInstanceStyleGroup.bgImageProperties();
        }
        return bgImageProps;
      }

      @Override
      public Image bgImage()
      {
        Image bgImage = null;
        if (null != widgetInstanceStyleGroup)
        {
          bgImage = widgetInstanceStyleGroup.bgImage();
        }
        return bgImage;
      }

      @Override
      public Color bgColor()
      {
        Color bgColor = Color.white;
        if (null != widgetInstanceStyleGroup)
        {
          bgColor = widgetInstanceStyleGroup.bgColor();
        }
        return bgColor;
      }

      @Override
      public Rectangle boxStyle()
      {
        Rectangle boxStyleResult = null;
        if (null != widgetInstanceStyleGroup)
        {
          boxStyleResult = widgetInstanceStyleGroup.boxStyle();
        }
        return boxStyleResult;
      }

      @Override
      public Integer drawOrder()
      {
        Integer drawOrderResult = 0;
        if (null != widgetInstanceStyleGroup)
        {
          drawOrderResult = widgetInstanceStyleGroup.drawOrder();
        }
        return drawOrderResult;
      }

      @Override
      public String viewerContentURL()
      {
        return viewerContentURL;
      }

      @Override
      public Image staticIcon()
      {
        return staticIcon;
      }
      
    };
  }

  @Override
  public JLabel staticWidget(final WidgetInstance widgetInstance)
  {
    // The box style must not be null here, because its size is read before any null check is made.
    Rectangle boxStyle = widgetInstance.boxStyle();
    Dimension dimension = boxStyle.getSize();
    
    final DashboardPanelComponentPaintBackgroundImage imageDrawer = new DashboardPanelComponentPaintBackgroundImage(dimension, widgetInstance);
    final DashboardPanelComponentPaintStaticWidgetIcon thumbnailPaint = new DashboardPanelComponentPaintStaticWidgetIcon(widgetInstance);
    
    JLabel lbl_widget = new JLabel()
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void paintComponent(Graphics graphics)
      {
        super.paintComponent(graphics);
        imageDrawer.paintComponent(graphics);
        thumbnailPaint.paintComponent(graphics);
      }
    };
    
    widgetInstanceComponentInit(lbl_widget, widgetInstance, boxStyle);
    return lbl_widget;
  }

  @Override
  public String viewerContentWidgetHtml(Cookie[] cookies, String noDataModeViewerContentHTMLURL)
  {
    String contentWidgetHtml = null;
    if (! Utilities.isNullOrEmpty(noDataModeViewerContentHTMLURL) )
    {
      // The parameters are joined with "&", so the URL is expected to carry a query string
      // already. A failed request leaves the result null.
      String viewerContentWidgetURL = noDataModeViewerContentHTMLURL + "&fmt=HTML&async=off&version=NO_DATA";
      try
      {
        HTTPRequest xdqvRequest = new HTTPRequest(cookies);
        contentWidgetHtml = xdqvRequest.retrieveContent(viewerContentWidgetURL);
      }
      catch (CCSGeneralException e)
      {
        // The content stays null when it can not be retrieved.
      }
    }
    return contentWidgetHtml;
  }

  @Override
  public JEditorPane viewerHTMLWidget(final WidgetInstance widgetInstance, WidgetContentLoader widgetContentLoader, Cookie[] cookies, final MediaTracker mediaTracker)
  {
    Rectangle boxStyle = widgetInstance.boxStyle();
    Dimension dimension = boxStyle.getSize();
    
    final DashboardPanelComponentPaintBackgroundImage imageDrawer = new DashboardPanelComponentPaintBackgroundImage(dimension, widgetInstance);

    // The HTML is fetched through the given loader while the component is built, not when it is
    // painted.
    String noDataModeViewerContentHTMLURL = widgetContentLoader.updatedNoDataModeViewerContentURL(widgetInstance.viewerContentURL());
    String contentWidgetHtml = widgetContentLoader.viewerContentWidgetHtml(cookies, noDataModeViewerContentHTMLURL);


    JEditorPane jep_widget = new JEditorPane()
    {
      private static final long serialVersionUID = 1L; 

      @Override
      public void paintComponent(java.awt.Graphics graphics)
      {
        super.paintComponent(graphics);
        imageDrawer.paintComponent(graphics);
      }
    };

    widgetInstanceComponentInit(jep_widget, widgetInstance, boxStyle);
    
    jep_widget.setContentType("text/html");
    // The editor kit gets the media tracker and cookies, which it uses when loading the HTML;
    // setText failures are swallowed, so the pane may end up empty.
    jep_widget.setEditorKit(new CCSEditorKit(mediaTracker, cookies));
    try
    {
      jep_widget.setText(contentWidgetHtml);
    }
    catch (Exception e)
    {
      // Ignored; the pane is returned regardless.
    }
    
    return jep_widget;
  }    
  
  private void widgetInstanceComponentInit(JComponent jcomp_widget, BackgroundStyleGroup backgroundStyleGroup, Rectangle boxStyle)
  {
    // A null layout with explicit location, size and preferred size lets a parent that also uses a
    // null layout place the widget at its box coordinates. Opacity makes the background colour
    // fill the component.
    jcomp_widget.setLayout(null);
    jcomp_widget.setOpaque(true);
    jcomp_widget.setBackground(backgroundStyleGroup.bgColor());
    
    if (null != boxStyle)
    {
      jcomp_widget.setLocation(boxStyle.x, boxStyle.y);
      Dimension dim = new Dimension(boxStyle.width, boxStyle.height);
      jcomp_widget.setSize(dim);
      jcomp_widget.setPreferredSize(dim);      
    }
  }

  @Override
  public String iconLocation()
  {
    return m_iconFileLocation;
  }

  /**
   * Backslashes are turned into slashes, then the path is normalized so that inner ".." segments
   * collapse. Example: "sub/../x.gif" becomes "x.gif" and passes, while "a/../../x.gif" becomes
   * "../x.gif" and fails. Absolute or rooted paths, and unparsable ones, also fail.
   */
  private static boolean isWithinIconLocation(String relativePath)
  {
    try
    {
      Path path = Paths.get(relativePath.replace('\\', '/')).normalize();
      return !path.isAbsolute() && null == path.getRoot() && !path.startsWith("..");
    }
    catch (InvalidPathException e)
    {
      return false;
    }
  }
  
  @Override
  public WidgetInstanceStyleGroup widgetInstanceStyleGroup(final Rectangle boxStyle, final Integer drawOrder, final BackgroundStyleGroup backgroundStyleGroup)
  {
    // Box and draw order are fixed values, while background values pass through to the given group
    // on each call, or are null when there is none.
    return new WidgetInstanceStyleGroup() {

      @Override
      public BackgroundImageProperties bgImageProperties()
      {
        BackgroundImageProperties bgImageProps = null;
        if (null != backgroundStyleGroup)
        {
          bgImageProps = backgroundStyleGroup.bgImageProperties();
        }
        return bgImageProps;
      }

      @Override
      public Image bgImage()
      {
        Image bgImage = null;
        if (null != backgroundStyleGroup)
        {
          bgImage = backgroundStyleGroup.bgImage();
        }
        return bgImage;
      }

      @Override
      public Color bgColor()
      {
        Color bgColor = null;
        if (null != backgroundStyleGroup)
        {
          bgColor = backgroundStyleGroup.bgColor();
        }
        return bgColor;
      }

      @Override
      public Rectangle boxStyle()
      {
        return boxStyle;
      }

      @Override
      public Integer drawOrder()
      {
        return drawOrder;
      }
      
    };
  }

  @Override
  public WidgetInstanceStyleGroup mergeWidgetInstanceStyleGroups(WidgetInstanceStyleGroup primary, final WidgetInstanceStyleGroup secondary)
  {
    // With no primary group the secondary is returned unchanged; otherwise secondary must be
    // non-null, because each accessor reads it first.
    WidgetInstanceStyleGroup secondaryResult = secondary;
    if (null != primary)
    {
      // Background properties are merged with the same secondary-first rule, and the merged group
      // is shared by the accessors below.
      final BackgroundStyleGroup bgStyleGroupResult = mergeStyleGroups(primary, secondary);      

      secondaryResult = new WidgetInstanceStyleGroup() {

        @Override
        public Rectangle boxStyle()
        {
          Rectangle boxStyleResult = secondary.boxStyle();
          if (null == boxStyleResult)
          {
            boxStyleResult = primary.boxStyle();
          }
          return boxStyleResult;
        }

        @Override
        public Integer drawOrder()
        {
          Integer drawOrderResult = secondary.drawOrder();
          if (null == drawOrderResult)
          {
            drawOrderResult = primary.drawOrder();
          }
          return drawOrderResult;
        }
        
        @Override
        public Image bgImage()
        {
          return bgStyleGroupResult.bgImage();
        }

        @Override
        public BackgroundImageProperties bgImageProperties()
        {
          return bgStyleGroupResult.bgImageProperties();
        }

        @Override
        public Color bgColor()
        {
          return bgStyleGroupResult.bgColor();
        }  
      };
    }
    return secondaryResult;
  }  

  /**
   * Helper for merging two BackgroundStyleGroup objects primary property values 
   * will take defined property values from secondary but will fall back to primary
   * for unspecified properties.
   */  
  @Override
  public BackgroundStyleGroup mergeStyleGroups(BackgroundStyleGroup primary, final BackgroundStyleGroup secondary)
  {
    BackgroundStyleGroup bgStyleGroupResult = secondary;
    // A null primary returns the secondary object itself, which may itself be null.
    if (null != primary)
    {
    
      bgStyleGroupResult = new BackgroundStyleGroup() {

        @Override
        public Image bgImage()
        {
          Image result = secondary.bgImage();
          if (null == result)
          {
            result = primary.bgImage();
          }
          return result;
        }

        @Override
        public BackgroundImageProperties bgImageProperties()
        {
          BackgroundImageProperties result = secondary.bgImageProperties();
          if (null == result)
          {
            result = primary.bgImageProperties();
          }
          return result;
        }

        @Override
        public Color bgColor()
        {
          Color result = secondary.bgColor();
          if (null == result)
          {
            result = primary.bgColor();
          }
          return result;
        }  
      };
    
    }
    return bgStyleGroupResult;
  }

  @Override
  public BackgroundStyleGroup backgroundStyleGroup(final Color bgColor, final Image bgImage, final BackgroundImageProperties bgImageProperties)
  {
    // Plain holder; values are returned exactly as given, including nulls.
    return new BackgroundStyleGroup() {

      @Override
      public BackgroundImageProperties bgImageProperties()
      {
        return bgImageProperties;
      }

      @Override
      public Image bgImage()
      {
        return bgImage;
      }

      @Override
      public Color bgColor()
      {
        return bgColor;
      }
      
    };
  }

  @Override
  public BackgroundImageProperties bgImageProperties(final String position, final String repeat)
  {
    // Plain holder for the position and repeat strings that the background painter parses.
    return new BackgroundImageProperties() {

      @Override
      public String bgImageRepeat()
      {
        return repeat;
      }

      @Override
      public String bgImagePosition()
      {
        return position;
      }
      
    };
  }

  @Override
  /**
   * Helper for updating given viewerContentURL to run in "no data" mode.
   */  
  public String updatedNoDataModeViewerContentURL(String viewerContentURL)
  {
    String modifiedViewerContentURL = null;
    if (null != viewerContentURL)
    {
      final String PRAC_SERVICE = "/rds/pagedReportData/";
      String versionString = "version=";
      int initPos = viewerContentURL.indexOf(PRAC_SERVICE);

      if (initPos < 0)
      {
        // If not Reporting, leave the URL unchanged.
        modifiedViewerContentURL = viewerContentURL;
      }
      else
      {
        // The search for "version=" starts at the service path, so an earlier occurrence in the
        // URL is not touched.
        int versionStart = viewerContentURL.indexOf(versionString, initPos);
        if (versionStart < 0)
        {
          // If no version exists add no data mode version
          modifiedViewerContentURL = viewerContentURL + "&" + versionString + "NO_DATA";
        }
        else
        {
          // Replaces the existing version value: "/rds/pagedReportData/r?id=5&version=abc&x=1"
          // becomes "/rds/pagedReportData/r?id=5&version=NO_DATA&x=1". When no "&" follows, the
          // rest of the URL is dropped after the new value.
          String prefix = viewerContentURL.substring(0, versionStart);
          modifiedViewerContentURL = prefix + versionString + "NO_DATA";
          int dataPosEnd = viewerContentURL.indexOf("&", versionStart);
          if (0 < dataPosEnd)
          {
            String dataSuffix = viewerContentURL.substring(dataPosEnd);
            modifiedViewerContentURL = modifiedViewerContentURL + dataSuffix;
          }                
        }
      }
    }
    
    return modifiedViewerContentURL;
  }
}
