/*
 * A point light for the software renderer. Each setter forwards to PointLight and then sets its
 * own bit in m_changed, so later code can tell which properties changed. Every bit starts set, so
 * at first all properties count as changed.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.renderer.core.PointLight;

/**
 * Emits light equally in all directions.
 */
final class SRPointLight extends PointLight implements SRLight
{
  /**
   * Distinct powers of two, so ORing them into m_changed keeps each property's bit separate.
   */
  private static final int INTENSITY = 1;
  private static final int AMBIENT_INTENSITY = 2;
  private static final int COLOR = 4;
  private static final int STATE = 8;
  private static final int LOCATION = 16;
  private static final int ATTENUATION = 32;
  private static final int RADIUS = 64;
  /**
   * All seven bits start set, so nothing is treated as unchanged before its first setter call.
   */
  private int m_changed = INTENSITY | AMBIENT_INTENSITY | COLOR | STATE | LOCATION | ATTENUATION | RADIUS;

  @Override
  public void setIntensity(final float intensity)
  {
    super.setIntensity(intensity);
    m_changed |= INTENSITY;
  }

  @Override
  public void setAmbientIntensity(final float intensity)
  {
    super.setAmbientIntensity(intensity);
    m_changed |= AMBIENT_INTENSITY;
  }

  @Override
  public void setColor(final float[] color)
  {
    super.setColor(color);
    m_changed |= COLOR;
  }

  @Override
  public void enable(final boolean on)
  {
    super.enable(on);
    m_changed |= STATE;
  }

  @Override
  public void setLocation(final float[] location)
  {
    super.setLocation(location);
    m_changed |= LOCATION;
  }

  @Override
  public void setAttenuation(final float[] attenuation)
  {
    super.setAttenuation(attenuation);
    m_changed |= ATTENUATION;
  }

  @Override
  public void setRadius(final float radius)
  {
    super.setRadius(radius);
    m_changed |= RADIUS;
  }
}
