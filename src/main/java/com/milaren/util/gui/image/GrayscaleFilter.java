package com.milaren.util.gui.image;

/**
 * Turns each pixel grey by its luminance (0.299 R + 0.587 G + 0.114 B), keeping its alpha.
 */
public class GrayscaleFilter extends PixelFilter
{
	@Override
	protected int filterRGB(int argb)
	{
		int a = argb & 0xff000000;
		int r = (argb >> 16) & 0xff;
		int g = (argb >> 8) & 0xff;
		int b = argb & 0xff;
		int grey = clamp((int) Math.round(0.299 * r + 0.587 * g + 0.114 * b));
		return a | (grey << 16) | (grey << 8) | grey;
	}
}
