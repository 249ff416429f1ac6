/*
 * Adds direction, location, attenuation, radius, cut-off angle and beam width to RobLight; it
 * repeats members of RobPointLight without extending it, so a spot light is not a RobPointLight.
 */
package com.syrofen.cortonaj3d.renderer.api;

public interface RobSpotLight extends RobLight
{
  public void setDirection(float[] direction);

  public float[] direction();

  public void setLocation(float[] location);

  public float[] location();

  public void setAttenuation(float[] attenuation);

  public float[] attenuation();

  public void setRadius(float radius);

  public float radius();

  public void setCutOffAngle(float cutOffAngle);

  public float cutOffAngle();

  public void setBeamWidth(float beamWidth);

  public float beamWidth();
}
