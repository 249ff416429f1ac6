/*
 * Wraps an SVG ellipse as a leaf shape sized by a bounding width and height, with the same stroke
 * and fill color mapping as the box.
 */
package com.milaren.visual.batik.graphic;

import java.awt.Color;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class Ellipse extends GraphicElement implements Dimensions
{
	public Ellipse(Document doc)
	{
		this(100, 50, doc);
	}

	public Ellipse(Element element)
	{
		super(element);
	}

	public Ellipse(int width, int height, Document doc)
	{
		// The center equals the radii, so the bounding box starts at the origin. Integer division
		// rounds odd sizes down: 101 by 50 gives cx=rx=50 and cy=ry=25.
		this(doc.createElementNS("http://www.w3.org/2000/svg", "ellipse"));
		element.setAttributeNS(null, "cx", String.valueOf(width / 2));
		element.setAttributeNS(null, "cy", String.valueOf(height / 2));
		element.setAttributeNS(null, "rx", String.valueOf(width / 2));
		element.setAttributeNS(null, "ry", String.valueOf(height / 2));
		element.setAttributeNS(null, "stroke", "black");
		element.setAttributeNS(null, "fill", "none");
	}

	@Override
	public String getType()
	{
		return "ellipse";
	}

	@Override
	protected boolean canHaveChildren()
	{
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
	public void setHeight(double height)
	{
		// Double division keeps fractions here, so a height of 101 gives cy=ry=50.5, unlike the
		// integer constructor.
		setAttribute("cy", String.valueOf(height / 2.0));
		setAttribute("ry", String.valueOf(height / 2.0));
	}

	@Override
	public void setWidth(double width)
	{
		setAttribute("cx", String.valueOf(width / 2.0));
		setAttribute("rx", String.valueOf(width / 2.0));
	}
}
