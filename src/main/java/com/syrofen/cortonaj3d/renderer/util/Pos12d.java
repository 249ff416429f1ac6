/*
 * Static helpers over 12-element double arrays that hold an affine 3D transform: the origin in
 * 0..2, then the X, Y and Z axis vectors in 3..5, 6..8 and 9..11. A point maps to origin + x·X +
 * y·Y + z·Z, and a vector maps the same way without the origin. posToBas chains two transforms on
 * that basis. Around this sit conversion from 6-element 2D positions and from axis-angle
 * rotations, inversion, rebuilding axes from cross products, and scale, handedness and
 * orthonormality tests. Most methods fill a caller-given dst and return it; array lengths are
 * checked only by assertions.
 */
package com.syrofen.cortonaj3d.renderer.util;

/**
 * Helper class to produce primitive operations over 12-component homogeneous transformation matrix that describes 3D position,
 * orientation and scale, represented as double array. This is 3D equivalent of {@link Pos6d}.
 */
public final class Pos12d {
  /**
   * Identity has a zero origin and unit axes. getIdentity and makeIdentity copy it out, so it is
   * never altered.
   */
  private static final double[] identPos = { 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1 };

  /**
   * Tolerance for isOrthonormal, applied to squared axis lengths and to squared cosines between
   * axes.
   */
  private static final double EPS = 0.01;


  private Pos12d() {
  }

  public static double[] getIdentity() {
    return identPos.clone();
  }

  public static double[] newPos() {
    // All zeros, so the axes are zero too; use getIdentity or makeIdentity when a usable transform
    // is needed.
    return new double[12];
  }

  public static double[] newPos(final double[] src) {
    return copy(newPos(), src);
  }

  public static double[] newPos(final float[] src) {
    return copy(newPos(), src);
  }

  /**
   * A 6-element source is taken as the 2D layout (origin, X, Y) and lifted into the z = 0 plane
   * with Z = (0,0,1): {1,2,3,4,5,6} becomes {1,2,0, 3,4,0, 5,6,0, 0,0,1}. Any length other than 6
   * or 12 throws IllegalArgumentException.
   */
  public static double[] copy(final double[] dst, final double[] src) {
    assert dst.length == 12 : "Invalid Pos12d length";
    switch (src.length) {
      case 6:
        dst[0] = src[0];
        dst[1] = src[1];
        dst[2] = 0;
        dst[3] = src[2];
        dst[4] = src[3];
        dst[5] = 0;
        dst[6] = src[4];
        dst[7] = src[5];
        dst[8] = 0;
        dst[9] = 0;
        dst[10] = 0;
        dst[11] = 1;
        break;
      case 12:
        System.arraycopy(src, 0, dst, 0, 12);
        break;
      default:
        throw new IllegalArgumentException("Invalid Pos length");
    }
    return dst;
  }

  public static double[] copy(final double[] dst, final float[] src) {
    assert dst.length == 12 : "Invalid Pos12d length";
    switch (src.length) {
      case 6:
        dst[0] = src[0];
        dst[1] = src[1];
        dst[2] = 0;
        dst[3] = src[2];
        dst[4] = src[3];
        dst[5] = 0;
        dst[6] = src[4];
        dst[7] = src[5];
        dst[8] = 0;
        dst[9] = 0;
        dst[10] = 0;
        dst[11] = 1;
        break;
      case 12:
        for (int i = 0; i < 12; i++)
          dst[i] = src[i];
        break;
      default:
        throw new IllegalArgumentException("Invalid Pos length");
    }
    return dst;
  }

  public static double[] orig(final double[] dst, final double[] pos) {
    assert pos.length == 12 : "Invalid Pos12d length";
    return Vec3d.copy(dst, pos);
  }

  public static void setOrig(final double[] pos, final double[] orig) {
    assert pos.length == 12 : "Invalid Pos12d length";
    Vec3d.copy(pos, orig);
  }

