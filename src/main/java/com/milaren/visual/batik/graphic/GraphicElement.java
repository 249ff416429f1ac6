/*
 * Wraps one DOM element of an SVG document and turns field updates, addressed by a Target and a
 * field name, into attribute, CSS, text or transform changes on it. Text, attribute, style and
 * child changes are wrapped in a Runnable and passed to the controller's update, so setController
 * must run before any of them. Translation, rotation and scale are kept in fields and, whenever
 * one changes, combined with the element's original transform into a single transform attribute.
 * Children are inserted by an "order" user-data value, and the element carries its type under the
 * GRAPHIC_TYPE user-data key.
 */
package com.milaren.visual.batik.graphic;

import com.milaren.reader.ParserUtil;
import com.milaren.visual.batik.BatikController;
import com.milaren.visual.batik.BatikNode;
import com.milaren.visual.batik.Target;

import java.awt.Color;

import org.apache.batik.dom.svg.SVGStylableElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.events.EventTarget;

/**
 * Uses the give SVG element internally to set fields on it and wrap the functionality of the underlying library.<br>
 * This class has a limited set of methods since most changes to the underlying elements should be done through their style or attributes.
 */
public abstract class GraphicElement
{
	/**
	 * Logger for debugging (including debug level for debugging).
	 */
	protected static final Logger LOGGER = LoggerFactory.getLogger(GraphicElement.class);

	/**
	 * Order used for child elements without an explicit order.
	 */
	private static final int DEFAULT_CHILD_ORDER = 0;

	/**
	 * The key to identify this GraphicElement in the tree.
	 */
	public static final String GRAPHIC_TYPE = "gtype";

	/**
	 * The element that is stored (and modified) internally.
	 */
	public final Element element;

	/**
	 * The controller that manages this node.
	 */
	protected BatikController controller;

	/**
	 * Transformations the user has set on the GraphicElement.
	 */
	protected String userTransform = "";

	/**
	 * The current absolute translation of element on the X axis.
	 */
	protected double translateX = 0;

	/**
	 * The current absolute translation of element on the Y axis.
	 */
	protected double translateY = 0;

	/**
	 * The current absolute rotation of element.
	 */
	protected double rotation = 0;

	/**
	 * The current scale of the element.
	 */
	protected double scale = 1;

	/**
	 * Tags the element with its type under GRAPHIC_TYPE. It also keeps any transform already on
	 * the element as the user transform, which updateTransform places in front of the computed
	 * translation, rotation and scale.
	 */
	public GraphicElement(Element element)
	{
		this.element = element;
		this.element.setUserData(GRAPHIC_TYPE, getType(), null);

		this.userTransform = element.getAttributeNS(null, "transform");

		if (!userTransform.isEmpty())
		{
			LOGGER.trace("Storing user transform '{}' for element " + getAttribute("id"), userTransform);
		}
	}

	/**
	 * Target of the text, attribute and CSS writes made without an explicit element;
	 * updateTransform, event listeners and child insertion use the field element directly instead.
	 */
	protected Element getUserElement()
	{
		return element;
	}

	/**
	 * The controller must have been set through setController first, otherwise this throws a
	 * NullPointerException.
	 */
	protected void update(final Runnable r)
	{
		controller.update(r);
	}

	/**
	 * A failure inside the scheduled runnable is only logged, so the caller is never told that the
	 * text was not set.
	 */
	public void setTextContent(final String text)
	{
		update(new Runnable() {
			public void run()
			{
				try
				{
					getUserElement().setTextContent(text);
				}
				catch (Exception e)
				{
					LOGGER.error("Failed trying to set text content in element " + getAttribute("id"));
				}
			}
		});
	}

	protected void setAttribute(String attr, String value)
	{
		setAttribute(getUserElement(), attr, value, false);
	}

	protected void setAttribute(Element element, String attr, String value)
	{
		setAttribute(element, attr, value, false);
	}

