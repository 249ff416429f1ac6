package com.milaren.util.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

/**
 * Layout manager that places components at the locations given by their
 * {@link DFXYConstraints}. A constraint holds a location, an optional size
 * and flags from {@link DFXYConstants}.
 * <ul>
 * <li>Without a size the preferred size of the component is used.</li>
 * <li>A size below 1 in one direction is replaced by the preferred size in
 * that direction.</li>
 * <li>LEFT/RIGHT and TOP/BOTTOM decide which edge of the bounds is put at the
 * location; without them the bounds are centered at the location.</li>
 * <li>With RELATIVE the location, and with WIDTH_RELATIVE/HEIGHT_RELATIVE the
 * size, is scaled by the ratio of the container's actual size to the suggested
 * size of the layout.</li>
 * </ul>
 * A component added without constraints is placed at (0, 0).
 * Example:
 * <pre>
 *   p.setLayout(new DFXYLayout(500, 500));
 *   p.add(a, new DFXYConstraints(0, 0, DFXYConstants.CENTER));    
 *   p.add(b, new DFXYConstraints(100, 100, DFXYConstants.BOTTOMRIGHT));    
 *   p.add(c, new DFXYConstraints(500, 500, DFXYConstants.BOTTOMRIGHT|DFXYConstants.RELATIVE));
 * </pre>
 * Without a suggested size the preferred size of the container is the area
 * spanned by all visible components plus the insets.
 */
public class DFXYLayout implements LayoutManager2, DFXYConstants {

  /**
   * Suggested size; when null no scaling happens and the preferred size is computed from the
   * children.
   */
  private final Dimension size;

  private final Map<Component, DFXYConstraints> constraintsMap = new HashMap<Component, DFXYConstraints>();


  /**
   * Creates default constructor.
   */
  public DFXYLayout() {
    this(null);
  }

  /**
   * Creates default constructor with suggested size 
   */
  public DFXYLayout(Dimension size) {
    this.size = size;
  } 

  /**
   * Creates default constructor with suggested size 
   */
  public DFXYLayout(int width, int height) {
    this(new Dimension(width, height));
  } 


  /**
   * Does nothing; components are registered with constraint objects.
   */
  public void addLayoutComponent(String name, Component comp) {
    
  }


  /**
   * Adds a layout component.
   *  
   * @throws IllegalArgumentException If not a DFXYConstraints object.
   */
  public void addLayoutComponent(Component comp, Object constraints) {
    // A null constraint places the component at (0, 0) with the default relative flags.
    if (constraints == null)
      setConstraints(comp, new DFXYConstraints(0, 0));
    else if (constraints instanceof DFXYConstraints)
      setConstraints(comp, (DFXYConstraints) constraints);
    else {
      throw new IllegalArgumentException();
    }
  }


  /**
   * Removes a component from the internal look up table.
   */
  public void removeLayoutComponent(Component comp) {
    constraintsMap.remove(comp);
  }


  /**
   * The suggested size if one was given, otherwise the area the components need.
   */
  public Dimension preferredLayoutSize(Container parent) {
    if (size != null)
      return new Dimension(size);
    return layoutSize(parent);
  }


