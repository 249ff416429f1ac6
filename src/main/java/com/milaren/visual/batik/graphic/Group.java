/*
 * Wraps an SVG g container. Color fields are ignored, and it keeps the default that allows
 * children, so shapes and groups can nest under it.
 */
package com.milaren.visual.batik.graphic;

import java.awt.Color;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class Group extends GraphicElement
{
	public Group(Document doc)
	{
		this(doc.createElementNS("http://www.w3.org/2000/svg", "g"));
	}

	public Group(Element element)
	{
		super(element);
	}

	@Override
	public String getType()
	{
		return "g";
	}

	@Override
	protected void setColor(Color color)
	{

	}

	@Override
	protected void setBgColor(Color color)
	{

	}
}
