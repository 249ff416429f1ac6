/*
 * Adds a view angle to the common RobCamera settings.
 */
package com.syrofen.cortonaj3d.renderer.api;

public interface RobPerspectiveCamera extends RobCamera
{
  public void setViewAngle(float viewAngle);

  public float viewAngle();
}
