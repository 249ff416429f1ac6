/*
 * Adds a scale factor to the common RobCamera settings.
 */
package com.syrofen.cortonaj3d.renderer.api;

public interface RobOrthogonalCamera extends RobCamera
{
  public void setScaleFactor(float scaleFactor);

  public float scaleFactor();
}
