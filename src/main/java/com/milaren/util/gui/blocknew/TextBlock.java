package com.milaren.util.gui.blocknew;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A block that renders a text as SVG.
 */
class TextBlock extends Block {
  
  private final String text;
  private final int fontSize;
  private final HAlignment halign;
  private final VAlignment valign;
  private final Orientation orientation;
  
  /**
   * Constructs a text block.
   * 
   * @param text Text, maybe <code>null</code>.
   * @param size Font size.
   * @param halign Horizontal alignment.
   * @param valign Vertical alignment.
   * @param o Orientation.
   */
  TextBlock(String text, int size, HAlignment halign, VAlignment valign, Orientation o) {
    this.text = text;
    // Sizes below 1 are raised to 1, so 0 or -5 becomes 1. The SVG always gets a positive font
    // size.
    this.fontSize = size < 1 ? 1 : size; // avoid illegal font sizes
    this.halign = halign;
    this.valign = valign;
    this.orientation = o;
  }

  
  /* (non-Javadoc)
   * @see com.milaren.util.gui.blocknew.Block#toString()
   */
  @Override
  public String toString() {
    return "TextBlock["+text+", "+super.toString()+"]";
  }
  
  
  
  /* (non-Javadoc)
   * @see com.milaren.util.gui.blocknew.Block#createSvg(org.w3c.dom.Document)
   */
  @Override
  protected Element createSvg(Document doc) {
    
    Element group = doc.createElementNS("http://www.w3.org/2000/svg", "g");
    // Translate is listed before rotate, so SVG rotates the text about the block position rather
    // than the document origin. With position (10, 20) and rotation 90, the text turns about (10,
    // 20).
    group.setAttributeNS(null, "transform", "translate("+getXPos()+" "+getYPos()+") "
        + "rotate("+getRotation()+")");
    // Only the text goes into the group. The outline and insertion point builders are never
    // appended here.
    group.appendChild(createText(doc));
    
    return group;
  }

  /**
   * Creates the SVG text element.
   * 
   * @param doc Document, not NULL.
   * @return Element, never NULL.
   */
  private Element createText(Document doc) {
    Element txt = doc.createElementNS("http://www.w3.org/2000/svg", "text");
    // font-size is written as a bare number with no unit, so SVG reads it in user units.
    txt.setAttribute("font-size", fontSize+"");
    // Only horizontal alignment reaches the SVG, as text-anchor. The valign field is stored but
    // not written by this method.
    txt.setAttribute("text-anchor", halign.svg);
    // For HORIZONTAL the style attribute is written as an empty string.
    txt.setAttribute("style", orientation.svg);
    // A null text gives an element with no text content.
    txt.setTextContent(text);
    return txt;
  }
  
  /**
   * Creates the insertion point circle.
   * 
   * @param doc Document, not NULL.
   */
  private Element createInsertionPoint(Document doc) {
    Element circle = doc.createElementNS("http://www.w3.org/2000/svg", "circle");
    circle.setAttribute("r", "1");
    circle.setAttribute("fill", "red");
    return circle;
  }
  
  /**
   * Creates an outline.
   * 
   * @param doc Document, not NULL.
   * @return Element, not NULL.
   */
  private Element createOutline(Document doc) {
    
    Color c = Color.RED;
    int thickness = 2;
    // The rectangle uses the block's bounding box as is. It is not adjusted for the group's
    // translate or rotate.
    Rectangle bb = getBoundingBox();
    Element rect = doc.createElementNS("http://www.w3.org/2000/svg", "rect");
    rect.setAttribute("x", bb.getX()+"");
    rect.setAttribute("y", bb.getY()+"");
    rect.setAttribute("width", bb.getWidth()+"");
    rect.setAttribute("height", bb.getHeight()+"");
    rect.setAttribute("fill", "none");
    // The colour becomes an rgb() string, so Color.RED gives "rgb(255,0,0)".
    rect.setAttribute("stroke", "rgb("+c.getRed()+","+c.getGreen()+","+c.getBlue()+")");
    rect.setAttribute("stroke-width", thickness+"");
    rect.setAttribute("opacity", "0.5");
    
    return rect;
  }
  
  
  
  /**
   * Horizontal alignment.
   */
  public enum HAlignment {
    /**
     * The first argument is the lookup key for fromSyntax. The second is the SVG text-anchor
     * value.
     */
    LEFT("left", "start"),
    CENTER("center", "middle"),
    RIGHT("right", "end");
    
