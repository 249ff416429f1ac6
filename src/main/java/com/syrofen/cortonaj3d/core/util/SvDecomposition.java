package com.syrofen.cortonaj3d.core.util;

import com.syrofen.cortonaj3d.engine.Log;

/**
 * Static helpers that split a 3x4 pose into translation, rotation, scale and scale orientation,
 * using an SVD of the linear part. Matrices are row-major double[9] unless noted; a Pos is a
 * float[12] with the translation in [0..2] and three column vectors in [3..5], [6..8] and [9..11].
 */
final class SvDecomposition
{
    private SvDecomposition()
    {
    }

    // pos1 and pos2 are in Pos format.
    static float[] multiplyPosPos(float[] pos1, float[] pos2)
    {
        // Composes two Pos values: the result translation is pos1's translation plus pos1's linear
        // part applied to pos2's translation, and the result columns are pos1's linear part times
        // pos2's columns.
        float[] p = new float[12];
        for (int y = 0; y < 3; y++)
        {
            // Only x == 0, the translation column, gets pos1's offset; the other slots start at
            // zero before the sum is added.
            p[y] = pos1[y];
            for (int x = 0; x < 4; x++)
            {
                float s = 0.0f;
                for (int z = 0; z < 3; z++)
                {
                    // Entry y of column z in pos1 sits at (z + 1) * 3 + y because slots 0..2 hold
                    // the translation.
                    s += pos1[(z + 1) * 3 + y] * pos2[x * 3 + z];
                }
                p[x * 3 + y] += s;
            }
        }
        return p;
    }

