/*
 * Declares the surface layers draw into: initialize attaches it to an AWT Container, and
 * enableOffScreen switches to an off-screen size and reports success. It exposes its container,
 * component and glass pane, a rendering style, the rendered image, and shutdown and cleanup calls.
 */
package com.syrofen.cortonaj3d.renderer.api;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.RenderedImage;

public interface RobView
{
  /**
   * Values for setRenderingStyle, numbered 0 to 3 as plain values, not bits.
   */
  public final static int SHADING                   = 0;
  public final static int SHADING_WITH_EDGES        = 1;
  public final static int WIRE_FRAME                = 2;
  public final static int WIRE_FRAME_WITH_HIDDEN_REMOVAL = 3;

  public void initialize(Container container);
  public boolean enableOffScreen(int width, int height);
  public void disableOffScreen();
  public boolean isOffScreen();

  public Container container();
  public Component component();

  public void shutdown();
  public void cleanup();

  public void setRenderingStyle(int renderingStyle);
  public int renderingStyle();

  public void setGlassPane(Component glassPane);
  public Component glassPane();

  public RenderedImage getRenderedImage();
  public void animateCanvas();
}
