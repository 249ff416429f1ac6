/*
 * Creates an SVG line that starts at the origin and runs along the x axis, 10 units long by
 * default, drawn as a black stroke 3 wide with square caps.
 */
package com.milaren.visual.batik.graphic;

import java.awt.Color;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class Line extends GraphicElement {

  public Line(Document doc) {
    this(10, doc);
  }

  public Line(Element element) {
    super(element);
  }

  public Line(int length, Document doc) {
    this(doc.createElementNS("http://www.w3.org/2000/svg", "line"));

    element.setAttributeNS(null, "x1", "0");
    element.setAttributeNS(null, "y1", "0");
    element.setAttributeNS(null, "x2", length + "");
    element.setAttributeNS(null, "y2", "0");
    element.setAttributeNS(null, "stroke-width", "3");
    element.setAttributeNS(null, "stroke", "black");
    element.setAttributeNS(null, "fill", "none");
    element.setAttributeNS(null, "stroke-linecap", "square");
  }

  @Override
  public void setRotation(double rot) {
    super.setRotation(-rot); // rotation of a line goes in the opposite direction
  }

  @Override
  public String getType() {
    return "line";
  }

  @Override
  protected boolean canHaveChildren() {
    return false;
  }

  @Override
  protected void setColor(Color color) {
    // Only the stroke carries colour; fill stays none, which is why setBgColor has nothing to set.
    setCssProperty("stroke", convertColorToSvg(color));
    setCssProperty("stroke-opacity", String.valueOf(alphaToOpacity(color)));
  }

  @Override
  protected void setBgColor(Color color) {}

  /**
   * Moves only the end point: setLength(25.0) writes "25.0" to x2 and leaves the start at (0,0).
   */
  protected void setLength(double length) {
    setAttribute("x2", length + "");
  }
}