    private String syntax;
    private String svg;

    /**
     * Constructs the enumeration.
     * @param syntax Syntax.
     */
    HAlignment(String syntax, String svg) {
      this.syntax = syntax;
      this.svg = svg;
    }

    /**
     * Returns the syntax string.
     * @return String.
     */
    public String getSyntax() {
      return syntax;
    }
    
    /**
     * Static access from the enumeration.
     * 
     * @param syntax String.
     * @return Constant or NULL.
     */
    public static HAlignment fromSyntax(String syntax) {
      // Lookup is exact and case sensitive. Unknown strings and null both return null.
      return stringToEnum.get(syntax);
    }
    
    /**
     * String to enum map.
     * 
     * <p>Keys: Syntax strings, {@link String}. <br/>
     * Values: Enum, {@link HAlignment}.
     */
    private static final Map<String, HAlignment> stringToEnum = new HashMap<>();
    
    /**
     * Initialize the string to enum map.
     */
    static {
      // The map is filled in a static block because enum constants cannot read a static field
      // during their own construction.
      HAlignment[] constants = values();
      for(int i=0; i < constants.length; ++i) {
        HAlignment a = constants[i];
        stringToEnum.put(a.getSyntax(), a);
      }
    }
  }
  
  /**
   * Vertical alignment.
   */
  public enum VAlignment {
    /**
     * The second argument is the SVG baseline keyword for each alignment.
     */
    TOP("top", "hanging"),
    CENTER("center", "middle"),
    BOTTOM("bottom", "baseline");
    
    private String syntax;
    private String svg;

    /**
     * Constructs the enumeration.
     * @param syntax Syntax.
     */
    VAlignment(String syntax, String svg) {
      this.syntax = syntax;
      this.svg = svg;
    }

    /**
     * Returns the syntax string.
     * @return String.
     */
    public String getSyntax() {
      return syntax;
    }
    
    /**
     * Static access from the enumeration.
     * 
     * @param syntax String.
     * @return Constant or NULL.
     */
    public static VAlignment fromSyntax(String syntax) {
      return STRING_TO_ENUM.get(syntax);
    }
    
    /**
     * String to enum map.
     * 
     * <p>Keys: Syntax strings, {@link String}. <br/>
     * Values: Enum, {@link VAlignment}.
     */
    private static final Map<String, VAlignment> STRING_TO_ENUM = new HashMap<>();
    
    /**
     * Initialize the string to enum map.
     */
    static {
      VAlignment[] constants = values();
      for(int i=0; i < constants.length; ++i) {
        VAlignment a = constants[i];
        STRING_TO_ENUM.put(a.getSyntax(), a);
      }
    }
  }
  
  
  /**
   * Orientation.
   */
  public enum Orientation {
    HORIZONTAL("horizontal", ""),
    /**
     * The style string turns on top-to-bottom writing mode and keeps glyphs upright with an
     * orientation of 0 degrees.
     */
    VERTICAL_NO_GLYPH_ROTATION("vertical", "writing-mode: tb; glyph-orientation-vertical: 0;");
    
    private String syntax;
    private String svg;

    /**
     * Constructs the enumeration.
     * @param syntax Syntax.
     */
    Orientation(String syntax, String svg) {
      this.syntax = syntax;
      this.svg = svg;
    }

    /**
     * Returns the syntax string.
     * @return String.
     */
    public String getSyntax() {
      return syntax;
    }
    
    /**
     * Static access from the enumeration.
     * 
     * @param syntax String.
     * @return Constant or NULL.
     */
    public static Orientation fromSyntax(String syntax) {
      return STRING_TO_ENUM.get(syntax);
    }
    
    /**
     * String to enum map.
     * 
     * <p>Keys: Syntax strings, {@link String}. <br/>
     * Values: Enum, {@link Orientation}.
     */
    private static final Map<String, Orientation> STRING_TO_ENUM = new HashMap<>();
    
    /**
     * Initialize the string to enum map.
     */
    static {
      Orientation[] constants = values();
      for(int i=0; i < constants.length; ++i) {
        Orientation a = constants[i];
        STRING_TO_ENUM.put(a.getSyntax(), a);
      }
    }
  }
  
}
