package com.syrofen.cortonaj3d.core.util;

/**
 * Manipulation with vectors which are represented as a triple of float values.
 */
public final class Vec3f
{
    private Vec3f() {};

    /**
     * These constants are shared mutable arrays; passing one as a result argument, such as to
     * multiply(v, s) or normalize(v), changes it for every caller.
     */
    public static final float[] ortx = { 1, 0, 0 };

    public static final float[] orty = { 0, 1, 0 };

    public static final float[] ortz = { 0, 0, 1 };

    public static final float[] one = { 1, 1, 1 };

    public static final float[] zero = { 0, 0, 0 };

    /**
     * Sets the components of the vector.
     * 
     * @param x x-component of the vector.
     * @param y y-component of the vector.
     * @param z z-component of the vector.
     * @param v the vector to fill.
     */
    public static void set(final float x, final float y, final float z, final float v[])
    {
        v[0] = x;
        v[1] = y;
        v[2] = z;
    }

    /**
     * Copy one vector to another.
     * @param vec
     *            source vector
     * @param res
     *            destination vector
     */
    public static void copy(final float[] vec, float[] res)
    {
        res[0] = vec[0];
        res[1] = vec[1];
        res[2] = vec[2];
    }

    /**
     * Copy one vector to another.
     * @param vec
     *            source vector
     * @param res
     *            destination vector
     * @param resOffset
     *            offset of the destination vector
     */
    public static void copy(final float[] vec, float[] res, int resOffset)
    {
        res[resOffset] = vec[0];
        res[resOffset + 1] = vec[1];
        res[resOffset + 2] = vec[2];
    }

    /**
     * Copy one vector to another.
     * 
     * @param vec vector source data.
     * @param offset offset of the source data.
     * @param res the result vector.
     * @param resOffset offset of the result vector.
     */
    public static void copy(final float[] vec, int offset, float[] res, int resOffset)
    {
        res[resOffset] = vec[offset];
        res[resOffset + 1] = vec[offset + 1];
        res[resOffset + 2] = vec[offset + 2];
    }

    /**
     * Get the length of the vector.
     * @param v Vec3f value
     * @return the length of the vector.
     */
    public static float length(final float[] v)
    {
        // Squares are summed in float before the widening to double, so components beyond about
        // 1.8e19 overflow to Infinity even though Math.sqrt itself works in double.
        return (float)Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    }

    /**
     * Get the squared length of the vector.
     * 
     * @param v vector.
     * @return the squared length of the vector.
     */
    public static float lengthSq(final float[] v)
    {
        return v[0] * v[0] + v[1] * v[1] + v[2] * v[2];
    }

    /**
     * Get the squared length of the vector.
     * 
     * @param v vector.
     * @return the squared length of the vector.
     */
    public static float lengthSq(final float[] v, final int offset)
    {
        return v[0 + offset] * v[0 + offset] + v[1 + offset] * v[1 + offset] + v[2 + offset] * v[2 + offset];
    }

    /**
     * Get the distance between two vectors.
     * 
     * @param a first vector.
     * @param b second vector.
     * @return distance between two vectors.
     */
    public static float distance(final float[] a, final float[] b)
    {
        return distance(a, 0, b, 0);
    }

