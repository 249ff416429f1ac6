/*
 * Base of per-pixel colour filters: filter reads each source pixel as ARGB, maps it through the
 * subclass's filterRGB and writes the result, while points and bounds map to themselves, as no
 * pixel moves.
 */
package com.milaren.util.gui.image;

import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;

/**
 * An image filter that changes each pixel on its own, by its ARGB value.
 */
abstract class PixelFilter implements BufferedImageOp
{
	protected abstract int filterRGB(int argb);

	@Override
	public BufferedImage filter(BufferedImage src, BufferedImage dst)
	{
		// Without a destination a new ARGB image of the source's size is made, and a given dst
		// needs at least the source's size.
		if (dst == null)
			dst = createCompatibleDestImage(src, null);
		for (int y = 0; y < src.getHeight(); y++)
			for (int x = 0; x < src.getWidth(); x++)
				dst.setRGB(x, y, filterRGB(src.getRGB(x, y)));
		return dst;
	}

	@Override
	public Rectangle2D getBounds2D(BufferedImage src)
	{
		return src.getRaster().getBounds();
	}

	@Override
	public BufferedImage createCompatibleDestImage(BufferedImage src, ColorModel destCM)
	{
		return new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
	}

	@Override
	public Point2D getPoint2D(Point2D srcPt, Point2D dstPt)
	{
		if (dstPt == null)
			dstPt = new Point2D.Double();
		dstPt.setLocation(srcPt);
		return dstPt;
	}

	@Override
	public RenderingHints getRenderingHints()
	{
		return null;
	}

	/**
	 * Keeps a computed channel in 0..255, so 300 becomes 255 and -5 becomes 0.
	 */
	static int clamp(int c)
	{
		return c < 0 ? 0 : (c > 255 ? 255 : c);
	}
}
