/*
 * Wraps an existing SVG root element; it reports the type svg and ignores both colour setters.
 */
package com.milaren.visual.batik.graphic;

import java.awt.Color;

import org.w3c.dom.Element;

final class Svg extends GraphicElement {

  public Svg(Element element) {
    super(element);
  }

  @Override
  public String getType() {
    return "svg";
  }

  @Override
  protected void setColor(Color color) {}

  @Override
  protected void setBgColor(Color color) {}
}
