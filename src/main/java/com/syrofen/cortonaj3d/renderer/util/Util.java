package com.syrofen.cortonaj3d.renderer.util;

/**
 * Small numeric helpers shared by the renderers.
 */
public final class Util {
  private Util() {
  }

  /**
   * Clamps value to the range min..max.
   */
  public static float cut(final float value, final float min, final float max) {
    return value < min ? min : (value > max ? max : value);
  }

  public static double cut(final double value, final double min, final double max) {
    return value < min ? min : (value > max ? max : value);
  }

  public static double sqr(final double value) {
    return value * value;
  }

  public static double max(final double a, final double b, final double c) {
    return Math.max(a, Math.max(b, c));
  }

  /**
   * Turns a color component in the range 0..1 into an unsigned byte 0..255 (values outside are
   * clamped).
   */
  public static byte translateColor(final double value) {
    return (byte) Math.round(cut(value, 0, 1) * 255);
  }
}