  public static double[] ortX(final double[] dst, final double[] pos) {
    assert pos.length == 12 : "Invalid Pos12d length";
    return Vec3d.copy(dst, pos, 3);
  }

  public static void setOrtX(final double[] pos, final double[] ortX) {
    assert pos.length == 12 : "Invalid Pos12d length";
    pos[3] = ortX[0];
    pos[4] = ortX[1];
    pos[5] = ortX[2];
  }

  public static double[] ortY(double[] dst, final double[] pos) {
    assert pos.length == 12 : "Invalid Pos12d length";
    return Vec3d.copy(dst, pos, 6);
  }

  public static void setOrtY(final double[] pos, final double[] ortY) {
    assert pos.length == 12 : "Invalid Pos12d length";
    pos[6] = ortY[0];
    pos[7] = ortY[1];
    pos[8] = ortY[2];
  }

  public static double[] ortZ(final double[] dst, final double[] pos) {
    assert pos.length == 12 : "Invalid Pos12d length";
    return Vec3d.copy(dst, pos, 9);
  }

  public static void setOrtZ(final double[] pos, final double[] ortZ) {
    assert pos.length == 12 : "Invalid Pos12d length";
    pos[9] = ortZ[0];
    pos[10] = ortZ[1];
    pos[11] = ortZ[2];
  }


  /**
   * Transform point to the coordinate system defined by Pos12d
   *
   * @param dst       Point in the new basis
   * @param dstOffset offset in the buffer dst, where dest point must be placed
   * @param base      Coordinate system basis
   * @param src       Source point in the old coordinates
   * @param srcOffset offset of Vec3d value in buffer
   */
  public static void pntToBas(final double[] dst, final int dstOffset, final double[] base, final double[] src, final int srcOffset) {
    assert base.length == 12 : "Invalid Pos12d length";

    // Each output coordinate sums the source coordinates weighted by the matching component of
    // each axis, plus the origin. With origin (1,2,3) and unit axes, point (1,0,0) becomes
    // (2,2,3).
    final double x = (src[srcOffset] * base[3] + src[srcOffset + 1] * base[6] + src[srcOffset + 2] * base[9] + base[0]);
    final double y = (src[srcOffset] * base[4] + src[srcOffset + 1] * base[7] + src[srcOffset + 2] * base[10] + base[1]);
    final double z = (src[srcOffset] * base[5] + src[srcOffset + 1] * base[8] + src[srcOffset + 2] * base[11] + base[2]);
    // All three values are computed before any is written, so dst may be the same array and offset
    // as src.
    dst[dstOffset + 0] = x;
    dst[dstOffset + 1] = y;
    dst[dstOffset + 2] = z;
  }

  /**
   * Transform point to the coordinate system defined by Pos12d
   *
   * @param dst  Point in the new basis
   * @param base Coordinate system basis
   * @param src  Source point in the old coordinates
   */
  public static double[] pntToBas(final double[] dst, final double[] base, final double[] src) {
    pntToBas(dst, 0, base, src, 0);
    return dst;
  }

  /**
   * Point i sits at 3·i in both arrays, so each must hold at least 3·count elements.
   */
  public static void pntsToBas(double[] dst, double[] base, double[] src, int count) {
    for (int i = 0; i < count; i++) {
      int offset = 3 * i;
      pntToBas(dst, offset, base, src, offset);
    }
  }


