package com.milaren.util.gui;

/**
 * Interface that holds all constants needed for the
 * {@link DFXYConstraints} and the {@link DFXYLayout}
 */
public interface DFXYConstants {
  
  /**
   * Flag: the location is scaled with the container's size.
   */ 
  public static final int RELATIVE = 0x1;
  
  /**
   * Flag: the left edge of the bounds is at the location.
   */ 
  public static final int LEFT = 0x2;
  
  /**
   * Flag: the top edge of the bounds is at the location.
   */ 
  public static final int TOP = 0x4;
  
  /**
   * Flag: the right edge of the bounds is at the location.
   */ 
  public static final int RIGHT = 0x8;
  
  /**
   * Flag: the bottom edge of the bounds is at the location.
   */ 
  public static final int BOTTOM = 0x10;
  
  /**
   * No horizontal flag: the bounds are centered horizontally at the location.
   */ 
  public static final int HORIZONTALCENTER = 0x0;
  
  /**
   * No vertical flag: the bounds are centered vertically at the location.
   */ 
  public static final int VERTICALCENTER = 0x0;
  
  /**
   * Constraint to locate a component. If a component is added, then the location
   * of the component is moved so, that the TOP left corner of the components' bounds
   * is at the location of the constraint within the current layout.
   */ 
  public static final int TOPLEFT = TOP | LEFT;
  
  /**
   * Constraint to locate a component. If a component is added, then the location
   * of the component is moved so, that the TOP right corner of the components' bounds
   * is at the location of the constraint within the current layout.
   */ 
  public static final int TOPRIGHT = TOP | RIGHT;
  
  /**
   * Constraint to locate a component. If a component is added, then the location
   * of the component is moved so, that the TOP center of the components' bounds
   * is at the location of the constraint within the current layout.
   */ 
  public static final int TOPCENTER = TOP | HORIZONTALCENTER;
  
  /**
   * Constraint to locate a component. If a component is added, then the location
   * of the component is moved so, that the BOTTOM left corner of the components' bounds
   * is at the location of the constraint within the current layout.
   */ 
  public static final int BOTTOMLEFT = BOTTOM | LEFT;

  /**
   * Constraint to locate a component. If a component is added, then the location
   * of the component is moved so, that the BOTTOM right corner of the components' bounds
   * is at the location of the constraint within the current layout.
   */ 
  public static final int BOTTOMRIGHT = BOTTOM | RIGHT;

  /**
   * Constraint to locate a component. If a component is added, then the location
   * of the component is moved so, that the BOTTOM center of the components' bounds
   * is at the location of the constraint within the current layout.
   */ 
  public static final int BOTTOMCENTER = BOTTOM | HORIZONTALCENTER;

  /**
   * Constraint to locate a component. If a component is added, then the location
   * of the component is moved so, that the center left of the components' bounds
   * is at the location of the constraint within the current layout.
   */ 
  public static final int CENTERLEFT = LEFT | VERTICALCENTER;

  /**
   * Constraint to locate a component. If a component is added, then the location
   * of the component is moved so, that the center right of the components' bounds
   * is at the location of the constraint within the current layout.
   */ 
  public static final int CENTERRIGHT = RIGHT | VERTICALCENTER;

  /**
   * Constraint to locate a component. If a component is added, then the location
   * of the component is moved so, that the center of the components' bounds
   * is at the location of the constraint within the current layout.
   */ 
  public static final int CENTER = HORIZONTALCENTER | VERTICALCENTER;
  
  /**
   * Same as {@link #TOPLEFT}, but the location is scaled by the ratio of the
   * container's actual size to the suggested size of the layout.
   */
  public static final int TOPLEFT_RELATIVE = TOPLEFT | RELATIVE;
  
  /**
   * Same as {@link #TOPRIGHT}, but the location is scaled by the ratio of the
   * container's actual size to the suggested size of the layout.
   */
  public static final int TOPRIGHT_RELATIVE = TOPRIGHT | RELATIVE;

  /**
   * Same as {@link #TOPCENTER}, but the location is scaled by the ratio of the
   * container's actual size to the suggested size of the layout.
   */
  public static final int TOPCENTER_RELATIVE = TOPCENTER | RELATIVE;


  /**
   * Same as {@link #BOTTOMLEFT}, but the location is scaled by the ratio of the
   * container's actual size to the suggested size of the layout.
   */
  public static final int BOTTOMLEFT_RELATIVE = BOTTOMLEFT | RELATIVE;

  /**
   * Same as {@link #BOTTOMRIGHT}, but the location is scaled by the ratio of the
   * container's actual size to the suggested size of the layout.
   */
  public static final int BOTTOMRIGHT_RELATIVE = BOTTOMRIGHT | RELATIVE;

  /**
   * Same as {@link #BOTTOMCENTER}, but the location is scaled by the ratio of the
   * container's actual size to the suggested size of the layout.
   */
  public static final int BOTTOMCENTER_RELATIVE = BOTTOMCENTER | RELATIVE;

  /**
   * Same as {@link #CENTERLEFT}, but the location is scaled by the ratio of the
   * container's actual size to the suggested size of the layout.
   */
  public static final int CENTERLEFT_RELATIVE = CENTERLEFT | RELATIVE;

  /**
   * Same as {@link #CENTERRIGHT}, but the location is scaled by the ratio of the
   * container's actual size to the suggested size of the layout.
   */
  public static final int CENTERRIGHT_RELATIVE = CENTERRIGHT | RELATIVE;

  /**
   * Same as {@link #CENTER}, but the location is scaled by the ratio of the
   * container's actual size to the suggested size of the layout.
   */
  public static final int CENTER_RELATIVE = CENTER | RELATIVE;
  
  /** Flag: the width is scaled with the container's width. */
  public static final int WIDTH_RELATIVE = 0x20; 
  /** Flag: the height is scaled with the container's height. */
  public static final int HEIGHT_RELATIVE = 0x40;

  /**
   * Combine with a location constant; SIZE_RELATIVE is a size mask and does not move the location.
   */
  public static final int SIZE_RELATIVE = WIDTH_RELATIVE | HEIGHT_RELATIVE;

}
