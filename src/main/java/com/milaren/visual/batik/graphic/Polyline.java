/*
 * Builds an SVG polyline from a text list of coordinates. setPoints parses the text into points
 * with parsePoint2Ds and writes them back in SVG "x,y x,y" form. Stroke colour drives the line,
 * and background colour drives the fill, which starts as none.
 */
package com.milaren.visual.batik.graphic;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.StringTokenizer;

import org.w3c.dom.Document;

final class Polyline extends GraphicElement {

  public Polyline(Document doc) {
    super(doc.createElementNS("http://www.w3.org/2000/svg", "polyline"));

    element.setAttributeNS(null, "fill", "none");
    element.setAttributeNS(null, "stroke", "black");
    element.setAttributeNS(null, "stroke-linejoin", "miter");
    element.setAttributeNS(null, "stroke-linecap", "square");
  }

  public void setPoints(String value) {
    Point2D[] points = parsePoint2Ds(value);
    String svgPoints = "";
    for (Point2D point : points) {
      if (point == null) {
        // coordinates that could not be parsed are skipped
        continue;
      }
      svgPoints += " " + point.getX() + "," + point.getY();
    }
    // Trimming drops the space the loop puts before the first pair; "(1,2.5,3,4)" gives "1.0,2.5
    // 3.0,4.0", and null input gives an empty points attribute.
    svgPoints = svgPoints.trim();
    setAttribute("points", svgPoints);
  }

  private Point2D[] parsePoint2Ds(String value) {
    if (value == null) {
      LOGGER.warn("No string so returns default");
      return new Point2D[0];
    }

    // Parentheses, commas and spaces all act as separators, so "(1,2)", "1 2" and "1,2" give the
    // same tokens.
    StringTokenizer st = new StringTokenizer(value, "(), ");
    int n = st.countTokens();
    if (n % 2 > 0) {
      // must be an even number of coordinates
      LOGGER.error("not an even number of coordinates : " + value);
      // An odd count drops the last token: "1 2 3" yields the single point (1,2).
      n--;
    }
    Point2D[] points = new Point2D[n / 2];
    for (int i = 0; i < n / 2; i++) {
      try {
        float x = Float.parseFloat(st.nextToken());
        float y = Float.parseFloat(st.nextToken());
        points[i] = new Point2D.Float(x, y);
      } catch (Exception e) {
        // A pair that fails to parse leaves a null slot in the array, and setPoints skips it.
        LOGGER.error(
            "Expected a list of floating point numbers, but found '"
                + value
                + "'. It should have the form '(1,2.0003,4.94,5.0)'.",
            e);
      }
    }
    return points;
  }

  @Override
  public String getType() {
    return "polyline";
  }

  @Override
  protected boolean canHaveChildren() {
    return false;
  }

  @Override
  protected void setColor(Color color) {
    setCssProperty("stroke", convertColorToSvg(color));
    setCssProperty("stroke-opacity", String.valueOf(alphaToOpacity(color)));
  }

  @Override
  protected void setBgColor(Color color) {
    setCssProperty("fill", convertColorToSvg(color));
    setCssProperty("fill-opacity", String.valueOf(alphaToOpacity(color)));
  }
}
