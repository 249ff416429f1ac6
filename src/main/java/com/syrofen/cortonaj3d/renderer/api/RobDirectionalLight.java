/*
 * Adds a direction vector to the common RobLight settings.
 */
package com.syrofen.cortonaj3d.renderer.api;

public interface RobDirectionalLight extends RobLight
{
  public void setDirection(float[] direction);

  public float[] direction();
}
