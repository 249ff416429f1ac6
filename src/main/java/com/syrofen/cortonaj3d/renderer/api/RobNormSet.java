/*
 * Declares a float normal array passed with a separate count; face sets reference it.
 */
package com.syrofen.cortonaj3d.renderer.api;

public interface RobNormSet
{
  public void setNormals(float[] normals, int count);

  public float[] normals();

  public int normalCount();
}
