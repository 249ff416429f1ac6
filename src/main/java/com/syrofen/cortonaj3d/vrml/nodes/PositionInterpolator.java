/*
 * Computes a three-component output from set_fraction by piecewise-linear interpolation between
 * keyValue entries placed at the key positions, and writes it to value_changed when changes are
 * completed. Fractions outside the key range clamp to the first or last entry, and a name lookup
 * maps the four public fields.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.vrml.fields.MFFloat;
import com.syrofen.cortonaj3d.vrml.fields.MFVec3f;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;

import java.util.Arrays;

public final class PositionInterpolator extends Node
{
    public final SFFloat set_fraction = new SFFloat(1);

    public final MFFloat key = new MFFloat(3);

    public final MFVec3f keyValue = new MFVec3f(3);

    public final SFVec3f value_changed = new SFVec3f(2);

    private static NodeTypeInfo _ti;

    @Override
    public void initFixedTypeInfo()
    {
        _ti = new NodeTypeInfo(this);
    }

    @Override
    public NodeTypeInfo getTypeInfo()
    {
        return _ti;
    }

    public PositionInterpolator(Context ctx)
    {
        super(ctx);
    }

    @Override
    protected void completeChanges()
    {
        FloatArray keysArray = key.value();
        float[] keys = keysArray.data();
        // Only the first min(key, keyValue) entries are used; with none, value_changed is left
        // untouched.
        int count = Math.min(keysArray.size(), keyValue.size());
        if (count == 0)
            return;

        float[] value = new float[3];

        float f = set_fraction.value();
        // Keys are taken as ascending, which the binary search below relies on; clamping here
        // ensures any search miss falls strictly between two keys.
        if (f <= keys[0])
            keyValue.getAt(0, value);
        else if (f >= keys[count - 1])
            keyValue.getAt(count - 1, value);
        else
        {
            int n = Arrays.binarySearch(keys, 0, count, f);
            if (n < 0)
            {
                // A miss returns -(insertion point) - 1, so n becomes the first key above f, and n
                // - 1 is valid because f > keys[0]. Example: keys {0, 0.5, 1} and f = 0.75 give
                // -3, n = 2, d = 0.5, p = 0.5, halfway between keyValue[1] and keyValue[2].
                n = -(n + 1);
                float d = keys[n] - keys[n - 1];
                // A zero or negative gap between neighbouring keys yields p = 0, the lower entry,
                // instead of dividing by zero.
                float p = d > 0 ? (f - keys[n - 1]) / d : 0f;

                float[] value1 = new float[3];
                keyValue.getAt(n - 1, value);
                keyValue.getAt(n, value1);
                value[0] = value[0] * (1 - p) + value1[0] * p;
                value[1] = value[1] * (1 - p) + value1[1] * p;
                value[2] = value[2] * (1 - p) + value1[2] * p;

            }
            else
                keyValue.getAt(n, value);
        }
        value_changed.setValue(value);
    }

    @Override
    public Field field(String name)
    {
        Field result=null;
        String expected=null;
        // Names are dispatched by length and then confirmed by identity or equals, so an unknown
        // name of a matching length still returns null.
        switch (name.length()) {
            case 3:	expected="key"; result=this.key; break;
            case 8:	expected="keyValue"; result=this.keyValue; break;
            case 12:	expected="set_fraction"; result=this.set_fraction; break;
            case 13:	expected="value_changed"; result=this.value_changed; break;
        }
        if(expected!=null && expected!=name && !expected.equals(name)) result=null;
        return result;
    }
}
