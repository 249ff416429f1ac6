package com.syrofen.cortonaj3d.renderer.util;

public final class Pos6d {
  /**
   * Layout is origin at 0..1, then the X and Y basis vectors at 2..3 and 4..5.
   */
  private static final double[] identPos = { 0, 0, 1, 0, 0, 1 };

  private static final double EPS = 0.01;


  private Pos6d() {
  }

  public static double[] getIdentity() {
    return identPos.clone();
  }

  public static double[] newPos() {
    return new double[6];
  }

  public static double[] copy(final double[] dst, final double[] src) {
    assert dst.length == 6 && src.length == 6 : "Invalid Pos6d length";
    System.arraycopy(src, 0, dst, 0, 6);
    return dst;
  }

  public static double[] copy(final double[] dst, final float[] src) {
    assert dst.length == 6 && src.length == 6 : "Invalid Pos6d length";
    for (int i = 0; i < 6; i++)
      dst[i] = src[i];
    return dst;
  }

  public static double[] ortX(final double[] dst, final double[] pos) {
    assert pos.length == 6 : "Invalid Pos6d length";
    return Vec2d.copy(dst, pos, 2);
  }

  public static double[] ortX(final double[] pos) {
    return ortX(Vec2d.newVec(), pos);
  }

  public static double[] ortY(final double[] dst, final double[] pos) {
    assert pos.length == 6 : "Invalid Pos6d length";
    return Vec2d.copy(dst, pos, 4);
  }

  public static double[] ortY(final double[] pos) {
    return ortY(Vec2d.newVec(), pos);
  }

  /**
   * Transform point to the coordinate system defined by Pos6d
   *
   * @param dst       Point in the new basis
   * @param dstOffset offset in the buffer dst, where Vec2d value must be placed
   * @param base      Coordinate system basis
   * @param src       Source Vec2d in the old coordinates
   * @param srcOffset offset of Vec2d value in buffer
   */
  public static void pntToBas(final double[] dst, final int dstOffset, final double[] base, final double[] src, final int srcOffset) {
    assert base.length == 6 : "Invalid Pos6d length";

    // Result is origin + x*ortX + y*ortY; e.g. origin (1,1) with identity axes maps (2,3) to
    // (3,4).
    final double x = (src[srcOffset] * base[2] + src[srcOffset + 1] * base[4] + base[0]);
    final double y = (src[srcOffset] * base[3] + src[srcOffset + 1] * base[5] + base[1]);
    // Components are computed before writing, so dst and src may overlap at the same offset.
    dst[dstOffset + 0] = x;
    dst[dstOffset + 1] = y;
  }

  /**
   * Transform point to the coordinate system defined by Pos6d
   *
   * @param dst  Point in the new basis
   * @param base Coordinate system basis
   * @param src  Source point in the old coordinates
   */
  public static void pntToBas(final double[] dst, final double[] base, final double[] src) {
    pntToBas(dst, 0, base, src, 0);
  }

  /**
   * Points are packed as pairs; both arrays need at least 2 * count values.
   */
  public static void pntsToBas(double[] dst, double[] base, double[] src, int count) {
    for (int i = 0; i < count; i++) {
      int offset = 2 * i;
      pntToBas(dst, offset, base, src, offset);
    }
  }

  /**
   * Transform vector to the coordinate system defined by Pos6d
   *
   * @param dst       Vector in the new basis
   * @param dstOffset offset Vec2d value in buffer
   * @param base      Coordinate system basis
   * @param src       Source Vec2d in the old coordinates
   * @param srcOffset offset of Vec2d value in buffer
   */
  public static void vecToBas(final double[] dst, final int dstOffset, final double[] base, final double[] src, final int srcOffset) {
    assert base.length == 6 : "Invalid Pos6d length";

    // Like pntToBas without the origin, so only the basis applies.
    final double x = src[srcOffset] * base[2] + src[srcOffset + 1] * base[4];
    final double y = src[srcOffset] * base[3] + src[srcOffset + 1] * base[5];
    dst[dstOffset + 0] = x;
    dst[dstOffset + 1] = y;
  }

  public static void vecToBas(final double[] dst, final double[] base, final double[] src) {
    vecToBas(dst, 0, base, src, 0);
  }

  public static void vecsToBas(double[] dst, double[] base, double[] src, int count) {
    for (int i = 0; i < count; i++) {
      int offset = 2 * i;
      vecToBas(dst, offset, base, src, offset);
    }
  }

  public static void posToBas(double[] dst, double[] base, double[] src) {
    assert dst.length == 6 && src.length == 6 : "Invalid Pos6d length";
    // The origin and both axes are transformed as vectors, then the base origin is added to the
    // origin only, giving base applied after src.
    Pos6d.vecsToBas(dst, base, src, 3);
    dst[0] += base[0];
    dst[1] += base[1];
  }

  public static void makeIdentity(final double[] pos) {
    copy(pos, identPos);
  }

  /**
   * Invert position (matrix).
   *
   * @param dst destination position matrix
   */
  public static double[] invert(final double[] dst, double[] src) {
    assert dst.length == 6 && src.length == 6 : "Invalid Pos6d length";
    // Inverting in place reads a copy, since dst is written before src is fully read.
    if (src == dst)
      src = copy(newPos(), src);
    // The swapped diagonal and negated off-diagonal are the 2x2 adjugate; dividing by the
    // determinant gives the inverse.
    dst[2] = src[5];
    dst[3] = -src[3];
    dst[4] = -src[4];
    dst[5] = src[2];
    final double d = src[2] * src[5] - src[3] * src[4];
    // A singular basis leaves the adjugate unscaled instead of dividing by zero.
    if (d != 0) {
      final double k = 1 / d;
      for (int i = 2; i < 6; i++) dst[i] *= k;
    }

    // New origin is the old origin, negated and transformed by the inverted basis
    dst[0] = -src[0] * dst[2] - src[1] * dst[4];
    dst[1] = -src[0] * dst[3] - src[1] * dst[5];

    return dst;
  }

  /**
   * Returns maximal scale multiplier
   *
   * @param pos matrix to get data from
   * @return maximal scale multiplier
   */
  public static double maxScale(final double[] pos) {
    final double[] ort = Vec2d.newVec();
    final double mx = Vec2d.modSq(ortX(ort, pos));
    final double my = Vec2d.modSq(ortY(ort, pos));
    // Only the larger squared length is rooted; e.g. axis lengths 2 and 3 give 3.
    return Math.sqrt(Math.max(mx, my));
  }

  public static double avrScale(final double[] pos) {
    final double[] ort = Vec2d.newVec();
    final double mx = Vec2d.modSq(ortX(ort, pos));
    final double my = Vec2d.modSq(ortY(ort, pos));
    return Math.sqrt((mx + my) / 2);
  }

  public static boolean isLeftHanded(final double[] pos) {
    // A negative 2D cross product means Y lies clockwise from X; a zero product counts as
    // right-handed.
    return Vec2d.vecprod(Pos6d.ortX(pos), Pos6d.ortY(pos)) < 0;
  }

  public static boolean isOrthonormal(final double[] pos) {
    final double[] x = ortX(pos);
    final double[] y = ortY(pos);
    final double mx = Vec2d.modSq(x);
    if (Math.abs(mx - 1) > EPS) return false;
    final double my = Vec2d.modSq(y);
    if (Math.abs(my - 1) > EPS) return false;
    final double m = Vec2d.prod(x, y);
    // Squared dot product compared with EPS times the squared lengths bounds the squared cosine
    // between the axes.
    if (m * m > EPS * mx * my) return false;
    return true;
  }
}
