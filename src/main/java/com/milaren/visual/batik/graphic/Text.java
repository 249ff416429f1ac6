/*
 * Wraps an svg text element in an svg g group for drawing text, with an optional background
 * rectangle. Text(String, Document) builds the group, a 10 by 10 unfilled rect and the text node;
 * Text(Element) reuses existing markup. setColor writes the fill colour and its alpha as CSS
 * properties on the text element. checkBackgroundUpdate compares the text's current bounding box
 * with the last one it saw, and updateBackground copies the box into the rect's attributes through
 * update.
 */
package com.milaren.visual.batik.graphic;

import java.awt.Color;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGLocatable;
import org.w3c.dom.svg.SVGRect;

/**
 * A GraphicElement which represents text.
 *
 * <p>The element encapsulates an svg text element within an svg g element.
 */
final class Text extends GraphicElement {

  private Element textElm;
  /**
   * Created only by Text(String, Document); it stays null when the object is built from an
   * existing Element.
   */
  private Element background;
  /**
   * Last bounding box seen by checkBackgroundUpdate, used to detect movement.
   */
  private SVGRect bbox;

  public Text(Document doc) {
    this("no text", doc);
  }

  public Text(Element element) {
    super(element);
    // Takes the first svg text descendant; item(0) returns null when there is none.
    textElm = (Element) element.getElementsByTagNameNS("http://www.w3.org/2000/svg", "text").item(0);
  }

  public Text(String text, Document doc) {
    super(doc.createElementNS("http://www.w3.org/2000/svg", "g"));

    background = doc.createElementNS("http://www.w3.org/2000/svg", "rect");
    background.setAttribute("width", "10");
    background.setAttribute("height", "10");
    background.setAttribute("fill", "none");

    textElm = doc.createElementNS("http://www.w3.org/2000/svg", "text");
    textElm.setTextContent(text);
    element.appendChild(textElm);
  }

  @Override
  public String getType() {
    return "text";
  }

  @Override
  protected boolean canHaveChildren() {
    return false;
  }

  @Override
  protected Element getUserElement() {
    return textElm;
  }

  @Override
  protected void setColor(Color color) {
    setCssProperty(textElm, "fill", convertColorToSvg(color));
    // Alpha is written separately as fill-opacity, derived by alphaToOpacity.
    setCssProperty(textElm, "fill-opacity", String.valueOf(alphaToOpacity(color)));
  }

  @Override
  protected void setBgColor(Color color) {}

  /**
   * Tries to check if the bounding box of the text has been changed since last check.
   *
   * <p>If it has been changed the background is updated.
   */
  @SuppressWarnings("unused")
  private void checkBackgroundUpdate() {
    SVGRect currentBbox = ((SVGLocatable) textElm).getBBox();

    // A first non-null box always sizes the background.
    if (bbox == null && currentBbox != null) {
      updateBackground(currentBbox);
    }

    if (bbox != null && currentBbox != null) {
      // Only x is compared. Example: previous x 10.0 and current 10.3 gives diff 0.3, so the
      // background updates; current 10.1 gives 0.1, so it doesn't, even if the width changed.
      float diff = Math.abs(bbox.getX() - currentBbox.getX());
      if (diff >= 0.2f) {
        updateBackground(currentBbox);
      }
    }

    if (bbox != null && currentBbox != null) {
      System.out.println(bbox.getX() + " | " + currentBbox.getX());
    }

    // This is stored even when null, so the next non-null box counts as a first one.
    bbox = currentBbox;
  }

  private void updateBackground(final SVGRect bb) {
    update(
        new Runnable() {

          @Override
          public void run() {
            // bb is read when the runnable runs, not when updateBackground is called.
            background.setAttribute("x", String.valueOf(bb.getX()));
            background.setAttribute("y", String.valueOf(bb.getY()));
            background.setAttribute("width", String.valueOf(bb.getWidth()));
            background.setAttribute("height", String.valueOf(bb.getHeight()));
          }
        });
  }
}