    /**
     * Fills four caller-owned arrays: translation and scale need 3 floats, rotation and
     * scaleOrientation need 4 (axis then angle). Returns false, with only translation written,
     * when the SVD factors are not orthonormal within 1e-4.
     */
    public static boolean posToTransform(float[] pos, float[] translation, float[] rotation, float[] scale, float[] scaleOrientation)
    {
        int i; // loop
        //        extract the translation vector
        for (i = 0; i < 3; i++)
        {
            translation[i] = pos[i];
        }

        //        extract the raw matrix
        double[] a = {pos[3], pos[6], pos[9], pos[4], pos[7], pos[10], pos[5], pos[8], pos[11]};
        // Both arrays are outputs of svDecomposition; on return a holds U, w the singular values
        // and v holds V, not its transpose.
        double w[] = new double[3];
        double v[] = new double[9];
        //        do a singular value decomposition
        svDecomposition(a, w, v);
        //        check the result to make sure that it is good
        if (!checkRightRotations2(a, v, w))
        {
            return false;
        }

        //        return the good stuff
        for (i = 0; i < 3; i++)
        {
            scale[i] = (float) w[i];
        }

        // 4.	Separate rotation into orientation and scale orientation using formulas for two equal values.
        boolean bScaleXY = floatsEqual(scale[0], scale[1]);
        boolean bScaleXZ = floatsEqual(scale[0], scale[2]);
        boolean bScaleYZ = floatsEqual(scale[1], scale[2]);

        // When all three scales match, any scale orientation gives the same matrix, so the fixed
        // value (axis 0,0,1 and angle 0) is written instead.
        if (bScaleXY && bScaleXZ)
        {
            // if all values are equal, scaleOrientation is identity matrix (VT^-1 = 0x0100 0010 0001)
            scaleOrientation[0] = 0.0f;
            scaleOrientation[1] = 0.0f;
            scaleOrientation[2] = 1.0f;
            scaleOrientation[3] = 0.0f;
        }
        else
        {
            //            using decomposed rotation (V(T)^-1 = TV) decompose it to set of two 
            //            orientations (one second angle / axis) using Pos
            Pos.posToRot(new float[]{0.0f, 0.0f, 0.0f, (float) v[0], (float) v[3], (float) v[6], (float) v[1], (float) v[4], (float) v[7], (float) v[2], (float) v[5], (float) v[8]},
                         scaleOrientation);

            //            not quite sure what to do if all angles is the same
            //            at least if it will coinside with decomposed rotation we will be fine by default
            //            for this code, just skip fixing

            if (bScaleXZ || bScaleXY || bScaleYZ)
            {
                // j is the index of the distinct scale axis, m the Pos offset of the column that
                // is kept, m2 the column rebuilt by a cross product, m3 the column rebuilt last,
                // and k and coef the fallback cross product.
                int j, m, k, coef, m2, m3;
                if (bScaleXZ)
                {
                    // if both x and z same, y axis is different and first component is literal angle              
                    // for third component, use cross product 
                    // if negative use +angle                

                    // 5. Generate SO basis using cross product.
                    // use different formulas if x==y or y==z just to simplify calculations
                    j = 1;
                    m = 6;
                    k = 2;
                    coef = 1;
                    m2 = 3;
                    m3 = 9;
                }
                else if (bScaleXY)
                {
                    // if both x and y same, z axis is different and third component is literal angle
                    // for second component, use cross product
                    // if negative use -angle

                    // 5.	Generate SO basis using cross product.
                    j = 2;
                    m = 9;
                    k = 1;
                    coef = -1;
                    m2 = 3;
                    m3 = 6;
                }
                else
                {
                    // use default if x,y and z are different
                    j = 0;
                    m = 3;
                    k = 1;
                    coef = 1;
                    m2 = 9;
                    m3 = 6;
                }
                // Round-tripping through rotToPos gives an orthonormal basis to rebuild.
                float[] posSO = Pos.rotToPos(scaleOrientation);
                // now we calculate third scaleOrientation component

                // if pos[m+1] (cos(scaleOrientation angle)*a1[y]+sin(Orientation angle)*a1[z]) < 0, reverse it too. 
                // This step is needed to stabilize values when they are rotate by quat and vice versa whic has unique representation.
                if (posSO[m + 1] < 0.0f || posSO[m + 1] == 0 && (posSO[m + 0] < 0 || (posSO[m] == 0 && posSO[m + 2] < 0)))// then reverse it
                {
                    for (i = 0; i < 3; i++)
                    {
                        posSO[m + i] = -posSO[m + i];
                    }
                }


                // note - formula is just cross product between a's y and something
                float[] vf = new float[3];
                // Builds the cross product of the kept column with the unit axis j, which is
                // perpendicular to the kept column.
                vf[(j + 1) % 3] = -posSO[m + (j + 2) % 3];
                vf[(j + 2) % 3] = posSO[m + (j + 1) % 3];
                // A length below 0.1 means the kept column lies nearly along axis j, so the cross
                // product is too short to normalize well and axis k is used instead.
                if (Vec3f.length(vf) < 0.1)
                {
                    vf = new float[3];
                    // if y is zero, simply use cross product between x and vector poiting to y
                    vf[(k + 1) % 3] = coef * posSO[m + (k + 2) % 3];
                    vf[(k + 2) % 3] = -coef * posSO[m + (k + 1) % 3];
                }

                Vec3f.normalize(vf);
                for (i = 0; i < 3; i++)
                {
                    posSO[m2 + i] = vf[i];
                }
                // right, we now have to orientation and first scaleOrientation vector; check how other two are placed
                int m4 = ((m3 % 9) + 3), m5 = ((m4 % 9) + 3);
                for (i = 0; i < 3; i++)
                {
                    int i1, i2;
                    i1 = (i + 1) % 3;
                    i2 = (i + 2) % 3;
                    posSO[m3 + i] = posSO[m4 + i1] * posSO[m5 + i2] - posSO[m4 + i2] * posSO[m5 + i1];
                }
                Pos.posToRot(posSO, scaleOrientation);
            }
        }

        // Unlike the scale orientation above, v is packed here in row order, which is V
        // transposed, so the product below gives U times V transposed.
        float[] vf = new float[]{0.0f, 0.0f, 0.0f, (float) v[0], (float) v[1], (float) v[2], (float) v[3],
                        (float) v[4], (float) v[5], (float) v[6], (float) v[7], (float) v[8]};
        float[] at = new float[]{0.0f, 0.0f, 0.0f, (float) a[0], (float) a[3], (float) a[6], (float) a[1],
                        (float) a[4], (float) a[7], (float) a[2], (float) a[5], (float) a[8]};

        // 6.	change basis (*V^{-1})
        float[] mRot = multiplyPosPos(at, vf);
        // extract orientation of the object
        Pos.posToRot(mRot, rotation);

        return true;
    }