	/**
	 * A transform set from outside replaces the user transform and is rebuilt through
	 * updateTransform. That call comes back here with absoluteTransform true so the write really
	 * happens; without the flag the two methods would call each other endlessly.
	 */
	private void setAttribute(final Element element, final String attr, final String value, boolean absoluteTransform)
	{
		LOGGER.trace("Setting attribute {}={} on element '" + element.getNodeName() + "'", attr, value);

		if (attr.equals("transform") && !absoluteTransform)
		{
			LOGGER.warn("Setting attribute 'transform' dynamically might result in nondeterministic behavior");
			userTransform = value;
			updateTransform();
			return;
		}

		update(new Runnable() {
			public void run()
			{
				try
				{
					element.setAttributeNS(null, attr, value);
				}
				catch (Exception e)
				{
					LOGGER.error("Failed trying to set attribute {}={}", attr, value);
				}
			}
		});
	}

	protected String getAttribute(String attr)
	{
		return getUserElement().getAttributeNS(null, attr);
	}

	protected void setCssProperty(final String field, final String value)
	{
		setCssProperty(getUserElement(), field, value);
	}

	/**
	 * Non-stylable elements are only warned about and left unchanged. The property is set with an
	 * empty priority string, so it is not marked important.
	 */
	@SuppressWarnings("restriction")
	protected void setCssProperty(Element element, final String field, final String value)
	{
		if (element instanceof SVGStylableElement)
		{
			final SVGStylableElement stylable = (SVGStylableElement) element;

			LOGGER.trace("Setting CSS property " + field + "=" + value + " on element '" + element.getNodeName() + "'");

			try
			{
				update(new Runnable() {
					@Override
					public void run()
					{
						stylable.getStyle().setProperty(field, value, "");
					}
				});
			}
			catch (DOMException e)
			{
				LOGGER.error("Failed setting property ({}={})", field, value);
			}
		}
		else
		{
			LOGGER.warn("It was not possible to set the CSS property ({}={}) on the non-stylable element '" + element.getNodeName() + "'",
					field, value);
		}
	}

	/**
	 * Returns the value of a CSS property on the SVG element using <pre>SVGStylableElement.getStyle().getPropertyCSSValue(field)</pre>.
	 * <p>
	 * Returns a blank string (not null) if the property does not exist.
	 * </p>
	 * If the element is not stylable, <i>null</i> is returned.
	 *
	 * @param field the CSS property name
	 * @return the CSS text of the property
	 */
	public String getCssProperty(String field)
	{
		return getCssProperty(getUserElement(), field);
	}

	/**
	 * Unlike the setters, this reads straight from the element instead of going through update.
	 */
	@SuppressWarnings("restriction")
	public String getCssProperty(Element element, String field)
	{
		if (element instanceof SVGStylableElement)
		{
			SVGStylableElement stylable = (SVGStylableElement) element;

			LOGGER.trace("Getting CSS property " + field + " on element '" + element.getNodeName() + "'");

			CSSValue propertyCSSValue = stylable.getStyle().getPropertyCSSValue(field);

			String property = "";

			if (propertyCSSValue != null)
			{
				property = propertyCSSValue.getCssText();
			}
			else
				LOGGER.debug("CSS property " + field + " on element '" + element.getNodeName() + "' was 'null'.");

			return property;
		}

		LOGGER.warn("It was not possible to get the CSS property ({}) on the non-stylable element '" + element.getNodeName() + "'",
				field);
		return null;
	}

	protected abstract void setColor(Color color);

	protected abstract void setBgColor(Color color);

	public abstract String getType();

	/**
	 * Only -1 and 0 are accepted: -1 hides the element with display none and 0 shows it with
	 * display inline. Any other value, for example 1, changes nothing and returns false, which the
	 * SWITCH case of setAbstraction logs as an error.
	 */
	public boolean setSwitch(int n)
	{
		if (n != -1 && n != 0)
		{
			return false;
		}

		if (n == -1)
		{
			setCssProperty("display", "none");
		}
		else
		{
			setCssProperty("display", "inline");
		}

		return true;
	}

	/**
	 * The values are absolute and replace the previous translation rather than adding to it.
	 */
	public void setTranslation(double x, double y)
	{
		translateX = x;
		translateY = y;

		updateTransform();
	}

	/**
	 * Used by the X and Y cases of setTransform to keep the other axis unchanged.
	 */
	double getTranslationX()
	{
		return translateX;
	}

	double getTranslationY()
	{
		return translateY;
	}

	public void setRotation(double rot)
	{
		rotation = rot;

		updateTransform();
	}

	public void setScale(double scale)
	{
		this.scale = scale;

		updateTransform();
	}

