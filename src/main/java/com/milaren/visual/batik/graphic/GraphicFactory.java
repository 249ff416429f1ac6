/*
 * Produces GraphicElement wrappers bound to one document and controller. It either rebuilds a
 * wrapper around an element already in the tree or creates a fresh element for a node type.
 * createFromElement reads the type tag the GraphicElement constructor stored as user data; an
 * untagged or unrecognized element gets an anonymous wrapper whose color setters do nothing. Both
 * paths set the controller before returning, since every mutating call routes through it.
 */
package com.milaren.visual.batik.graphic;

import com.milaren.visual.batik.BatikController;
import com.milaren.visual.batik.BatikNodeFactory;

import java.awt.Color;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds graphic elements from existing SVG elements or creates new instances of {@link GraphicElement} for a node type.
 */
public final class GraphicFactory
{
	private static final Logger LOGGER = LoggerFactory.getLogger(GraphicFactory.class);

	private Document doc;
	private BatikController controller;

	public GraphicFactory(Document doc, BatikController controller)
	{
		this.doc = doc;
		this.controller = controller;
	}

	public GraphicElement createFromElement(final Element elm)
	{
		if (elm == null)
		{
			LOGGER.error("Element was null");
			return null;
		}

		String userData = (String) elm.getUserData(GraphicElement.GRAPHIC_TYPE);
		// An element that was never wrapped carries no type tag and falls through to the unknown
		// wrapper.
		String v = userData == null ? "" : userData;

		GraphicElement g;
		if (v.equals("transform"))
		{
			new Exception().printStackTrace();
			g = new Group(elm);
		}
		else if (v.equals("box"))
		{
			new Exception().printStackTrace();
			g = new Box(elm);
		}
		else if (v.equals("text"))
		{
			new Exception().printStackTrace();
			g = new Text(elm);
		}
		else if (v.equals("svg"))
		{
			g = new Svg(elm);
		}
		else
		{
			// The fallback keeps the default canHaveChildren of true and silently ignores COLOR
			// and BGCOLOR fields.
			g = new GraphicElement(elm)
			{
				@Override
				public String getType()
				{
					return "unknown(tag: " + elm.getTagName() + ")";
				}

				@Override
				protected void setColor(Color svgColor)
				{
				}

				@Override
				protected void setBgColor(Color color)
				{
				}
			};
		}

		g.setController(controller);

		return g;
	}

	public GraphicElement createFromType(BatikNodeFactory.NodeType type)
	{
		return createFromType(type, null);
	}

	public GraphicElement createFromType(BatikNodeFactory.NodeType type, String file)
	{
		GraphicElement g;
		// The file argument is read only for IMPORTFILE; any type without its own case becomes a
		// Group.
		switch (type)
		{
			case LINE:
				g = new Line(doc);
				break;
			case IMAGE:
				g = new Image(doc);
				break;
			case IMPORTFILE:
				g = new SvgImport(file, doc);
				break;
			case TEXT:
				g = new Text(doc);
				break;
			case SVG:
				g = new SvgImport(doc);
				break;
			case POLYLINE:
				g = new Polyline(doc);
				break;
			case BOX:
				g = new Box(doc);
				break;
			case ELLIPSE:
				g = new Ellipse(doc);
				break;
			default:
				g = new Group(doc);
		}

		g.setController(controller);

		return g;
	}
}