    /**
     * Singular Value Decomposition.
     * <p/>
     * This routine decomposes A into the product of three
     * matrices:  A = U * W * V_transpose  (where V_transpose is the transpose of V).
     * U and V have the same dimensions as A, while W is a
     * diagonal matrix specified by the third argument.  Here, A and V are both
     * three-by-three arrays. The third argument w is an output
     * argument, and is a vector of length three containing the singular
     * values.  The matrix V is returned, not its transpose V_transpose!
     */

    static void svDecomposition(double[] a, double[] w, double[] v)
    {

        int nm = 0;
        double c, f, h, s, x, y, z, g = 0.0;
        double anorm = 0.0;

        double[] rv1 = new double[3];

        anorm = biDiag(a, w, rv1);

        initialWV(a, w, v, rv1);

        // diagonalization of the two-diagonal form: loop over
        // singular values
        for (int k = 2; k >= 0; k--)
        {
            // loop over allowed iterations
            for (int its = 1; its <= 30; its++)
            {
                boolean flag = true;
                // test for spliting
                int l;
                for (l = k; l >= 0; l--)
                {
                    nm = l - 1;
                    // A term counts as zero when adding it to anorm does not change anorm. The
                    // loop always stops at l == 0, because rv1[0] is 0 after biDiag.
                    if (Math.abs(rv1[l]) + anorm == anorm)
                    {
                        flag = false;
                        break;
                    }
                    if (Math.abs(w[nm]) + anorm == anorm)
                    {
                        break;
                    }
                }

                // w[nm] is negligible, so rv1[l] is cancelled with Givens rotations that act on U
                // only.
                if (flag)
                {
                    c = 0.0;
                    s = 1.0;
                    for (int i = l; i <= k; i++)
                    {
                        f = s * rv1[i];
                        rv1[i] = c * rv1[i];
                        if (Math.abs(f) + anorm != anorm)
                        {
                            g = w[i];
                            h = PYTHAG(f, g);
                            w[i] = h;
                            h = 1.0 / h;
                            c = g * h;
                            s = -f * h;
                            for (int j = 0; j < 3; j++)
                            {
                                y = a[j * 3 + nm];
                                z = a[j * 3 + i];
                                a[j * 3 + nm] = y * c + z * s;
                                a[j * 3 + i] = z * c - y * s;
                            }
                        }
                    }
                }

                z = w[k];
                if (l == k)
                {
                    // convergence
                    if (z < 0.0)
                    {
                        w[k] = -z;
                        for (int j = 0; j < 3; j++)
                        {
                            v[j * 3 + k] = -v[j * 3 + k];
                        }
                    }
                    break;
                }

                x = w[l];
                nm = k - 1;
                y = w[nm];
                g = rv1[nm];
                h = rv1[k];
                // Wilkinson shift taken from the trailing 2x2 block of the bidiagonal matrix.
                f = ((y - z) * (y + z) + (g - h) * (g + h)) / (2.0 * h * y);
                g = PYTHAG(f, 1.0);
                double r = f >= 0.0 ? g : -g;
                f = ((x - z) * (x + z) + h * (y / (f + r) - h)) / x;
                // next QR transformation
                c = 1.0;
                s = 1.0;
                for (int j = l; j <= nm; j++)
                {
                    int i = j + 1;
                    g = rv1[i];
                    y = w[i];
                    h = s * g;
                    g = c * g;
                    z = PYTHAG(f, h);
                    rv1[j] = z;
                    c = f / z;
                    s = h / z;
                    f = x * c + g * s;
                    g = g * c - x * s;
                    h = y * s;
                    y *= c;
                    int jj;
                    for (jj = 0; jj < 3; jj++)
                    {
                        x = v[jj * 3 + j];
                        z = v[jj * 3 + i];
                        v[jj * 3 + j] = x * c + z * s;
                        v[jj * 3 + i] = z * c - x * s;
                    }
                    z = PYTHAG(f, h);
                    w[j] = z;
                    // When z is zero, c and s from the previous rotation are reused, which keeps
                    // them finite.
                    if (z != 0.0)
                    {
                        z = 1.0 / z;
                        c = f * z;
                        s = h * z;
                    }
                    f = c * g + s * y;
                    x = c * y - s * g;
                    for (jj = 0; jj < 3; jj++)
                    {
                        y = a[jj * 3 + j];
                        z = a[jj * 3 + i];
                        a[jj * 3 + j] = y * c + z * s;
                        a[jj * 3 + i] = z * c - y * s;
                    }
                }
                rv1[l] = 0.0;
                rv1[k] = f;
                w[k] = x;
            }
        }
    }

