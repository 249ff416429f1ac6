package com.milaren.util.gui.image;

/**
 * Scales each colour channel by (1 + factor): -0.1 takes a tenth off the channel, 0.2 adds a
 * fifth. Alpha is kept.
 */
public class RGBAdjustFilter extends PixelFilter
{
	private final float rFactor;
	private final float gFactor;
	private final float bFactor;

	public RGBAdjustFilter(float r, float g, float b)
	{
		rFactor = 1 + r;
		gFactor = 1 + g;
		bFactor = 1 + b;
	}

	@Override
	protected int filterRGB(int argb)
	{
		int a = argb & 0xff000000;
		int r = clamp((int) (((argb >> 16) & 0xff) * rFactor));
		int g = clamp((int) (((argb >> 8) & 0xff) * gFactor));
		int b = clamp((int) ((argb & 0xff) * bFactor));
		return a | (r << 16) | (g << 8) | b;
	}
}
