/*
 * Interpolates whole sets of normal vectors along a key timeline. Each key owns a run of packSize
 * vectors, and completeChanges picks or blends the runs around set_fraction, then commits the
 * result to value_changed. A fraction at or beyond the first or last key copies that key's run. A
 * fraction between two keys blends each pair of corresponding vectors along a great circle of the
 * unit sphere through interpolateOnUnitSphere. The key list must be ascending for the binary
 * search to find the right segment.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.core.util.Vec3f;
import com.syrofen.cortonaj3d.vrml.fields.MFFloat;
import com.syrofen.cortonaj3d.vrml.fields.MFVec3f;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;

import java.util.Arrays;

/**
 * Cortona3D NormalInterpolator node implementation.
 */
public final class NormalInterpolator extends Node {

    public final SFFloat set_fraction = new SFFloat(1);
    public final MFFloat key = new MFFloat(3);
    public final MFVec3f keyValue = new MFVec3f(3);
    public final MFVec3f value_changed = new MFVec3f(2);

    private static NodeTypeInfo _ti;

    @Override
    public void initFixedTypeInfo() {
        _ti = new NodeTypeInfo(this);
    }

    @Override
    public NodeTypeInfo getTypeInfo() {
        return _ti;
    }

    public NormalInterpolator(Context context) {
        super(context);
    }

    @Override
    protected void completeChanges() {
        FloatArray keyArray = key.value();
        int count = keyArray.size();
        // With no keys, or with fewer key vectors than keys, nothing is computed and no value is
        // committed.
        if (count == 0)
            return;
        FloatArray valueArray = keyValue.value();
        // Each key owns keyValue.size() / count vectors. For example, 2 keys and 6 vectors give
        // packSize 3 and a tupleSize of 9 floats. Vectors left over from an uneven division are
        // never read.
        int packSize = keyValue.size() / count;
        if (packSize == 0)
            return;
        int tupleSize = packSize * 3;

        float[] keys = keyArray.data();
        float fraction = set_fraction.value();
        // The result is written straight into the array of value_changed's topmost field and is
        // published by the commit at the end.
        FloatArray resultArray = ((MFVec3f) value_changed.topmost()).value();

        if (fraction <= keys[0]) {
            resultArray.assign(valueArray.data(), 0, tupleSize);
        } else if (fraction >= keys[count - 1]) {
            resultArray.assign(valueArray.data(), (count - 1) * tupleSize, tupleSize);
        } else {

            int i, j, n;

            // A hit returns the key index. A miss returns -(insertion point) - 1, and the
            // insertion point here lies between 1 and count - 1 because the clamps above already
            // handled both ends.
            n = Arrays.binarySearch(keys, 0, count, fraction);

            if (n < 0) {
                n = -(n + 1);
                float[] v1 = new float[3];
                float[] v2 = new float[3];
                float[] tmp = new float[3];

                float d = keys[n] - keys[n - 1];
                // This maps the fraction into the segment. With keys [0, 0.5, 1] and fraction
                // 0.75, the search returns -3, so n = 2, d = 0.5 and the local fraction is 0.5.
                // Equal neighbouring keys give d = 0, and the fraction is set to 0 rather than
                // dividing by zero.
                fraction = d > 0 ? (fraction - keys[n - 1]) / d : 0;

                resultArray.resize(tupleSize);
                float[] res = resultArray.data();

                // n becomes the first vector of the later key's run and i the first vector of the
                // earlier run. Both advance one vector per loop while j walks the output three
                // floats at a time.
                n *= packSize;
                i = n - packSize;
                for (j = 0; j < tupleSize; n++, i++, j += 3) {
                    keyValue.getAt(i, v1);
                    keyValue.getAt(n, v2);
                    // The spherical interpolation assumes unit-length inputs, so the local copies
                    // are normalized first.
                    Vec3f.normalize(v1);
                    Vec3f.normalize(v2);
                    interpolateOnUnitSphere(v1, v2, fraction, tmp, res, j);
                }
            } else {
                // On an exact key hit, that key's run is copied without blending.
                resultArray.assign(valueArray.data(), n * tupleSize, tupleSize);
            }
        }
        value_changed.commit();
    }

    // Perform a spherical interpolation of two 3D vectors v1, v2. mu is
    // a parameter between 0 and 1. The vectors v1 and v2 must have length=1.
    // On exit, the result is stored in res (z=a*x+b*y, length=1)
    private static float fEpsilon = 1e-5f;

