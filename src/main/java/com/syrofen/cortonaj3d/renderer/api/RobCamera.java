/*
 * Declares the transform and the minZ and maxZ values shared by the orthogonal and perspective
 * cameras.
 */
package com.syrofen.cortonaj3d.renderer.api;

public interface RobCamera
{
  public void setTransform(float[] transform);

  public float[] transform();

  public void setMinZ(float minZ);

  public float minZ();

  public void setMaxZ(float maxZ);

  public float maxZ();
}