    // This function is for testing the results of SvDecomposition and correcting results as FLIP sign is possible
    static boolean checkRightRotations2(double[] r1, double[] r2, double[] s)
    {
        for (int i = 0; i < 3; i++)
        {
            if (s[i] < 0)
            {
                for (int j = 0; j < 3; j++)
                {
                    r1[j * 3 + i] = -r1[j * 3 + i];
                }
                s[i] = -s[i];
            }
        }

        double d1 = determinant(r1);
        double d2 = determinant(r2);

        if (Math.abs(Math.abs(d1) - 1.0) > 1e-4)
        {
            Log.trace("CheckRightRotations2: |d1|!=1");
            return false;
        }

        double d1xd2 = (d1 * d2);

        // Fails when r2 is not orthonormal; a d1 of 1 and a d2 of 0.5 fail here.
        if (Math.abs(Math.abs(d1xd2) - 1.0) > 1e-4)
        {
            Log.trace("CheckRightRotations2: |d1*d2|!=1");
            return false;
        }
        // Opposite determinant signs: negate the factor with determinant -1 and negate all scales,
        // so that U*W*V^T is unchanged. The scales then become negative, which means a mirrored
        // input.
        if (d1xd2 < 0)
        {
            // reverse one of the rotations
            for (int i = 0; i < 9; i++)
            {
                if (d1 < 0.0f)
                {
                    r1[i] = -r1[i];
                }
                else
                {
                    r2[i] = -r2[i];
                }
            }

            for (int i = 0; i < 3; i++)
            {
                s[i] = -s[i];
            }
        }
        else if (d1 < 0)
        {
            // reverse both rotations
            for (int i = 0; i < 9; i++)
            {
                r1[i] = -r1[i];
                r2[i] = -r2[i];
            }
        }

        return true;
    }


    /**
     * Relative tolerance of 1e-5. Two values both below 1e-5 in size always count as equal, which
     * includes 0 and -0.
     */
    static boolean floatsEqual(float x, float y)
    {
        final double afScale = 1e-5;
        double f = Math.abs(x);
        double g = Math.abs(y);
        if (f < afScale && g < afScale)
        {
            return true;
        }
        else
        {
            return Math.abs(x - y) < (Math.max(f, g) * afScale);
        }
    }

