/*
 * Adds location, attenuation and radius to the common RobLight settings.
 */
package com.syrofen.cortonaj3d.renderer.api;

public interface RobPointLight extends RobLight
{
  public void setLocation(float[] location);

  public float[] location();

  public void setAttenuation(float[] attenuation);

  public float[] attenuation();

  public void setRadius(float radius);

  public float radius();
}
