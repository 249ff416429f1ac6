/*
 * Wraps an SVG rect as a leaf shape. The outline and fill colors map to the stroke and fill CSS
 * properties, with opacity taken from the color's alpha. Width and height can be changed through
 * Dimensions.
 */
package com.milaren.visual.batik.graphic;

import java.awt.Color;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Includes all elements that are boxy in principle and share functionalities.
 */
final class Box extends GraphicElement implements Dimensions
{
	/**
	 * A simple box with default width and height.
	 */
	public Box(Document doc)
	{
		this(100, 100, doc);
	}

	/**
	 * An existing (imported) element.
	 */
	public Box(Element element)
	{
		super(element);
	}

	/**
	 * A simple box with specified size.
	 */
	public Box(int width, int height, Document doc)
	{
		// Attributes are written straight onto the new element rather than through setAttribute.
		// That path runs through the controller, which the factory only assigns after
		// construction.
		this(doc.createElementNS("http://www.w3.org/2000/svg", "rect"));

		element.setAttributeNS(null, "width", String.valueOf(width));
		element.setAttributeNS(null, "height", String.valueOf(height));
		element.setAttributeNS(null, "stroke-width", "3");
		element.setAttributeNS(null, "stroke", "black");
		element.setAttributeNS(null, "fill", "none");
	}

	@Override
	public String getType()
	{
		return "box";
	}

	@Override
	protected boolean canHaveChildren()
	{
		// Shapes must be leaves, so appendChild refuses any child placed under a box.
		return false;
	}

	@Override
	protected void setColor(Color color)
	{
		setCssProperty("stroke", convertColorToSvg(color));
		setCssProperty("stroke-opacity", String.valueOf(alphaToOpacity(color)));
	}

	@Override
	protected void setBgColor(Color color)
	{
		setCssProperty("fill", convertColorToSvg(color));
		setCssProperty("fill-opacity", String.valueOf(alphaToOpacity(color)));
	}

	@Override
	public void setWidth(double width)
	{
		setAttribute("width", String.valueOf(width));
	}

	@Override
	public void setHeight(double height)
	{
		setAttribute("height", String.valueOf(height));
	}
}
