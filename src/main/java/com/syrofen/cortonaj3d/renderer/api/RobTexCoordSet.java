/*
 * Declares a float texture-coordinate array passed with a separate count; face sets reference it.
 */
package com.syrofen.cortonaj3d.renderer.api;

public interface RobTexCoordSet
{
  public void setTexCoords(float[] texCoords, int count);

  public float[] texCoords();

  public int texCoordCount();
}
