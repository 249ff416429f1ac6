package com.milaren.util.gui;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Constraints for a component that is laid out by the {@link DFXYLayout}.
 * You should add only constraints that have set a bound and either a 
 * horizontal or a vertical layout constraint.
 */
public class DFXYConstraints implements DFXYConstants {

  /**
   * Creates new constraints, where the bound is interpreted as a direct
   * constraint and the int are combined ored DFXYConstants.
   */
  public DFXYConstraints(Rectangle bounds, int relative) {
    setBounds(bounds);
    // The flags replace the default, so omitting SIZE_RELATIVE here turns off size scaling.
    m_relative = relative;
  }
  
  /**
   * Creates new constraints, where the bound is interpreted as a direct
   * constraint and the int are combined ored DFXYConstants.
   */
  public DFXYConstraints(int x, int y, int w, int h, int relative) {
    setBounds(x, y, w, h);
    m_relative = relative;
  }

  /**
   * Creates new constraints, where the Point is interpreted as indirect
   * constraint and the int are combined ored DFXYConstants.
   */
  public DFXYConstraints(Point location, int relative) {
    // Location only: the size stays null and the layout uses the preferred size.
    m_location = location;
    m_relative = relative;
  }
  
  /**
   * Creates new constraints, where the given position is interpreted as indirect
   * constraint and the int are combined ored DFXYConstants.
   */
  public DFXYConstraints(int x, int y, int relative) {
    m_location = new Point(x, y);
    m_relative = relative;
  }
  
  /**
   * Creates new constraints, where the bound is interpreted as a direct constraint.
   * The constraints are relative to the left top. If you need other constraints
   * use {@link #DFXYConstraints(Rectangle, int)}.
   */
  public DFXYConstraints(Rectangle bounds) {
    // Keeps the default flags TOPLEFT_RELATIVE|SIZE_RELATIVE, so location and size are both
    // scaled.
    setBounds(bounds);
  }

  /**
   * Creates new constraints, where the bound is interpreted as a direct constraint.
   * The constraints are relative to the left top. If you need other constraints
   * use {@link #DFXYConstraints(int, int, int, int, int)}.
   */
  public DFXYConstraints(int x, int y, int w, int h) {
    setBounds(x, y, w, h);
  }

  /**
   * Creates new constraints, where the point is interpreted as indirect constraint.
   * The constraint are relative to the left top. If you need other constraints
   * use {@link #DFXYConstraints(Point, int)}. 
   */
  public DFXYConstraints(Point location) {
    m_location = location;
  } 
  
  /**
   * Creates new constraints, where the given position is interpreted as indirect constraint.
   * The constraints are relative to the left top. If you need other constraints
   * use {@link #DFXYConstraints(int, int, int)}. 
   */
  public DFXYConstraints(int x, int y) {
    m_location = new Point(x, y);
  }

  /**
   * Sets location and size, which makes these constraints direct constraints.
   */
  public void setBounds(Rectangle bounds) {
    // Copies the rectangle's location and size, so later changes to the argument do not affect
    // these constraints.
    m_location = bounds.getLocation();
    m_size = bounds.getSize();
  }

  /**
   * Sets location and size, which makes these constraints direct constraints.
   */
  public void setBounds(int x, int y, int w, int h) {
    m_location = new Point(x, y);
    m_size = new Dimension(w, h);
  }

  /**
   * The point is stored, not copied; mutating it later moves the component on the next layout.
   */
  public void setLocation(Point location) {
    m_location = location;
  }
  
  public void setLocation(int x, int y) {
    m_location = new Point(x, y);
  }
  
  public void setSize(Dimension size) {
    m_size = size;
  }
  
  public void setSize(int width, int height) {
    m_size = new Dimension(width, height);
  }
  
  public void setRelative(int relative) {
    m_relative = relative;
  }

  public Rectangle getBounds() {
    if (m_size == null) {
      // Without a size the rectangle is zero by zero at the location.
      return new Rectangle(m_location);
    }
    return new Rectangle(m_location, m_size);
  }
  
  public Point getLocation() {
    // Throws NullPointerException if no location was ever set.
    return new Point(m_location);
  }
  
  public Dimension getSize() {
    if (m_size == null) {
      return null;
    }
    return new Dimension(m_size);
  }
  
  public int getRelative() {
    return m_relative;
  }
  
  Point m_location = null;
  Dimension m_size = null;
  /**
   * Default: top-left anchored, with location, width and height all scaled.
   */
  int m_relative = TOPLEFT_RELATIVE|SIZE_RELATIVE;

}
