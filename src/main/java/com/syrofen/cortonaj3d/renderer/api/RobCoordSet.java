/*
 * Declares a float coordinate array passed with a separate count; face, line and point sets
 * reference it.
 */
package com.syrofen.cortonaj3d.renderer.api;

public interface RobCoordSet
{
  public void setCoords(float[] coords, int count);

  public float[] coords();

  public int coordCount();
}