	/**
	 * For example, user transform "scale(2)", translation (10, 5), rotation 45 and scale 1 give
	 * "scale(2) translate(10.0,5.0) rotate(45.0) scale(1.0)". With no user transform, the string
	 * simply starts with a space.
	 */
	private void updateTransform()
	{
		// The user transform comes first, followed by translation, rotation and scale.
		final String newTransform =
				userTransform + " translate(" + translateX + "," + translateY + ") " + "rotate(" + rotation + ") scale(" + scale + ")";

		setAttribute(element, "transform", newTransform, true);
	}

	/**
	 * A field containing ":" is logged as an error but is still dispatched. Each target goes to
	 * its own parser, and XML and CSS take the field name as it stands.
	 */
	public void setField(final Target target, final String field, final String value)
	{
		if (field.contains(":"))
		{
			LOGGER.error("Tried to set target while adressing field: {}", field);
		}

		LOGGER.trace("Setting field '" + target + ":" + field + "' to '" + value + "'");

		switch (target)
		{
			case CONTENT:
				setText(field, target, value);
				break;
			case TRANSFORM:
				setTransform(field, target, value);
				break;
			case XML:
				setAttribute(field, value);
				break;
			case CSS:
				setCssProperty(field, value);
				break;
			case ABSTRACTION:
				setAbstraction(field, target, value);
				break;
		}
	}

	/**
	 * Shared fields are handled here. Type-specific fields are applied only if this object
	 * implements Dimensions, ResourceDependant, Polyline or Line, and otherwise only an error is
	 * logged.
	 */
	private void setAbstraction(String field, Target target, String value)
	{
		Target.AbstractionFieldName f = Target.AbstractionFieldName.parse(field);

		// Stop if field is invalid.
		if (f == null)
		{
			LOGGER.error("Adressing invalid field ({}:{}) on " + getAttribute("id"), target, field);
			return;
		}

		switch (f)
		{
			case FONTSIZE:
				setCssProperty("font-size", value);
				break;
			case STROKEWIDTH:
				setCssProperty("stroke-width", value);
				break;
			case TEXT:
				setTextContent(value);
				break;
			case TRANSLATION:
			case OFFSET:
				// The first two parsed floats become the absolute x and y translation.
				float[] t = ParserUtil.parseFloats(value);
				setTranslation(t[0], t[1]);
				break;
			case WIDTH:
				double width = ParserUtil.parseDouble(value);

				if (this instanceof Dimensions)
				{
					Dimensions d = (Dimensions) this;
					d.setWidth(width);
				}
				else
				{
					LOGGER.error("Can't set {} on {}", f, this);
				}
				break;
			case HEIGHT:
				double height = ParserUtil.parseDouble(value);

				if (this instanceof Dimensions)
				{
					Dimensions d = (Dimensions) this;
					d.setHeight(height);
				}
				else
				{
					LOGGER.error("Can't set {} on {}", f, this);
				}
				break;
			// Accepted but ignored apart from a warning.
			case BOUNDSHEIGHT:
			case BOUNDSWIDTH:
				LOGGER.warn("Field '{}' is deprecated", f);
				break;
			case FILE:
				if (this instanceof ResourceDependant)
				{
					ResourceDependant rd = (ResourceDependant) this;
					rd.setFile(value);
				}
				else
				{
					LOGGER.error("Can't set {} on {}", f, this);
				}
				break;
			case ROTATION:
				double r = ParserUtil.parseDouble(value);
				setRotation(r);
				break;
			case SWITCH:
				// A successful switch returns at once, so the error below is logged only for
				// values other than -1 and 0.
				int n = ParserUtil.parseInt(value);
				if (setSwitch(n))
				{
					return;
				}
				LOGGER.error("'{}' is an invalid value for the field '{}' ", String.valueOf(n), f);
				break;
			case SCALE:
				double s = ParserUtil.parseDouble(value);
				setScale(s);
				break;
			case COLOR:
				Color color = ParserUtil.parseColor(value);
				setColor(color);
				break;
			case BGCOLOR:
				Color color2 = ParserUtil.parseColor(value);
				setBgColor(color2);
				break;
			case SIZE:
				// The first parsed float becomes the width and the second the height.
				float[] s2 = ParserUtil.parseFloats(value);

				if (this instanceof Dimensions)
				{
					Dimensions d = (Dimensions) this;
					d.setWidth(s2[0]);
					d.setHeight(s2[1]);
				}
				else
				{
					LOGGER.error("Can't set {} on {}", f, this);
				}
				break;
			case POINTS:
				if (this instanceof Polyline)
				{
					Polyline p = (Polyline) this;
					p.setPoints(value);
				}
				else
				{
					LOGGER.error("Can't set {} on {}", f, this);
				}
				break;
			case LENGTH:
				if (this instanceof Line)
				{
					double length = ParserUtil.parseDouble(value);
					Line l = (Line) this;
					l.setLength(length);
				}
				else
				{
					LOGGER.error("Can't set {} on {}", f, this);
				}
				break;
		}
	}

