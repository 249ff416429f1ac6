/*
 * Declares settings shared by directional, point and spot lights: intensity, ambient intensity,
 * color and an enabled flag set through enable.
 */
package com.syrofen.cortonaj3d.renderer.api;

public interface RobLight
{
  public void setIntensity(float intensity);

  public float intensity();

  public void setAmbientIntensity(float ambientIntensity);

  public float ambientIntensity();

  public void setColor(float[] color);

  public float[] color();

  public void enable(boolean enabled);

  public boolean isEnabled();
}