    /**
     * Get the distance between two vectors.
     * 
     * @param a first vector.
     * @param offset1 offset of the first vector.
     * @param b second vector.
     * @param offset2 offset of the second vector.
     * @return distance between two vectors.
     */
    public static float distance(final float[] a, final int offset1, final float[] b, final int offset2)
    {
        final float x = a[offset1] - b[offset2];
        final float y = a[offset1 + 1] - b[offset2 + 1];
        final float z = a[offset1 + 2] - b[offset2 + 2];
        return (float)Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * @param v
     *            Vec3f value
     * @return the length of the vector.
     */
    public static float length(final float[] v, final int offset)
    {
        final float x = v[offset];
        final float y = v[offset + 1];
        final float z = v[offset + 2];
        return (float)Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * 
     * @param v source vector.
     * @return the normalized copy of the specified vector.
     */
    public static float[] normalizeCopy(final float[] v)
    {
        // A zero-length input is returned as an unnormalized copy rather than NaNs, so callers
        // must check for the zero vector themselves.
        final float l = length(v);
        if (l == 0) return new float[] { v[0], v[1], v[2] };
        return new float[] { v[0] / l, v[1] / l, v[2] / l };
    }

    /**
     * Normalizes the vector.
     * @param v Normalized vector.
     */
    public static void normalize(final float[] v)
    {
        normalize(v, 0);
    }

    /**
     * Normalizes the vector.
     * @param v Normalized vector.
     */
    public static void normalize(final float[] v, int offset)
    {
        final float l = length(v, offset);
        // A zero vector is left unchanged instead of being divided into NaN components.
        if (l == 0) return;

        v[offset] /= l;
        v[offset + 1] /= l;
        v[offset + 2] /= l;
    }

    /**
     * Normalizes the vector.
     * 
     * @param src the source vector.
     * @param dst the result vector.
     */
    public static void normalize(final float[] src, final float[] dst)
    {
        normalize(src, 0, dst, 0);
    }

    /**
     * Normalizes the vector.
     * 
     * @param src the source vector.
     * @param srcOffset offset of the source vector.
     * @param dst the result vector.
     * @param dstOffset offset of the result vector.
     */
    public static void normalize(final float[] src, final int srcOffset, final float[] dst, final int dstOffset)
    {
        final float l = length(src, srcOffset);
        if (l != 0)
        {
            dst[dstOffset] = src[srcOffset] / l;
            dst[dstOffset + 1] = src[srcOffset + 1] / l;
            dst[dstOffset + 2] = src[srcOffset + 2] / l;
        }
        else
        {
            // With a zero-length source the destination receives the source unchanged, keeping the
            // rule that dst is always written.
            System.arraycopy(src, srcOffset, dst, dstOffset, 3);
        }
    }

    /**
     * Calculates the dot product of two vectors.  
     * 
     * @param v1 source vector.
     * @param v2 source vector.
     * @return scalar result.
     */
    public static float dot(final float[] v1, final float[] v2)
    {
        return v1[0] * v2[0] + v1[1] * v2[1] + v1[2] * v2[2];
    }

    /**
     * Calculates the dot product of two vectors.  
     * 
     * @param v1 source vector.
     * @param offset1 offset of the source vector.
     * @param v2 source vector.
     * @param offset2 offset of the source vector.
     * @return scalar result.
     */
    public static float dot(final float[] v1, int offset1, final float[] v2, int offset2)
    {
        return v1[offset1] * v2[offset2] + v1[offset1 + 1] * v2[offset2 + 1] + v1[offset1 + 2] * v2[offset2 + 2];
    }

    /**
     * Multiply vector by scalar value.
     * 
     * @param v Vector to multiply.
     * @param s Scalar value.
     * @return The initial vector.
     */
    public static float[] multiply(final float[] v, final float s)
    {
        // Works in place and returns the same array for chaining; nothing new is allocated.
        v[0] *= s;
        v[1] *= s;
        v[2] *= s;
        return v;
    }

    /**
     * Multiply vector by scalar value.
     * 
     * @param src Vector to multiply.
     * @param s Scalar value.
     * @param dst The result vector.
     */
    public static void multiply(final float[] src, final float s, float[] dst)
    {
        dst[0] = src[0] * s;
        dst[1] = src[1] * s;
        dst[2] = src[2] * s;
    }

    /**
     * Multiply vector by scalar value.
     * 
     * @param src Vector to multiply.
     * @param srcOffset offset of the source vector.
     * @param s Scalar value.
     * @param dst The result vector.
     * @param dstOffset offset of the result vector.
     */
    public static void multiply(final float[] src, final int srcOffset, final float s, float[] dst, final int dstOffset)
    {
        dst[0 + dstOffset] = src[0 + srcOffset] * s;
        dst[1 + dstOffset] = src[1 + srcOffset] * s;
        dst[2 + dstOffset] = src[2 + srcOffset] * s;
    }

    /**
     * Multiply vector by scalar value.
     * 
     * @param v Vector to multiply.
     * @param s Scalar value.
     * @return new vector.
     */
    public static float[] multiplyCopy(final float[] v, final float s)
    {
        return new float[] { v[0] * s, v[1] * s, v[2] * s };
    }

    /**
     * Add two vectors component-wise.
     * 
     * @param v1 vector.
     * @param v2 vector.
     * @param res component-wise result of the addition.
     */
    public static void add(final float[] v1, final float[] v2, float[] res)
    {
        res[0] = v1[0] + v2[0];
        res[1] = v1[1] + v2[1];
        res[2] = v1[2] + v2[2];
    }

    /**
     * Subtract two vector component-wise.
     * 
     * @param v1 vector.
     * @param v2 vector.
     * @param res component-wise result of the subtraction.
     */
    public static void subtract(final float[] v1, final float[] v2, float[] res)
    {
        res[0] = v1[0] - v2[0];
        res[1] = v1[1] - v2[1];
        res[2] = v1[2] - v2[2];
    }

    /**
     * @param v1 vector
     * @param v2 vector
     * @param res the cross product of these two vectors.
     */
    public static void cross(final float[] v1, final float[] v2, float[] res)
    {
        // Each component reads both inputs after earlier components are written, so res must not
        // be the same array as v1 or v2: cross(a, b, a) reads a[0] after it has been overwritten.
        res[0] = v1[1] * v2[2] - v1[2] * v2[1];
        res[1] = v1[2] * v2[0] - v1[0] * v2[2];
        res[2] = v1[0] * v2[1] - v1[1] * v2[0];
    }

    /**
     * @param v1 vector
     * @param v2 vector
     * @return the cross product of these two vectors.
     */
    public static float[] cross(final float[] v1, final float[] v2)
    {
        float[] res = new float[3];
        cross(v1, v2, res);
        return res;
    }

    /**
     * Calculate cross products of two vectors.
     * 
     * @param v1 vector.
     * @param offset1 offset of the vector.
     * @param v2 vector.
     * @param offset2 offset of the vector.
     * @param res the result of the cross product of these two vectors.
     * @param resOffset offset of the result vector.
     */
    public static void cross(final float[] v1, int offset1, float[] v2, int offset2, float[] res, int resOffset)
    {
        // The same aliasing rule applies here: res must not overlap v1 or v2 at the touched
        // indices.
        res[resOffset] = v1[offset1 + 1] * v2[offset2 + 2] - v1[offset1 + 2] * v2[offset2 + 1];
        res[resOffset + 1] = v1[offset1 + 2] * v2[offset2] - v1[offset1] * v2[offset2 + 2];
        res[resOffset + 2] = v1[offset1] * v2[offset2 + 1] - v1[offset1 + 1] * v2[offset2];
    }

    /**
     * Calculate cross products of two vectors.
     * 
     * @param v1 vector.
     * @param offset1 offset of the vector.
     * @param v2 vector.
     * @param offset2 offset of the vector.
     * @return the result of the cross product of these two vectors.
     */
    public static float[] cross(final float[] v1, int offset1, float[] v2, int offset2)
    {
        return new float[] { v1[offset1 + 1] * v2[offset2 + 2] - v1[offset1 + 2] * v2[offset2 + 1],
                v1[offset1 + 2] * v2[offset2] - v1[offset1] * v2[offset2 + 2],
                v1[offset1] * v2[offset2 + 1] - v1[offset1 + 1] * v2[offset2] };
    }

    /**
     * @param src the source vector.
     * @param dir the direction vector.
     * @param sin sine of the rotation.
     * @param cos cosine of the rotation.
     * @param res the rotated vector.
     */
    public static void rotate(final float src[], final float[] dir, final float sin, final float cos, final float res[])
    {
        final float xd = dir[0];
        final float yd = dir[1];
        final float zd = dir[2];
        final float xs = src[0];
        final float ys = src[1];
        final float zs = src[2];
        // Rodrigues' rotation of src about dir by the angle whose sine and cosine are given; dir
        // is assumed to be unit length, because k and the cross term are not divided by its
        // length.
        final float k = (1 - cos) * dot(src, dir);

        // Res is written only after every input has been copied into locals, so res may be the
        // same array as src; it must not alias dir, because dir is read again through xd, yd and
        // zd. Example: src (1,0,0), dir (0,0,1), sin 1, cos 0 gives (0,1,0).
        res[0] = xd * k + xs * cos + (yd * zs - zd * ys) * sin;
        res[1] = yd * k + ys * cos + (zd * xs - xd * zs) * sin;
        res[2] = zd * k + zs * cos + (xd * ys - yd * xs) * sin;
    }

    /**
     * Rotate the vector on the XY plane by the provided angle.
     * 
     * @param v source vector.
     * @param offset offset of the source vector.
     * @param angle angle to rotate to.
     * @param res result vector.
     * @param resOffset offset of the result vector.
     */
    public static void rotateXY(final float[] v, final int offset, final float angle, float[] res, final int resOffset)
    {
        rotateXY(v, offset, (float)Math.sin(angle), (float)Math.cos(angle), res, resOffset);
    }

    /**
     * Rotate the vector on the YZ plane by the provided angle.
     * 
     * @param v source vector.
     * @param offset offset of the source vector.
     * @param angle angle to rotate to.
     * @param res result vector.
     * @param resOffset offset of the result vector.
     */
    public static void rotateYZ(final float[] v, final int offset, final float angle, float[] res, final int resOffset)
    {
        rotateYZ(v, offset, (float)Math.sin(angle), (float)Math.cos(angle), res, resOffset);
    }

    /**
     * Rotate the vector on the ZX plane by the provided angle.
     * 
     * @param v source vector.
     * @param offset offset of the source vector.
     * @param angle angle to rotate to.
     * @param res result vector.
     * @param resOffset offset of the result vector.
     */
    public static void rotateZX(final float[] v, final int offset, final float angle, float[] res, final int resOffset)
    {
        rotateZX(v, offset, (float)Math.sin(angle), (float)Math.cos(angle), res, resOffset);
    }

    /**
     * Rotate the vector on the XY plane by the provided angle.
     * 
     * @param v source vector.
     * @param offset offset of the source vector.
     * @param sin angle sine.
     * @param cos angle cosine.
     * @param res result vector.
     * @param resOffset offset of the result vector.
     */
    public static void rotateXY(final float[] v, final int offset, final float sin, final float cos,
            final float[] res, final int resOffset)
    {
        // Both new coordinates read v before res is written, but if res is v at the same offset,
        // the second line reads the already rotated x; res must not alias v. The same applies to
        // rotateYZ and rotateZX.
        res[resOffset] = v[offset] * cos - v[offset + 1] * sin;
        res[resOffset + 1] = v[offset] * sin + v[offset + 1] * cos;
        res[resOffset + 2] = v[offset + 2];
    }

    /**
     * Rotate the vector on the YZ plane by the provided angle.
     * 
     * @param v source vector.
     * @param offset offset of the source vector.
     * @param sin angle sine.
     * @param cos angle cosine.
     * @param res result vector.
     * @param resOffset offset of the result vector.
     */
    public static void rotateYZ(final float[] v, final int offset, final float sin, final float cos,
            final float[] res, final int resOffset)
    {
        res[resOffset] = v[offset];
        res[resOffset + 1] = v[offset + 1] * cos - v[offset + 2] * sin;
        res[resOffset + 2] = v[offset + 1] * sin + v[offset + 2] * cos;
    }

    /**
     * Rotate the vector on the ZX plane by the provided angle.
     * 
     * @param v source vector.
     * @param offset offset of the source vector.
     * @param sin angle sine.
     * @param cos angle cosine.
     * @param res result vector.
     * @param resOffset offset of the result vector.
     */
    public static void rotateZX(final float[] v, final int offset, final float sin, final float cos,
            final float[] res, final int resOffset)
    {
        // This rotation is about Y with z leading into x: sin 1, cos 0 maps (1,0,0) to (0,0,-1).
        res[resOffset] = v[offset + 2] * sin + v[offset] * cos;
        res[resOffset + 1] = v[offset + 1];
        res[resOffset + 2] = v[offset + 2] * cos - v[offset] * sin;
    }

    
    /**
     * Subtracts one vector from another.
     * 
     * @param v1 source vector.
     * @param offset1 vector-source offset.
     * @param v2 subtracted vector.
     * @param offset2 subtracted vector offset.
     * @param res the result of subtraction.
     * @param resOffset result offset.
     */
    public static void subtract(final float[] v1, int offset1, float[] v2, int offset2, float[] res, int resOffset)
    {
        res[resOffset] = v1[offset1] - v2[offset2];
        res[resOffset + 1] = v1[offset1 + 1] - v2[offset2 + 1];
        res[resOffset + 2] = v1[offset1 + 2] - v2[offset2 + 2];
    }

    public static boolean isZero(final float[] v)
    {
        // Float.MIN_VALUE is the smallest positive denormal, so this test is true only for exact
        // zeros (including -0.0), not for near-zero values.
        return Math.abs(v[0]) < Float.MIN_VALUE && Math.abs(v[1]) < Float.MIN_VALUE && Math.abs(v[2]) < Float.MIN_VALUE;
    }

    public static boolean isZero(final float[] v, final int offset)
    {
        return Math.abs(v[offset]) < Float.MIN_VALUE && Math.abs(v[offset + 1]) < Float.MIN_VALUE
            && Math.abs(v[offset + 2]) < Float.MIN_VALUE;
    }

    public static boolean equals(final float[] v1, final float[] v2)
    {
        return equals(v1, 0, v2, 0);
    }

    public static boolean equals(final float[] v1, final int offset1, final float[] v2, final int offset2)
    {
        // With the Float.MIN_VALUE tolerance this is effectively an exact comparison; any NaN
        // component makes the result false.
        return Math.abs(v1[offset1] - v2[offset2]) < Float.MIN_VALUE
            && Math.abs(v1[offset1 + 1] - v2[offset2 + 1]) < Float.MIN_VALUE
            && Math.abs(v1[offset1 + 2] - v2[offset2 + 2]) < Float.MIN_VALUE;
    }

    /**
     * Builds a vector orthogonal to the input one.
     * @param vec - input vector.
     * @param offset - offset of the input vector.
     * @param res - new orthogonal vector.
     * @param resOffset - offset of the result vector.
     */
    public static void makeOrthogonal(float[] vec, int offset, float[] res, int resOffset)
    {
        // The component with the smallest magnitude is dropped and the other two are swapped with
        // one negated, giving a dot product of exactly zero. Dropping the smallest keeps the
        // result as long as possible, for example (0,0,5) gives (0,5,0) and not zero. A zero input
        // yields a zero vector.
        float x = Math.abs(vec[offset]), y = Math.abs(vec[offset + 1]), z = Math.abs(vec[offset + 2]);
        if (z <= x && z <= y)
        {
            res[resOffset] = vec[offset + 1];
            res[resOffset + 1] = -vec[offset];
            res[resOffset + 2] = 0;
        }
        else if (y <= x && y <= z)
        {
            res[resOffset] = vec[offset + 2];
            res[resOffset + 1] = 0;
            res[resOffset + 2] = -vec[offset];
        }
        else
        {
            res[resOffset] = 0;
            res[resOffset + 1] = vec[offset + 2];
            res[resOffset + 2] = -vec[offset + 1];
        }
    }

    /**
     * Builds a vector orthogonal to the input one.
     * @param vec - input vector.
     * @param res - new orthogonal vector.
     */
    public static void makeOrthogonal(float[] vec, float[] res)
    {
        makeOrthogonal(vec, 0, res, 0);
    }

    public static void interpolate(final float[] v1, final float[] v2, float t, float[] res)
    {
        // Linear interpolation; t is not clamped, so t outside 0..1 extrapolates. t 0 gives v1,
        // and t 1 gives v2 up to rounding.
        res[0] = v1[0] + (v2[0] - v1[0]) * t;
        res[1] = v1[1] + (v2[1] - v1[1]) * t;
        res[2] = v1[2] + (v2[2] - v1[2]) * t;
    }

    public static void interpolate(final float[] v1, final int offset1, final float[] v2, final int offset2, float t,
            float[] res, final int resOffset)
    {
        res[resOffset] = v1[offset1] + (v2[offset2] - v1[offset1]) * t;
        res[resOffset + 1] = v1[offset1 + 1] + (v2[offset2 + 1] - v1[offset1 + 1]) * t;
        res[resOffset + 2] = v1[offset1 + 2] + (v2[offset2 + 2] - v1[offset1 + 2]) * t;
    }
}