	/**
	 * The field name is only checked for validity; any valid content field replaces the whole text
	 * content with the value.
	 */
	private void setText(String field, Target target, String value)
	{
		Target.ContentFieldName f = Target.ContentFieldName.parse(field);

		// Stop if field is invalid.
		if (f == null)
		{
			LOGGER.error("Adressing invalid field ({}:{}) on " + getAttribute("id"), target, field);
			return;
		}

		setTextContent(value);
	}

	/**
	 * Plain numbers are parsed with Double.parseDouble, and a NumberFormatException is logged
	 * rather than thrown. X and Y change one axis only: with a current translation of (3, 5), X
	 * set to "20" gives setTranslation(20, 5).
	 */
	private void setTransform(String field, Target target, String value)
	{
		Target.TransformFieldName f = Target.TransformFieldName.parse(field);

		// Stop if field is invalid.
		if (f == null)
		{
			LOGGER.error("Adressing invalid field ({}:{}) on " + getAttribute("id"), target, field);
			return;
		}

		try
		{
			switch (f)
			{
				case ROTATE:
					double r = Double.parseDouble(value);
					setRotation(r);
					break;
				case X:
					double x = Double.parseDouble(value);
					setTranslation(x, getTranslationY());
					break;
				case Y:
					double y = Double.parseDouble(value);
					setTranslation(getTranslationX(), y);
					break;
				case XY:
					float[] t = ParserUtil.parseFloats(value);
					setTranslation(t[0], t[1]);
					break;
				case SCALE:
					double s = Double.parseDouble(value);
					setScale(s);
					break;
			}
		}
		catch (NumberFormatException e)
		{
			LOGGER.error("Failed setting " + target + ":" + field + " on " + getAttribute("id")
					+ ". Could not parse '" + value + "' as floating point number.");
		}
	}

	/**
	 * Used to ensure painting shapes are leaf nodes.<br>
	 * SVG will not work with the corresponding group elements inside shape elements.
	 */
	protected boolean canHaveChildren()
	{
		return true;
	}

