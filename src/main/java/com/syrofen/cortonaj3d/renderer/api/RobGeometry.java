/*
 * Base for face, line, point and bitmap geometry, declaring reset and hint flags.
 */
package com.syrofen.cortonaj3d.renderer.api;

public interface RobGeometry 
{
  /**
   * Each flag is a distinct bit, so they combine with OR, e.g. SOLID|CCW is 0x0003.
   */
  public static final int SOLID = 0x0001;
  public static final int CCW = 0x0002;
  public static final int NORMAL_PER_VERTEX = 0x0004;
  public static final int COLOR_PER_VERTEX = 0x0008;

  public void reset();
}