  /**
   * Needs the same space as the preferred size.
   */
  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }


  /**
   * Same as the suggested size or infinite in each dimension.
   */
  public Dimension maximumLayoutSize(Container parent) {
    if (size != null)
      return new Dimension(size);
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }


  /**
   * Lays out all visible components of the given container that have
   * constraints.
   */
  public void layoutContainer(Container parent) {
    float xRate = 1.0f;
    float yRate = 1.0f;
    if (size != null) {
      Dimension actual = parent.getSize();
      // Rate example: suggested 500 wide, actual 1000 gives xRate 2.0. A suggested width of 0
      // yields Infinity or NaN.
      xRate = actual.width / (float) size.width;
      yRate = actual.height / (float) size.height;
    }
    Insets in = parent.getInsets();

    // layout all components
    Component[] children = parent.getComponents();
    for (Component comp : children) {
      if (!comp.isVisible())
        continue;
      DFXYConstraints cons = constraintsMap.get(comp);
      if (cons == null)
        continue;
      Rectangle bounds = createBoundsFor(comp, in, cons, xRate, yRate);
      // This block computes nothing that is used; the bounds come only from createBoundsFor.
      if (comp instanceof Container) {
        Container container = (Container)comp;
        LayoutManager layout = container.getLayout();
        if (layout instanceof DFXYLayout) {
          DFXYLayout xylayout = (DFXYLayout)layout;
          Dimension containerSize = comp.getSize();
        }
      }
      comp.setBounds(bounds);
    }
  }

  private Rectangle createBoundsFor(Component comp, Insets in, DFXYConstraints cons, float xRate, float yRate) {
    Rectangle bounds = new Rectangle(cons.m_location);
    if (cons.m_size == null) {
      Dimension preferredSize = comp.getPreferredSize();
      bounds.setSize(preferredSize);
    } else {
      // Size scaling applies only when both dimensions are at least 1; a partial size uses the
      // preferred size unscaled.
      if (cons.getSize().width >= 1 && cons.getSize().height >= 1) {
        bounds.setSize(cons.m_size);  
        if ((cons.m_relative&SIZE_RELATIVE) != 0) {
          doRelativeSize(cons.m_relative, bounds, xRate, yRate);                  
        }
      } else {
        bounds.setSize(withPreferred(cons.m_size, comp));
      }
    }
    // Scaling and anchoring run after the size is final, since RIGHT/BOTTOM and centering subtract
    // the width or height.
    doRelative(cons.m_relative, bounds, xRate, yRate);
    // Insets are added last, so they are never scaled.
    bounds.x += in.left;
    bounds.y += in.top;
    return bounds;
  }

  /**
   * The size with each dimension below 1 taken from the component's preferred size.
   */
  private static Dimension withPreferred(Dimension size, Component comp) {
    Dimension preferredSize = comp.getPreferredSize();
    return new Dimension(size.width < 1 ? preferredSize.width : size.width,
        size.height < 1 ? preferredSize.height : size.height);
  }


  /**
   * Returns the alignment in X direction, always 0.0 (left alignment).
   */
  public float getLayoutAlignmentX(Container target) {
    return 0f;
  }


  /**
   * Returns the alignment in Y direction, always 0.0 (top alignment).
   */
  public float getLayoutAlignmentY(Container target) {
    return 0f;
  }


  /**
   * Does nothing here. This implementation rebuilds the layout completely
   * on every call.
   */
  public void invalidateLayout(Container target) {
    // do nothing because we always calculate all components
  }


  /**
   * Sets the constraints for the given component, replacing any constraints
   * set before. There is no internal check or tracking of changes.
   * 
   * @param component The component the constraints are put for.
   * @param constraints The new constraints of the component.
   */
  public void setConstraints(Component component, DFXYConstraints constraints) {
    constraintsMap.put(component, constraints);
  }


  /**
   * Returns the constraints associated to the given component. If nothing
   * is found, then null is returned.
   */
  public DFXYConstraints getConstraints(Component comp) {
    return constraintsMap.get(comp);
  }


  /**
   * Returns the used dimension. This might be <code>null</code>, if its not
   * needed.
   * 
   * @return The suggested size.
   */
  public Dimension getSize() {
    if (size == null)
      return null;
    return new Dimension(size);
  }

  /**
   * Return the area needed according to the given constraints, including
   * the container's insets.
   */
  private Dimension layoutSize(Container parent) {
    Insets in = parent.getInsets();
    Dimension size = minimumSize(parent.getComponents());
    if (in != null) {
      size.width += in.left + in.right;
      size.height += in.top + in.bottom;
    }
    return size;
  }
  
  /**
   * Compute the area spanned by all visible components.
   */
  private Dimension minimumSize(Component[] components) {
    Dimension min = new Dimension();
    for (Component comp : components) {
      if (!comp.isVisible())
        continue;
      DFXYConstraints cons = constraintsMap.get(comp);
      if (cons == null)
        continue;
      Dimension size = cons.m_size;
      if (size == null) {
        size = comp.getPreferredSize();
      } else if (size.width < 1 || size.height < 1) {
        size = withPreferred(size, comp);
      }
      // Anchor and relative flags are ignored here: the extent is location plus size, e.g.
      // (100,50)+(30,20) gives 130 by 70.
      int right = cons.m_location.x + size.width;
      int bottom = cons.m_location.y + size.height;
      if (right > min.width)
        min.width = right;
      if (bottom > min.height)
        min.height = bottom;
    }
    return min;
  }


  /**
   * Position the given bounds according to the relative flags given.
   * 
   * @param relative
   *          The relative flags.
   * @param bounds
   *          The bounds that are to be moved.
   */
  private void doRelative(int relative, Rectangle bounds, float xRate, float yRate) {
    if ((relative & RELATIVE) == RELATIVE) {
      // The float product is cast back to int, so fractions are dropped, e.g. 75 * 1.5 becomes
      // 112.
      bounds.x *= xRate;
      bounds.y *= yRate;
    }

    // horizontal relative position
    if ((relative & RIGHT) == RIGHT) {
      bounds.x -= bounds.width;
    } else if ((relative & LEFT) == 0) {
      // Centering subtracts half the width with integer division, e.g. width 7 moves left by 3.
      bounds.x -= bounds.width / 2;
    }

    // vertical relative position
    if ((relative & BOTTOM) == BOTTOM) {
      bounds.y -= bounds.height;
    } else if ((relative & TOP) == 0) {
      bounds.y -= bounds.height / 2;
    }
    
  }
  
  
  /**
   * Scales the width and/or height of the bounds according to the size flags.
   */
  private void doRelativeSize(int relative, Rectangle bounds, float xRate, float yRate) {
    if (( (relative & WIDTH_RELATIVE) == WIDTH_RELATIVE) ) {
      bounds.width *= xRate;
    }
    if (( (relative & HEIGHT_RELATIVE)==HEIGHT_RELATIVE) ) {
      bounds.height *= yRate;
    }
    
  }
  

}