	/**
	 * Alpha is dropped here and carried separately by alphaToOpacity: Color(255, 0, 0, 128) gives
	 * "rgb(255,0,0)" and an opacity of 128 / 255, about 0.502.
	 */
	protected String convertColorToSvg(Color c)
	{
		return "rgb(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + ")";
	}

	protected float alphaToOpacity(Color c)
	{
		return c.getAlpha() / 255f;
	}

	/**
	 * Returns false without scheduling anything when this element must stay a leaf. True only
	 * means the insert was handed to the controller; a DOMException during the insert is logged
	 * and rethrown inside the runnable.
	 */
	public boolean appendChild(final GraphicElement childNode)
	{
		if (!canHaveChildren())
		{
			LOGGER.error("Tried to insert " + childNode + " under " + this + ". " + "SVG shapes (ellipse, rect, path, text, ...) "
					+ "must be leaf nodes - other groups or shapes cannot be inserted under them.");
			return false;
		}

		update(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					addChild(element, childNode.element);
				}
				catch (DOMException e)
				{
					LOGGER.error("Could not insert " + childNode.element + " into " + element);
					throw e; // pass through (on exception occours)
				}
			}
		});

		return true;
	}

	/**
	 * Inserts the child before the first sibling whose order is strictly greater, otherwise after
	 * the last one, so children with equal order keep the order in which they were added. For
	 * example, with sibling orders 0, 2 and 5, a new child with order 2 goes between 2 and 5. Text
	 * nodes without user data count as order 0.
	 */
	private void addChild(final Element parent, final Element newChild)
	{
		if (!parent.hasChildNodes())
		{
			parent.appendChild(newChild);
			return;
		}

		final int newChildOrder = getOrder(newChild);
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node refChild = children.item(i);
			boolean isLastNode = parent.getLastChild() == refChild;
			if (newChildOrder < getOrder(refChild))
			{
				parent.insertBefore(newChild, refChild);
				break;
			}
			else if (isLastNode)
			{
				parent.appendChild(newChild);
				break;
			}
		}
	}

	/**
	 * A missing "order" value gives DEFAULT_CHILD_ORDER, which is also the fallback passed to
	 * ParserUtil.parseInt for a value it cannot parse.
	 */
	private int getOrder(final Node elm)
	{
		final String userData = (String) elm.getUserData("order");
		if (userData == null)
		{
			return DEFAULT_CHILD_ORDER;
		}
		else
		{
			return ParserUtil.parseInt(userData, DEFAULT_CHILD_ORDER);
		}
	}

	/**
	 * The parent check runs only when the controller executes the update, so a child that is
	 * detached by then is skipped with a trace message.
	 */
	public void removeChild(final GraphicElement childNode)
	{
		update(new Runnable() {
			public void run()
			{
				if (childNode.element.getParentNode() == null)
				{
					LOGGER.trace("Ignoring removal of child as it node was not in the tree.");
				}
				else
				{
					element.removeChild(childNode.element);
				}
			}
		});
	}

	/**
	 * Applies the event listeners to the underlying shape/SVG tag.<br>
	 * Blocks panning through the listener if it is a text element.
	 *
	 * @param myListener
	 */
	public void setEventListener(BatikNode.BatikListener myListener)
	{
		// The element must implement EventTarget or the cast throws. Text elements make the
		// listener block panning. Every listener is registered for the bubbling phase.
		EventTarget target = (EventTarget) element;

		boolean blockPan = "text".equals(getUserElement().getTagName());
		myListener.setBlockPan(blockPan);

		target.addEventListener("click", myListener.clickListener, false);
		target.addEventListener("mouseover", myListener.enterListener, false);
		target.addEventListener("mouseout", myListener.exitListener, false);
		target.addEventListener("mousedown", myListener.pressedListener, false);
		target.addEventListener("mouseup", myListener.releasedListener, false);
		target.addEventListener("mousemove", myListener.movedListener, false);
	}

	/**
	 * Removes the event listeners from the underlying shape/SVG tag.
	 *
	 * @param myListener
	 */
	public void removeEventListener(BatikNode.BatikListener myListener)
	{
		// The same listener object must be passed as to setEventListener, since removal only
		// matches the same listener and the same capture flag.
		EventTarget target = (EventTarget) element;
		target.removeEventListener("click", myListener.clickListener, false);
		target.removeEventListener("mouseover", myListener.enterListener, false);
		target.removeEventListener("mouseout", myListener.exitListener, false);
		target.removeEventListener("mousedown", myListener.pressedListener, false);
		target.removeEventListener("mouseup", myListener.releasedListener, false);
		target.removeEventListener("mousemove", myListener.movedListener, false);
	}

	/**
	 * The search covers descendants only, so the wrapped element itself never matches its own id.
	 */
	public Element findSubElement(String id)
	{
		return findSubElement(element, id);
	}

	/**
	 * Find element contained within the given element..
	 *
	 * @param node the element that needs to be searched for a matching element id.
	 * @param id the identifying id.
	 * @return the Element matching the given idm or null.
	 */
	private Element findSubElement(Node node, String id)
	{
		Element el = null;
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node currentNode = children.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE)
			{
				Element e = ((Element) currentNode);
				// Both ids are trimmed, so a search for "a" matches an element whose id is " a ".
				boolean idEquals = e.hasAttribute("id") && id.trim().equals(e.getAttribute("id").trim());
				if (idEquals)
				{
					el = e;
					break;
				}
			}
			if (currentNode.hasChildNodes())
			{
				el = findSubElement(currentNode, id);
				if (el != null)
				{
					break;
				}
			}
		}
		return el;
	}

	/**
	 * Sets the controller that manages this node.
	 */
	void setController(BatikController controller)
	{
		this.controller = controller;
	}

	@Override
	public String toString()
	{
		// Always prints the base class name, with the type taken from getType, rather than the
		// subclass name.
		return GraphicElement.class.getSimpleName() + "[id=" + getAttribute("id") + ",type=" + getType() + "]";
	}
}