    /**
     * Householder reduction of a in place to bidiagonal form. The diagonal goes to w and the
     * superdiagonal to rv1, with rv1[0] always 0. Returns anorm, the largest |w[i]| + |rv1[i]|,
     * which svDecomposition uses as its zero tolerance.
     */
    static double biDiag(double[] a, double[] w, double[] rv1)
    {
        double f, h, s = 0.0, g = 0.0, scale = 0.0;
        double anorm = 0.0;
        double r;

        // householder reduction to bidiagonal form
        for (int i = 0; i < 3; i++)
        {
            int l = i + 1;
            rv1[i] = scale * g;
            g = s = scale = 0.0;
            if (i < 3)
            {
                int k;
                for (k = i; k < 3; k++)
                {
                    scale += Math.abs(a[k * 3 + i]);
                }
                if (scale > 0.0)
                {
                    for (k = i; k < 3; k++)
                    {
                        a[k * 3 + i] /= scale;
                        s += a[k * 3 + i] * a[k * 3 + i];
                    }
                    // i * 4 is the diagonal entry (i, i) of a row-major 3x3.
                    f = a[i * 4];
                    g = Math.sqrt(s);
                    // The sign of g is opposite to that of f, so f - g never cancels.
                    if (f >= 0.0)
                    {
                        g = -g;
                    }
                    h = f * g - s;
                    a[i * 4] = f - g;
                    if (i != 2)
                    {
                        for (int j = l; j < 3; j++)
                        {
                            for (s = 0.0, k = i; k < 3; k++)
                            {
                                s += a[k * 3 + i] * a[k * 3 + j];
                            }
                            f = s / h;
                            for (k = i; k < 3; k++)
                            {
                                a[k * 3 + j] += f * a[k * 3 + i];
                            }
                        }
                    }
                    for (k = i; k < 3; k++)
                    {
                        a[k * 3 + i] *= scale;
                    }
                }
            }
            w[i] = scale * g;
            g = s = scale = 0.0;
            if (i < 3 && i != 2)
            {
                int k;
                for (k = l; k < 3; k++)
                {
                    scale += Math.abs(a[i * 3 + k]);
                }
                if (scale != 0.0)
                {
                    for (k = l; k < 3; k++)
                    {
                        a[i * 3 + k] /= scale;
                        s += a[i * 3 + k] * a[i * 3 + k];
                    }
                    f = a[i * 3 + l];
                    g = Math.sqrt(s);
                    if (f >= 0.0)
                    {
                        g = -g;
                    }
                    h = f * g - s;
                    a[i * 3 + l] = f - g;
                    for (k = l; k < 3; k++)
                    {
                        rv1[k] = a[i * 3 + k] / h;
                    }
                    if (i != 2)
                    {
                        for (int j = l; j < 3; j++)
                        {
                            for (s = 0.0, k = l; k < 3; k++)
                            {
                                s += a[j * 3 + k] * a[i * 3 + k];
                            }
                            for (k = l; k < 3; k++)
                            {
                                a[j * 3 + k] += s * rv1[k];
                            }
                        }
                    }
                    for (k = l; k < 3; k++)
                    {
                        a[i * 3 + k] *= scale;
                    }
                }
            }
            r = Math.abs(w[i]) + Math.abs(rv1[i]);
            if (r > anorm)
            {
                anorm = r;
            }
        }
        return anorm;
    }

    /**
     * Builds V from the right Householder vectors left in a's rows and rv1. It then turns a into U
     * in place, working from the last row to the first so earlier vectors are still available.
     */
    static void initialWV(double[] a, double[] w, double[] v, double[] rv1)
    {
        // accumulation of right-hand transformations
        double g = 0.0;
        for (int i = 2; i >= 0; i--)
        {
            int l = i + 1;
            if (i < 2)
            {
                if (g != 0.0)
                {
                    int j;
                    // double division to avoid possible underflow
                    for (j = l; j < 3; j++)
                    {
                        v[j * 3 + i] = (a[i * 3 + j] / a[i * 3 + l]) / g;
                    }
                    for (j = l; j < 3; j++)
                    {
                        double s = 0.0;
                        int k;
                        for (k = l; k < 3; k++)
                        {
                            s += a[i * 3 + k] * v[k * 3 + j];
                        }
                        for (k = l; k < 3; k++)
                        {
                            v[k * 3 + j] += s * v[k * 3 + i];
                        }
                    }
                }
                for (int j = l; j < 3; j++)
                {
                    v[j * 3 + i] = 0.0;
                    v[i * 3 + j] = 0.0;
                }
            }
            v[i * 4] = 1.0;
            g = rv1[i];
        }
        // accumulation of left-hand transformations
        for (int i = 2; i >= 0; i--)
        {
            int l = i + 1;
            g = w[i];
            if (i < 2)
            {
                for (int j = l; j < 3; j++)
                {
                    a[i * 3 + j] = 0.0;
                }
            }
            if (g != 0.0)
            {
                g = 1.0 / g;
                if (i != 2)
                {
                    for (int j = l; j < 3; j++)
                    {
                        double s = 0.0;
                        int k;
                        for (k = l; k < 3; k++)
                        {
                            s += a[k * 3 + i] * a[k * 3 + j];
                        }
                        // double division to avoid possible underflow
                        double f = (s / a[i * 4]) * g;
                        for (k = i; k < 3; k++)
                        {
                            a[k * 3 + j] += f * a[k * 3 + i];
                        }
                    }
                }
                for (int j = i; j < 3; j++)
                {
                    a[j * 3 + i] *= g;
                }
            }
            else
            {
                for (int j = i; j < 3; j++)
                {
                    a[j * 3 + i] = 0.0;
                }
            }
            ++a[i * 4];
        }
    }

