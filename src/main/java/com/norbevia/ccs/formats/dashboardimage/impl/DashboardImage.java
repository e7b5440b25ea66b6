package com.norbevia.ccs.formats.dashboardimage.impl;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class DashboardImage 
{
    private BufferedImage m_image = null;

    public DashboardImage(JPanel panel, Dimension size)
    {
        JComponent parentComponent = panel;

		Dimension dimension = parentComponent.getPreferredSize();
	    parentComponent.setSize ( dimension.width, dimension.height );

		int nAdjustedWidth = dimension.width > 2048 ? 2048 : dimension.width;
		int nAdjustedHeight = dimension.height > 2048 ? 2048 : dimension.height;

		// Create a rect based on the adjusted width and height.
		Rectangle rect = new Rectangle( 0, 0, nAdjustedWidth, nAdjustedHeight );

		// Save the opaque flag.
		boolean saveOpaque = parentComponent.isOpaque();
		// Turn on opaque.
		parentComponent.setOpaque(true);

		// Create the buffered image.
		m_image = new BufferedImage(rect.width, rect.height, BufferedImage.TYPE_INT_RGB );
		// Get the graphics object
		Graphics2D graphics2D = m_image.createGraphics();

		// Set the clipping area.
		graphics2D.setClip(rect);
		// Paint the panel.
		parentComponent.paint(graphics2D);
		// Dispose of the graphics object.
		graphics2D.dispose();
		// Restore the opaque flag.
		parentComponent.setOpaque(saveOpaque);

		if (size.width > 0 && size.height > 0)
			m_image = resizeImage(m_image,size);
    }

	public BufferedImage image()
	{
		return m_image;
	}
	
	private BufferedImage resizeImage ( BufferedImage oldImage, Dimension newDimension )
	{
		// Check the size first;
		int nOldWidth  = oldImage.getWidth();
		int nOldHeight = oldImage.getHeight();

		// If it's already the right size, return the image.
		if(( nOldWidth == newDimension.width ) && ( nOldHeight == newDimension.height ))
		{
			return ( oldImage );
		}

		// Resize the image.
		float fResizeRatio = Math.max ((float) nOldWidth/(float)newDimension.width, (float) nOldHeight/(float) newDimension.height );

		// Scale the old image.
		int nNewWidth  = Math.round ( (float) nOldWidth  / fResizeRatio );
		int nNewHeight = Math.round ( (float) nOldHeight / fResizeRatio );

		// Now we have the new size.

		BufferedImage newImage = new BufferedImage ( newDimension.width, newDimension.height, BufferedImage.TYPE_INT_RGB );
		
		// Get the graphics for the new image
		Graphics2D graphics2D = newImage.createGraphics();

		// Set the composite for the old image to Source.
		graphics2D.setComposite (AlphaComposite.Src);
		graphics2D.setRenderingHint (RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics2D.setRenderingHint (RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		graphics2D.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics2D.setColor ( Color.white );
		graphics2D.fillRect (0, 0, newDimension.width, newDimension.height );

		// Draw the new image centered in the box
		int nOffsetX = ( newDimension.width  - nNewWidth ) / 2;
		int nOffsetY = ( newDimension.height - nNewHeight ) / 2;
		graphics2D.drawImage ( oldImage, nOffsetX, nOffsetY, nNewWidth, nNewHeight, null );

		// Free the graphics resources
		graphics2D.dispose ();

		return ( newImage );
	}
}
