/*
 * Static helpers treat a double[] of length three as a 3D vector and never allocate, except
 * newVec. Each operation takes a destination v first, writes x, y and z through set, and returns v
 * for chaining; the rot methods return nothing. Because set receives all three new components as
 * already computed arguments, v may be the same array as an input, so add(a, a, b) or vecprod(a,
 * a, b) update a in place correctly.
 */
package com.syrofen.cortonaj3d.renderer.util;

/**
 * Utility methods working with 3 element vectors of double[] type.
 */
public final class Vec3d {

    public static final double[] ZERO = {0, 0, 0};
    public static final double[] ORTX = {1, 0, 0};
    public static final double[] ORTY = {0, 1, 0};
    public static final double[] ORTZ = {0, 0, 1};

    private Vec3d() {
    }

    public static double[] newVec() {
        return new double[3];
    }

    public static double[] newVec(float[] a) {
        return new double[]{a[0], a[1], a[2]};
    }

    public static double[] newVec(double x, double y, double z) {
        return new double[]{x, y, z};
    }

    public static double[] set(double[] v, double x, double y, double z) {
        v[0] = x;
        v[1] = y;
        v[2] = z;
        return v;
    }

    /**
     * Reads three consecutive elements from offset, so one flat array can hold many packed
     * vectors; offset 6 reads the third vector at 6, 7 and 8.
     */
    public static double[] copy(double[] v, double[] a, int offset) {
        return set(v, a[offset], a[offset + 1], a[offset + 2]);
    }

    public static double[] copy(double[] v, float[] a, int offset) {
        return set(v, a[offset], a[offset + 1], a[offset + 2]);
    }

    public static double[] copy(double[] v, double[] a) {
        return copy(v, a, 0);
    }

    public static double[] copy(double[] v, float[] a) {
        return copy(v, a, 0);
    }

    public static double[] set0(double[] v) {
        return copy(v, ZERO);
    }

    public static double[] setX(double[] v) {
        return copy(v, ORTX);
    }

    public static double[] setY(double[] v) {
        return copy(v, ORTY);
    }

    public static double[] setZ(double[] v) {
        return copy(v, ORTZ);
    }

    /**
     * Rotates a about the Z axis by the angle whose sine and cosine are given, keeping z; with sin
     * 1 and cos 0, (1, 0, 0) becomes (0, 1, 0).
     */
    public static void rotXY(double[] v, double[] a, double sin, double cos) {
        set(v,
                a[0] * cos - a[1] * sin,
                a[0] * sin + a[1] * cos,
                a[2]);
    }

    /**
     * Rotation about the X axis; with sin 1 and cos 0, (0, 1, 0) becomes (0, 0, 1).
     */
    public static void rotYZ(double[] v, double[] a, double sin, double cos) {
        set(v,
                a[0],
                a[1] * cos - a[2] * sin,
                a[1] * sin + a[2] * cos);
    }

    /**
     * Rotation about the Y axis in the Z-to-X sense; with sin 1 and cos 0, (0, 0, 1) becomes (1,
     * 0, 0).
     */
    public static void rotZX(double[] v, double[] a, double sin, double cos) {
        set(v,
                a[2] * sin + a[0] * cos,
                a[1],
                a[2] * cos - a[0] * sin);
    }

    public static void rotXY(double[] v, double[] a, double angle) {
        rotXY(v, a, Math.sin(angle), Math.cos(angle));
    }

    public static void rotYZ(double[] v, double[] a, double angle) {
        rotYZ(v, a, Math.sin(angle), Math.cos(angle));
    }

    public static void rotZX(double[] v, double[] a, double angle) {
        rotZX(v, a, Math.sin(angle), Math.cos(angle));
    }

    public static double prod(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    public static double modSq(double[] a) {
        return prod(a, a);
    }

    public static double mod(double[] a) {
        return Math.sqrt(modSq(a));
    }

    public static boolean is0(double[] a) {
        return a[0] == 0 && a[1] == 0 && a[2] == 0;
    }

    /**
     * Exact comparison with no tolerance, so results differing only by rounding are unequal; 0.0
     * equals -0.0, and NaN never compares equal.
     */
    public static boolean equals(double[] a, double[] b) {
        return a[0] == b[0] && a[1] == b[1] && a[2] == b[2];
    }

    /**
     * Multiplies a by the inverse square root of its squared length; (3, 0, 4) has modSq 25 and
     * becomes (0.6, 0, 0.8). With zero length the branch is skipped and v is returned holding
     * whatever it held before.
     */
    public static double[] norm(double[] v, double[] a) {
        double m = modSq(a);
        if (m > 0) {
            m = 1 / Math.sqrt(m);
            mul(v, a, m);
        }
        return v;
    }

    public static double[] minus(double[] v, double[] a) {
        return set(v, -a[0], -a[1], -a[2]);
    }

    public static double[] add(double[] v, double[] a, double[] b) {
        return set(v, a[0] + b[0], a[1] + b[1], a[2] + b[2]);
    }

    public static double[] sub(double[] v, double[] a, double[] b) {
        return set(v, a[0] - b[0], a[1] - b[1], a[2] - b[2]);
    }

    public static double[] mul(double[] v, double[] a, double k) {
        return set(v, a[0] * k, a[1] * k, a[2] * k);
    }

    /**
     * Multiplies by the reciprocal, so k of zero gives infinite or NaN components under IEEE
     * arithmetic instead of an exception.
     */
    public static double[] div(double[] v, double[] a, double k) {
        return mul(v, a, 1 / k);
    }

    /**
     * Cross product a × b; ORTX × ORTY gives (0, 0, 1).
     */
    public static double[] vecprod(double[] v, double[] a, double[] b) {
        return set(v,
                a[1] * b[2] - a[2] * b[1],
                a[2] * b[0] - a[0] * b[2],
                a[0] * b[1] - a[1] * b[0]);
    }

}
