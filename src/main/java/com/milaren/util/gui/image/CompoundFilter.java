/*
 * Chains two image operations: filter runs the first into a fresh image and feeds that to the
 * second, and point mapping passes through both in the same order, while bounds, destination
 * images and hints come from the first.
 */
package com.milaren.util.gui.image;

import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;

/**
 * Applies one filter, then the other to its result.
 */
public class CompoundFilter implements BufferedImageOp
{
	private final BufferedImageOp first;
	private final BufferedImageOp second;

	public CompoundFilter(BufferedImageOp first, BufferedImageOp second)
	{
		this.first = first;
		this.second = second;
	}

	@Override
	public BufferedImage filter(BufferedImage src, BufferedImage dst)
	{
		// Passing null lets the first filter make its own intermediate image, so a given dst is
		// written only by the second.
		return second.filter(first.filter(src, null), dst);
	}

	@Override
	public Rectangle2D getBounds2D(BufferedImage src)
	{
		return first.getBounds2D(src);
	}

	@Override
	public BufferedImage createCompatibleDestImage(BufferedImage src, ColorModel destCM)
	{
		return first.createCompatibleDestImage(src, destCM);
	}

	@Override
	public Point2D getPoint2D(Point2D srcPt, Point2D dstPt)
	{
		return second.getPoint2D(first.getPoint2D(srcPt, null), dstPt);
	}

	@Override
	public RenderingHints getRenderingHints()
	{
		return first.getRenderingHints();
	}
}
