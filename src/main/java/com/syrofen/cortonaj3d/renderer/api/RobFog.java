/*
 * Declares fog with a type, a range and a color.
 */
package com.syrofen.cortonaj3d.renderer.api;

public interface RobFog
{
  /**
   * The two values setType takes.
   */
  public static final int LINEAR = 0;
  public static final int EXPONENTIAL = 1;

  public void setType(int type);

  public int type();

  public void setRange(float range);

  public float range();

  public void setColor(float[] color);

  public float[] color();
}