    /**
     * Computes sqrt(a*a + b*b) by dividing by the larger magnitude first, so squaring cannot
     * overflow or underflow. For (3, 4): 4 * sqrt(1 + 0.5625) = 5.
     */
    static double PYTHAG(double a, double b)
    {
        double at = Math.abs(a), bt = Math.abs(b), ct;

        if (at > bt)
        {
            ct = bt / at;
            return at * Math.sqrt(1.0 + ct * ct);
        }
        else if (bt == 0.0)
        {
            return 0.0;
        }
        else
        {
            ct = at / bt;
            return bt * Math.sqrt(1.0 + ct * ct);
        }
    }

    static double determinant(double[] matr)
    {
        return (matr[0] * (matr[4] * matr[8] - matr[5] * matr[7])) +
                (matr[1] * (matr[5] * matr[6] - matr[3] * matr[8])) +
                (matr[2] * (matr[3] * matr[7] - matr[4] * matr[6]));
    }


    // private helper for Pos ans Quaternion conversions
    // quaternion is expected in x,y,z,w form 
    static float[] buildRotateQuaternion(float[] axis, float cosAngle)
    {
        float angle = 0.0f;
        float sinHalfAngle = 0.0f;
        float cosHalfAngle = 0.0f;

        // This function performs tolerant conversion of vectors 
        // it doesn't require axis to be normalized and does not expect precise values of cosAngle
        if (cosAngle > 1.0)
        {
            cosAngle = 1.0f;
        }

        if (cosAngle < -1.0)
        {
            cosAngle = -1.0f;
        }

        angle = (float) Math.acos(cosAngle);

        sinHalfAngle = (float) Math.sin(angle / 2.0);
        cosHalfAngle = (float) Math.cos(angle / 2.0);

        float[] quaternion = new float[4];
        Vec3f.multiply(axis, sinHalfAngle, quaternion);
        // this is last component
        quaternion[3] = cosHalfAngle;

        return quaternion;

    }

    // private helper for Pos ans Quaternion conversions
    // quaternion is expected in x,y,z,w form 
    static float[] QQMul(float[] q1, float[] q2)
    {
        float[] a1 = Vec3f.cross(q1, q2);
        float[] r = new float[]{a1[0], a1[1], a1[2], q1[3] * q2[3] - Vec3f.dot(q1, q2)};
        float[] tempV = new float[3];
        // q2[w]*q1[x,y,z]
        Vec3f.multiply(q1, q2[3], tempV);
        Vec3f.add(tempV, r, r);

        // q1[w]*q2[x,y,z]
        Vec3f.multiply(q2, q1[3], tempV);
        Vec3f.add(tempV, r, r);
        return r;
    }

    // converts quaternion into axis angle
    //[0,0,sin(pi/4),cos(pi/4)]
    // quaternion is expected in x,y,z,w form
    static float toAxisAngle(float[] vec)
    {
        float rotAngle = 0.0f;
        float halfAngle = (float) Math.acos(vec[3]);
        float sinHalfAngle = (float) Math.sin(halfAngle);

        // by counting cos(quat angle) we got half of rotation angle
        rotAngle = halfAngle * 2.0f;
        // by counting sin(quat angle) we got half of rotation angle
        // that means non-normalized x,y,z components should be normalized first by dividing to sin
        if ((sinHalfAngle < 0.00000001f) && (sinHalfAngle > -0.00000001f))
        {
            vec[0] = 1.0f;
            vec[1] = 0.0f;
            vec[2] = 0.0f;
        }
        else
        {
            Vec3f.multiply(vec, 1.0f / sinHalfAngle);
        }
        return rotAngle;
    }

