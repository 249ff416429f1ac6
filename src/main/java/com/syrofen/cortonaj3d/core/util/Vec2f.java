package com.syrofen.cortonaj3d.core.util;

/**
 * Class contains a set of functions to make different operations withs a 2D-vector.
 * <ul>
 * <li>length of the vector</li>
 * <li>normalize the vector</li>
 * <li>dot product</li>
 * <li>multiply by scalar (in place)</li>
 * <li>subtract</li>
 * <li>add</li>
 * <li>etc</li>
 * </ul>
 * All functions operate using {@code float[]}.
 */
public final class Vec2f
{
    /**
     * Static helpers only; all methods read or write indices 0 and 1 (or offset and offset + 1) of
     * caller-owned arrays.
     */
    private Vec2f()
    {
    }

    public static void set(float x, float y, float[] res)
    {
        res[0] = x;
        res[1] = y;
    }

    public static void copy(float[] vec, float[] res)
    {
        res[0] = vec[0];
        res[1] = vec[1];
    }

    public static void copy(float[] vec, int offset, float[] res, int resOffset)
    {
        res[resOffset] = vec[offset];
        res[resOffset + 1] = vec[offset + 1];
    }

    /**
     * Returns length of the vector.
     *
     * @param v vector
     * @return vector length
     */
    public static float length(float[] v)
    {
        return (float) Math.sqrt(v[0] * v[0] + v[1] * v[1]);
    }

    public static float distance(float[] a, float[] b)
    {
        return distance(a, 0, b, 0);
    }

    public static float distance(float[] a, int offset1, float[] b, int offset2)
    {
        float x = a[offset1] - b[offset2];
        float y = a[offset1 + 1] - b[offset2 + 1];
        return (float) Math.sqrt(x * x + y * y);
    }

    public static float length(float[] v, int offset)
    {
        float x = v[offset];
        float y = v[offset + 1];
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Returns normalized copy of the vector.
     *
     * @param v vector
     * @return normalized vector
     */
    public static float[] normalizeCopy(float[] v)
    {
        float l = length(v);
        // A zero vector is returned as a copy rather than being divided, so NaN is never produced.
        if (l != 0)
        {
            return new float[]{v[0] / l, v[1] / l};
        }

        return new float[]{v[0], v[1]};
    }

    /**
     * Normalizes the vector.
     * Note: affects vector.
     *
     * @param v vector that will be normalized
     */
    public static void normalize(float[] v)
    {
        normalize(v, 0);
    }

    public static void normalize(float[] v, int offset)
    {
        float l = length(v, offset);
        // A zero-length vector is left unchanged.
        if (l != 0)
        {
            v[offset] /= l;
            v[offset + 1] /= l;
        }
    }

    public static void normalize(float[] src, int srcOffset, float[] dst, int dstOffset)
    {
        float l = length(src, srcOffset);
        if (l != 0)
        {
            dst[dstOffset] = src[srcOffset] / l;
            dst[dstOffset + 1] = src[srcOffset + 1] / l;
        }
        else
        {
            // A zero-length source is copied unchanged, so dst is always written.
            System.arraycopy(src, srcOffset, dst, dstOffset, 2);
        }
    }

    /**
     * Returns dot product.
     *
     * @param v1 vector
     * @param v2 vector
     * @return dot product
     */
    public static float dot(float[] v1, float[] v2)
    {
        return v1[0] * v2[0] + v1[1] * v2[1];
    }

    public static float dot(float[] v1, int offset1, float[] v2, int offset2)
    {
        return v1[offset1] * v2[offset2] + v1[offset1 + 1] * v2[offset2 + 1];
    }

    /**
     * Multiplies the vector by a scalar.
     * Note: affects vector.
     *
     * @param v vector
     * @param f scalar
     * @return multiplied vector
     */
    public static float[] multiply(float[] v, float f)
    {
        // Changes v in place and returns the same array, so calls can be chained.
        v[0] *= f;
        v[1] *= f;
        return v;
    }

    /**
     * Returns a multiplied copy of the vector.
     *
     * @param v vector
     * @param f scalar
     * @return multiplied vector
     */
    public static float[] multiplyCopy(float[] v, float f)
    {
        return new float[]{v[0] * f, v[1] * f};
    }

    /**
     * Adds two vectors.
     * Note: affects {@code res}.
     *
     * @param v1  vector 1
     * @param v2  vector 2
     * @param res vector where to place result
     */
    public static void add(float[] v1, float[] v2, float[] res)
    {
        res[0] = v1[0] + v2[0];
        res[1] = v1[1] + v2[1];
    }

    /**
     * Subtracts a vector from another vector.
     * Note: affects {@code res}.
     *
     * @param v1  vector 1
     * @param v2  vector that need to subtract from vector 1
     * @param res vector where to place result
     */
    public static void subtract(float[] v1, float[] v2, float[] res)
    {
        res[0] = v1[0] - v2[0];
        res[1] = v1[1] - v2[1];
    }

    public static boolean isZero(float[] v)
    {
        // Float.MIN_VALUE is the smallest positive denormal, so this is true only for exact +0 or
        // -0, not for small values.
        return Math.abs(v[0]) < Float.MIN_VALUE &&
                Math.abs(v[1]) < Float.MIN_VALUE;

    }

    public static boolean isZero(float[] v, int offset)
    {
        return Math.abs(v[offset]) < Float.MIN_VALUE &&
                Math.abs(v[offset + 1]) < Float.MIN_VALUE;
    }

    public static boolean equals(float[] v1, float[] v2)
    {
        return equals(v1, 0, v2, 0);
    }

    public static boolean equals(float[] v1, int offset1, float[] v2, int offset2)
    {
        // The threshold is the smallest denormal, so this is effectively exact equality, except
        // that it is false when either component is NaN.
        return Math.abs(v1[offset1] - v2[offset2]) < Float.MIN_VALUE &&
                Math.abs(v1[offset1 + 1] - v2[offset2 + 1]) < Float.MIN_VALUE;
    }
}