  /**
   * Transform vector to the coordinate system defined by Pos12d
   *
   * @param dst       Vector in the new basis
   * @param dstOffset offset Vec3d value in buffer
   * @param base      Coordinate system basis
   * @param src       Source Vec3d in the old coordinates
   * @param srcOffset offset of Vec3d value in buffer
   */
  public static void vecToBas(final double[] dst, final int dstOffset, final double[] base, final double[] src, final int srcOffset) {
    assert base.length == 12 : "Invalid Pos12d length";

    // Same as pntToBas without the origin term, so vectors are scaled and turned by the axes but
    // never shifted.
    final double x = src[srcOffset] * base[3] + src[srcOffset + 1] * base[6] + src[srcOffset + 2] * base[9];
    final double y = src[srcOffset] * base[4] + src[srcOffset + 1] * base[7] + src[srcOffset + 2] * base[10];
    final double z = src[srcOffset] * base[5] + src[srcOffset + 1] * base[8] + src[srcOffset + 2] * base[11];
    dst[dstOffset + 0] = x;
    dst[dstOffset + 1] = y;
    dst[dstOffset + 2] = z;
  }

  public static double[] vecToBas(final double[] dst, final double[] base, final double[] src) {
    vecToBas(dst, 0, base, src, 0);
    return dst;
  }

  public static void vecsToBas(double[] dst, double[] base, double[] src, int count) {
    for (int i = 0; i < count; i++) {
      int offset = 3 * i;
      vecToBas(dst, offset, base, src, offset);
    }
  }

  public static double[] posToBas(double[] dst, final double[] base, double[] src) {
    assert dst.length == 12 : "Invalid Pos12d length";
    if (src.length != 12)
      src = Pos12d.newPos(src);
    // The origin and the three axes of src each go through base as plain vectors, and base's
    // origin is then added to the first triple, making it a mapped point. The result applies src
    // first, then base. Each triple is read before it is written at the same offset, so dst may be
    // src.
    Pos12d.vecsToBas(dst, base, src, 4);
    dst[0] += base[0];
    dst[1] += base[1];
    dst[2] += base[2];
    return dst;
  }

  /**
   * rot holds an axis in 0..2 and an angle in radians in 3. The axes follow Rodrigues' rotation
   * formula and the origin is left untouched. Axis (0,0,1) with angle π/2 gives s = 1, c = 0, k =
   * 1, so X becomes (0,1,0) and Y becomes (-1,0,0).
   */
  public static void rotToPos(double[] pos, double[] rot) {
    assert pos.length == 12 : "Invalid Pos12d length";

    double s = Math.sin(rot[3]);
    double c = Math.cos(rot[3]);
    double k = 1 - c;
    double x = rot[0];
    double y = rot[1];
    double z = rot[2];

    double len = Vec3d.mod(rot);
    if (len > 0) {
      double t = 1 / len;
      x *= t;
      y *= t;
      z *= t;
    }

    pos[3] = x * x * k + c;
    pos[4] = y * x * k + z * s;
    pos[5] = z * x * k - y * s;

    pos[6] = x * y * k - z * s;
    pos[7] = y * y * k + c;
    pos[8] = z * y * k + x * s;

    pos[9] = x * z * k + y * s;
    pos[10] = y * z * k - x * s;
    pos[11] = z * z * k + c;
  }

