/*
 * Interpolates axis-angle rotations along a key timeline and sends the result through
 * value_changed.setValue. completeChanges clamps set_fraction to the first or last key and copies
 * the rotation of an exactly hit key. Otherwise it computes the rotation that takes the earlier
 * key to the later one, turns it to the shorter direction, scales its angle by the local fraction
 * and applies it to the earlier key. Keys must be ascending for the binary search.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.core.util.Rotation;
import com.syrofen.cortonaj3d.vrml.fields.MFFloat;
import com.syrofen.cortonaj3d.vrml.fields.MFRotation;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;
import com.syrofen.cortonaj3d.vrml.fields.SFRotation;

import java.util.Arrays;

/**
 * Cortona3D OrientationInterpolator node implementation.
 */
public final class OrientationInterpolator extends Node {

    public final SFFloat set_fraction = new SFFloat(1);
    public final MFFloat key = new MFFloat(3);
    public final MFRotation keyValue = new MFRotation(3);
    public final SFRotation value_changed = new SFRotation(2);

    private static NodeTypeInfo _ti;

    @Override
    public void initFixedTypeInfo() {
        _ti = new NodeTypeInfo(this);
    }

    @Override
    public NodeTypeInfo getTypeInfo() {
        return _ti;
    }

    public OrientationInterpolator(Context context) {
        super(context);
    }

    @Override
    protected void completeChanges() {
        FloatArray keysArray = key.value();
        float[] keys = keysArray.data();
        // Keys and rotations are paired by index, so any extras on the longer side are ignored. If
        // either list is empty, no value is sent.
        int count = Math.min(keysArray.size(), keyValue.size());
        if (count == 0)
            return;
        float[] value0 = new float[4];
        float fraction = set_fraction.value();
        if (fraction <= keys[0]) {
            keyValue.getAt(0, value0);
        } else if (fraction >= keys[count - 1]) {
            keyValue.getAt(count - 1, value0);
        } else {
            int n;
            n = Arrays.binarySearch(keys, 0, count, fraction);

            if (n < 0) {
                n = -(n + 1);
                float d = keys[n] - keys[n - 1];
                // A miss from the search maps to a local fraction. Keys [0, 1, 2] with fraction
                // 1.5 give n = 2, d = 1 and a local fraction of 0.5. Equal keys give d = 0, which
                // keeps the earlier rotation.
                fraction = d > 0 ? (fraction - keys[n - 1]) / d : 0;

                float[] value1 = new float[4];
                keyValue.getAt(n - 1, value0);   // copy the two neighbouring rotations
                keyValue.getAt(n, value1);

                // At fraction 0, value0 already holds the earlier key, so the composition is
                // skipped.
                if (fraction > 0) {
                    // Negating the angle of an axis-angle rotation inverts it while the axis stays
                    // the same.
                    float[] value0inv = new float[]{value0[0], value0[1], value0[2], -value0[3]};
                    float[] delta = new float[4];
                    Rotation.rotate(value1, value0inv, delta); // delta = value1*invert(value0)
                    // Turning by an angle, or by 2*pi minus that angle in the other direction,
                    // ends at the same orientation. The smaller of the two is kept so the blend
                    // takes the short way; for example, a delta of 3*pi/2 becomes -pi/2.
                    float complAngle = (float) (2 * Math.PI) - Math.abs(delta[3]);
                    //get angle of complementary delta Rotation
                    if (Math.abs(delta[3]) > Math.abs(complAngle))
                        delta[3] = delta[3] < 0 ? complAngle : -complAngle; //delta = delta_complement
                    // Scaling only the angle keeps the axis and covers the given fraction of the
                    // turn. Composing the result with value0 then yields the in-between rotation.
                    delta[3] *= fraction; // scale delta
                    Rotation.rotate(delta, value0, value0); // accumulate
                }
            } else {
                keyValue.getAt(n, value0);
            }
        }
        value_changed.setValue(value0);
    }

    @Override
    public Field field(String name) {
        Field f = null;
        String expected = null;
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
