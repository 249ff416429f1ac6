/*
 * Declares a float color array passed with a separate count; face, line and point sets reference
 * it.
 */
package com.syrofen.cortonaj3d.renderer.api;

public interface RobColorSet
{
  public void setColors(float[] colors, int count);

  public float[] colors();

  public int colorCount();
}