  public static void posToRot(double[] rot, double[] pos) {
    assert pos.length == 12 : "Invalid Pos12d length";

    // The diagonal of a rotation sums to 1 + 2·cos(angle), so this recovers the cosine; identity
    // gives c = 1.
    double c = (pos[3] + pos[7] + pos[11] - 1) / 2;

    // Find the greatest rotation axis element.
    int leading;
    // Each diagonal element equals k·a² + c for axis component a, so the largest one marks the
    // component that rounding affects least.
    if (pos[3] > pos[7]) {
      leading = (pos[3] > pos[11]) ? 0 : 2;
    } else {
      leading = (pos[7] > pos[11]) ? 1 : 2;
    }

    // The chosen row is 2k times that component times the axis, e.g. (pos[3] - c)·2 = 2k·x² and
    // pos[4] + pos[6] = 2k·x·y. After normalizing it is therefore the axis, up to sign.
    switch (leading) {
      case 0:
        rot[0] = (pos[3] - c) * 2;
        rot[1] = pos[4] + pos[6];
        rot[2] = pos[5] + pos[9];
        break;
      case 1:
        rot[1] = (pos[7] - c) * 2;
        rot[2] = pos[8] + pos[10];
        rot[0] = pos[4] + pos[6];
        break;
      case 2:
        rot[2] = (pos[11] - c) * 2;
        rot[0] = pos[5] + pos[9];
        rot[1] = pos[8] + pos[10];
        break;
    }
    double len = Vec3d.mod(rot);
    // A zero vector means k is zero, i.e. no rotation, so the result is axis (0,0,1) with angle 0.
    if (len == 0) {
      rot[0] = 0;
      rot[1] = 0;
      rot[2] = 1;
      rot[3] = 0;
      return;
    } else {
      Vec3d.mul(rot, rot, 1 / len);
    }

    // The sine comes from the skew part, e.g. pos[8] - pos[10] = 2·x·sin, divided by the largest
    // axis component to avoid a near-zero divisor. atan2 with c then gives an angle whose sign
    // fits the axis chosen above. For π/2 about Z: c = 0, row 2 gives axis (0,0,1), and atan2((1 -
    // (-1))/2, 0) = π/2.
    double xx = Math.abs(rot[0]);
    double yy = Math.abs(rot[1]);
    double zz = Math.abs(rot[2]);

    if (xx > yy) {
      leading = (xx > zz) ? 0 : 2;
    } else {
      leading = (yy > zz) ? 1 : 2;
    }

    switch (leading) {
      case 0:
        rot[3] = Math.atan2((pos[8] - pos[10]) / (2 * rot[0]), c);
        break;
      case 1:
        rot[3] = Math.atan2((pos[9] - pos[5]) / (2 * rot[1]), c);
        break;
      case 2:
        rot[3] = Math.atan2((pos[4] - pos[6]) / (2 * rot[2]), c);
        break;
    }
  }

  public static double[] makeIdentity(final double[] pos) {
    return copy(pos, identPos);
  }


  /**
   * Invert position (matrix).
   *
   * @param dst destination position matrix
   * @param pos Pos
   * @return inverted position
   */
  public static double[] invert(double[] dst, double[] pos) {
    assert dst.length == 12 : "Invalid Pos12d length";
    // A 6-element input is lifted, and an in-place call works on a copy, because dst is written
    // while pos is still being read.
    if (pos.length != 12 || pos == dst)
      pos = newPos(pos);
    // Fills dst's axes with the adjugate of the 3x3 axis block; each entry is a cyclic 2x2 minor,
    // which applies the cofactor sign and the transpose at once.
    for (int i = 0; i < 3; i++)
      for (int j = 0; j < 3; j++) {
        int i1 = (i + 1) % 3;
        int i2 = (i + 2) % 3;
        int j1 = (j + 1) % 3;
        int j2 = (j + 2) % 3;
        dst[3 + i + j * 3] = pos[3 + i1 * 3 + j1] * pos[3 + i2 * 3 + j2] - pos[3 + i1 * 3 + j2] * pos[3 + i2 * 3 + j1];
      }
    // Determinant, expanded with the cofactors just written.
    double d = dst[3] * pos[3] + dst[4] * pos[6] + dst[5] * pos[9];

    // Dividing the adjugate by the determinant gives the inverse axes; with a zero determinant the
    // unscaled adjugate stays in dst.
    if (d != 0) {
      double k = 1 / d;
      for (int i = 3; i < 12; i++)
        dst[i] *= k;
    }

    // New origin is the old origin, negated and transformed by the inverted basis
    for (int i = 0; i < 3; i++) {
      // With origin (1,2,3) and unit axes, the axes stay unit and the new origin is (-1,-2,-3).
      dst[i] = -pos[0] * dst[3 + i] - pos[1] * dst[6 + i] - pos[2] * dst[9 + i];
    }

    return dst;
  }

