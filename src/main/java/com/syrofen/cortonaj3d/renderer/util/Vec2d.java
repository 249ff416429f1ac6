/*
 * Static helpers on double[2] vectors using indices 0 and 1 only; most write into a
 * caller-supplied v and return it so calls can be chained.
 */
package com.syrofen.cortonaj3d.renderer.util;

public final class Vec2d {
  /**
   * Shared arrays read by set0, setX and setY; writing into them would change what those methods
   * produce.
   */
  public static final double[] ZERO = { 0f, 0f };
  public static final double[] ORTX = { 1f, 0f };
  public static final double[] ORTY = { 0f, 1f };

  private Vec2d() {
  }

  public static double[] newVec() {
    return new double[2];
  }

  public static double[] newVec(final float[] a) {
    return new double[] { a[0], a[1] };
  }

  public static double[] newVec(final double x, final double y) {
    return set(newVec(), x, y);
  }

  /**
   * Both components arrive as already-evaluated arguments, so callers such as mul, sub or minus
   * may pass the same array as v and a.
   */
  public static double[] set(final double[] v, final double x, final double y) {
    v[0] = x;
    v[1] = y;
    return v;
  }

  /**
   * Reads two consecutive values starting at offset; Pos6d uses offsets 2 and 4 to extract its X
   * and Y axes.
   */
  public static double[] copy(final double[] v, final float[] a, final int offset) {
    return set(v, a[offset], a[offset + 1]);
  }

  public static double[] copy(final double[] v, final double[] a, final int offset) {
    return Vec2d.set(v, a[offset], a[offset + 1]);
  }

  public static double[] copy(final double[] v, final double[] a) {
    return set(v, a[0], a[1]);
  }

  public static double[] set0(final double[] v) {
    return copy(v, ZERO);
  }

  public static double[] setX(final double[] v) {
    return copy(v, ORTX);
  }

  public static double[] setY(final double[] v) {
    return copy(v, ORTY);
  }

  /**
   * Rotate vector
   *
   * @param v   Destination vector
   * @param a   Source vector
   * @param sin Sine value of the rotation angle
   * @param cos Cosine value of the rotation angle
   */
  public static void rot(final double[] v, final double[] a, final double sin, final double cos) {
    set(v, a[0] * cos - a[1] * sin, a[0] * sin + a[1] * cos);
  }

  /**
   * Rotate vector
   *
   * @param v     Destination vector
   * @param a     Source vector
   * @param angle Rotation angle
   */
  public static void rot(final double[] v, final double[] a, final double angle) {
    // The four-argument overload computes x cos - y sin and x sin + y cos, a counterclockwise turn
    // for a positive angle in radians; (1,0) at pi/2 gives about (0,1).
    rot(v, a, Math.sin(angle), Math.cos(angle));
  }

  public static double prod(final double[] a, final double[] b) {
    return a[0] * b[0] + a[1] * b[1];
  }

  /**
   * The z component of the 3D cross product: positive when b lies counterclockwise from a, which
   * Pos6d.isLeftHanded tests for below zero.
   */
  public static double vecprod(final double[] a, final double[] b) {
    return a[0] * b[1] - a[1] * b[0];
  }

  public static double modSq(final double[] a) {
    return prod(a, a);
  }

  public static double mod(final double[] a) {
    return Math.sqrt(modSq(a));
  }

  public static boolean is0(final double[] a) {
    return (a[0] == 0 && a[1] == 0);
  }

  public static boolean equals(final double[] a, final double[] b) {
    return (a[0] == b[0] && a[1] == b[1]);
  }

  /**
   * A zero vector leaves v unwritten, so v keeps its previous contents unless it is a itself.
   */
  public static double[] norm(final double[] v, final double[] a) {
    double m = Vec2d.modSq(a);
    if (m > 0) {
      m = 1 / Math.sqrt(m);
      Vec2d.mul(v, a, m);
    }
    return v;
  }

  public static double[] minus(final double[] v, final double[] a) {
    return set(v, -a[0], -a[1]);
  }

  public static double[] add(final double[] v, final double[] a, final double[] b) {
    return set(v, a[0] + b[0], a[1] + b[1]);
  }

  public static double[] sub(final double[] v, final double[] a, final double[] b) {
    return Vec2d.set(v, a[0] - b[0], a[1] - b[1]);
  }

  public static double[] mul(final double[] v, final double[] a, final double k) {
    return set(v, a[0] * k, a[1] * k);
  }

  /**
   * k = 0 makes the factor infinite, giving infinite or NaN components.
   */
  public static double[] div(final double[] v, final double[] a, final double k) {
    return mul(v, a, 1 / k);
  }
}