    // returns axis-angle orientation looking at the target with the given up vector
    // note: normalizes up in place
    static float[] calcOrientation(float[] pos, float[] at, float[] up)
    {
        /// Suppose we're looking in the -Z direction.
        /// First, calculate the view transformation. 
        /// Generate a quaternion to rotate the view so it's parallel to the XZ plane.

        float[] vect = new float[3];

        Vec3f.subtract(at, pos, vect);
        Vec3f.normalize(vect);
        Vec3f.normalize(up);

        // calculate second input vector as upDir - (_zDir * (_zDir . upDir))
        float[] vect1 = new float[3];
        Vec3f.multiply(vect, Vec3f.dot(up, vect), vect1);
        float[] vect2 = new float[3];
        Vec3f.subtract(up, vect1, vect2);
        Vec3f.normalize(vect2);
        // rotate axes so z(vector from position-to focus) will be moved to XZ plane

        // rotate around Z so y is pointing Up (goes to view as vert. dir)
        // z axis is unchanged and x axis arrives to XZ plane
        float[] qView;
        // The cross product of the view direction with +Z, so its length is zero when the view is
        // vertical.
        float[] newZaxis = {vect[1], -vect[0], 0.0f};
        if (Vec3f.dot(newZaxis, newZaxis) < 0.00000001)
        {
            // cross product is zero - the view vector is vertical
            // quaternion is identiy if we look UP (Z<0) 
            if (vect[2] > 0.0f)     // looking down 
            {
                // The 180-degree turn about Y as a unit quaternion.
                qView = new float[]{0.0f, 1.0f, 0.0f, 0.0f};
            }
            else                    // looking up 
            {
                qView = new float[]{0.0f, 0.0f, 0.0f, 1.0f};     // unmodified 
            }
        }
        else
        {
            // standard implementation - rotate around Z so new X axis (L component) is parallel to XY plane
            Vec3f.normalize(newZaxis);
            qView = buildRotateQuaternion(newZaxis, -vect[2]);
        }

        /// Find the final Y axis. It's qView * WORLD_Y * qViewInv

        float[] qViewInv = new float[4];
        float[] WORLD_Y = new float[]{0.0f, 1.0f, 0.0f, 0.0f};

        // The conjugate is used as the inverse, which holds only for unit quaternions.
        Vec3f.multiply(qView, -1.0f, qViewInv);
        qViewInv[3] = qView[3];

        float[] newY = QQMul(qView, WORLD_Y);
        newY = QQMul(newY, qViewInv); // new y is local Y axis moved to the view transformation (tilted Y)

        // rotate local Y to extended Up directection
        // this is needed to have Y pointing Up when Up is axis-aligned

        // take axis as vector product of LY and Up
        float[] axis = Vec3f.cross(newY, vect2);
        // if vectors are collinear, vect product will be zero 
        // that makes us do some special work
        float[] qLook;
        if (Vec3f.dot(axis, axis) < 0.00000001)
        {
            // vectors are same direction probably
            // try construct vect product vector around Z then
            // if Y is Up the it's the only option, otherwise
            // Y and Up are opowsit and we still haven't seen that   
            axis = new float[]{0.0f, -vect2[2], vect2[1]};
            if (Vec3f.dot(axis, axis) < 0.00000001)
            {
                axis = new float[]{vect2[2], 0.0f, -vect2[0]};
            }
        }
        Vec3f.normalize(axis);

        // add vector W as cos of angle (<LY,Up>=newY dot product of normalized vectors)
        qLook = buildRotateQuaternion(axis, Vec3f.dot(newY, vect2));

        // now we have calculated quaternions qLook and qView
        // final orientation is their product          
        float[] quaternion = QQMul(qLook, qView);
        float angle = toAxisAngle(quaternion);
        return new float[]{quaternion[0], quaternion[1], quaternion[2], angle};
    }

}