  /**
   * Build normalized transformation from original. All basis vectors are become orthogonal
   *
   * @param pos original position
   */
  public static double[] norTrs(final double[] dst, final double[] pos) {
    // The axes are copied out first, so dst may be pos.
    final double[] x = ortX(Vec3d.newVec(), pos);
    final double[] y = ortY(Vec3d.newVec(), pos);
    final double[] z = ortZ(Vec3d.newVec(), pos);

    final double[] o = Vec3d.newVec();
    setOrig(dst, Vec3d.ZERO);

    // Each new axis is the cross product of the other two, which gives |det| times the inverse
    // transpose of the axis block. Swapping the operands for left-handed input cancels the
    // negative determinant. A pure rotation comes back unchanged; orthogonal axes of lengths 2, 3
    // and 4 come back with lengths 12, 8 and 6.
    if (!isLeftHanded(pos)) {
      setOrtX(dst, Vec3d.vecprod(o, y, z));
      setOrtY(dst, Vec3d.vecprod(o, z, x));
      setOrtZ(dst, Vec3d.vecprod(o, x, y));
    } else {
      setOrtX(dst, Vec3d.vecprod(o, z, y));
      setOrtY(dst, Vec3d.vecprod(o, x, z));
      setOrtZ(dst, Vec3d.vecprod(o, y, x));
    }

    return dst;
  }

  /**
   * Returns maximal scale multiplier
   *
   * @param pos matrix to get data from
   * @return maximal scale multiplier
   */
  public static double maxScale(final double[] pos) {
    // One scratch vector serves all three axes, since each squared length is taken before the next
    // read. Axis lengths 2, 3 and 1 give 3.
    final double[] ort = Vec3d.newVec();
    final double mx = Vec3d.modSq(ortX(ort, pos));
    final double my = Vec3d.modSq(ortY(ort, pos));
    final double mz = Vec3d.modSq(ortZ(ort, pos));
    return Math.sqrt(Util.max(mx, my, mz));
  }

  public static double avrScale(final double[] pos) {
    final double[] ort = Vec3d.newVec();
    final double mx = Vec3d.modSq(ortX(ort, pos));
    final double my = Vec3d.modSq(ortY(ort, pos));
    final double mz = Vec3d.modSq(ortZ(ort, pos));
    // Root mean square of the axis lengths: lengths 1, 1 and √7 give √3.
    return Math.sqrt((mx + my + mz) / 3);
  }

  public static boolean isLeftHanded(final double[] pos) {
    final double[] a = Vec3d.newVec();
    final double[] b = Vec3d.newVec();
    Vec3d.vecprod(a, ortX(a, pos), ortY(b, pos));
    // Sign of the triple product (X × Y) · Z; identity gives +1, so false.
    return Vec3d.prod(a, ortZ(b, pos)) < 0;
  }

  public static boolean isOrthonormal(final double[] pos) {
    final double[] a = Vec3d.newVec();
    final double mz = Vec3d.modSq(ortZ(a, pos));
    // Squared lengths of Z, Y and then X must lie within EPS of 1. X is read last so that a still
    // holds it for the dot products below.
    if (Math.abs(mz - 1) > EPS) return false;
    final double my = Vec3d.modSq(ortY(a, pos));
    if (Math.abs(my - 1) > EPS) return false;
    final double mx = Vec3d.modSq(ortX(a, pos));
    if (Math.abs(mx - 1) > EPS) return false;
    final double[] b = Vec3d.newVec();
    double m = Vec3d.prod(a, ortY(b, pos));
    // Each squared dot product is tested against EPS times both squared lengths, i.e. squared
    // cosine at most EPS, a cosine of about 0.1.
    if (m * m > EPS * mx * my) return false;
    m = Vec3d.prod(a, ortZ(b, pos));
    if (m * m > EPS * mx * mz) return false;
    // a is reloaded with Y while b still holds Z from the previous test.
    m = Vec3d.prod(ortY(a, pos), b);
    if (m * m > EPS * my * mz) return false;
    return true;
  }
}
