package com.milaren.visual.batik.graphic;

/**
 * Includes all elements that can be horizontally and vertically scaled.
 */
public interface Dimensions
{
	/**
	 * Values are written into the SVG attributes of the implementing shape.
	 */
	public abstract void setWidth(double width);

	public abstract void setHeight(double height);
}