    /**
     * Writes the blended vector into res starting at resOffset. v12 is scratch storage supplied by
     * the caller and is written only in the near-opposite case. Example: for v1 = (1,0,0), v2 =
     * (0,1,0) and mu = 0.5, the angle is pi/2 and a = b = sin(pi/4) ≈ 0.707, which gives (0.707,
     * 0.707, 0).
     */
    private static void interpolateOnUnitSphere(float[] v1, float[] v2, float mu, float[] v12, float[] res, int resOffset) {
        float a, b;
        float fCosa = Vec3f.dot(v1, v2);

        // If v1 ~= v2 take the nearer of the two endpoints
        if (fCosa > 1 - fEpsilon) {
            // For nearly identical vectors sin(theta) is close to zero, so the nearer endpoint is
            // returned instead of dividing by it.
            float[] f = mu < 0.5 ? v1 : v2;
            res[resOffset] = f[0];
            res[resOffset + 1] = f[1];
            res[resOffset + 2] = f[2];
            return;
        }
        // If v1 ~= -v2 interpolate along the great circle from v1 to x to v2, where
        // x is a vector perpendicular to v1.
        if (fCosa < -1 + fEpsilon) {
            // The perpendicular is built to avoid the smallest component: when y is the smallest,
            // (-z, 0, x) is used, otherwise (y, -x, 0). Either one has a zero dot product with v1
            // and is then scaled to unit length.
            if (Math.abs(v1[1]) <= Math.abs(v1[2]) && Math.abs(v1[1]) <= Math.abs(v1[0])) {
                v12[0] = -v1[2];
                v12[1] = 0.0f;
                v12[2] = v1[0];
                float m = (float) Math.sqrt(v12[0] * v12[0] + v12[2] * v12[2]);
                if (m != 0.0f) {
                    v12[0] /= m;
                    v12[2] /= m;
                }
            } else {
                v12[0] = v1[1];
                v12[1] = -v1[0];
                v12[2] = 0.0f;
                float m = (float) Math.sqrt(v12[0] * v12[0] + v12[1] * v12[1]);
                if (m != 0.0f) {
                    v12[0] /= m;
                    v12[1] /= m;
                }
            }
            // The half turn is split into two quarter arcs. A mu below 0.5 runs from v1 to v12;
            // the rest runs from v12 to v2, with mu rescaled to 0..1. For v1 = (1,0,0), v2 =
            // (-1,0,0) and mu = 0.25, v12 is (0,0,1) and the result is (0.707, 0, 0.707).
            mu *= 2;
            boolean half = mu < 1;
            if (half)
                v2 = v12;
            else {
                v1 = v12;
                mu -= 1;
            }

            // Each quarter arc spans pi/2, whose sine is 1, so no division by sin(theta) is
            // needed.
            float fTheta = (float) Math.PI * 0.5f;
            a = (float) Math.sin((1 - mu) * fTheta);
            b = (float) Math.sin(mu * fTheta);
        } else {
            // In the general case the weights are sin((1-mu)theta)/sin(theta) and
            // sin(mu*theta)/sin(theta).
            float fTheta = (float) Math.acos(fCosa);
            float fsa = 1.0f / (float) Math.sin(fTheta);
            a = (float) Math.sin((1 - mu) * fTheta) * fsa;
            b = (float) Math.sin(mu * fTheta) * fsa;
        }

        res[resOffset] = a * v1[0] + b * v2[0];
        res[resOffset + 1] = a * v1[1] + b * v2[1];
        res[resOffset + 2] = a * v1[2] + b * v2[2];
    }

    @Override
    public Field field(String name) {
        Field f = null;
        String expected = null;
        // The cases fall through with expected guards, so only the first case reached sets a
        // candidate. The check below nulls f unless the whole name matches.
        switch (name.length()) {
            case 3:
                if (expected == null) {
                    expected = "key";
                    f = key;
                }
            case 8:
                if (expected == null) {
                    expected = "keyValue";
                    f = keyValue;
                }
            case 12:
                if (expected == null) {
                    expected = "set_fraction";
                    f = set_fraction;
                }
            case 13:
                if (expected == null) {
                    expected = "value_changed";
                    f = value_changed;
                }
        }
        if (expected != null)
            if (expected != name && !expected.equals(name)) {
                f = null; // undefined field
            }
        return f;
    }
}
