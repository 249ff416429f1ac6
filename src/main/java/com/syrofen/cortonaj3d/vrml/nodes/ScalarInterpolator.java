/*
 * Interpolates a single float from set_fraction over parallel key and keyValue arrays and writes
 * it to value_changed when changes are completed. Fractions before the first or after the last
 * used key clamp to the end values, and a name lookup maps the four fields.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.vrml.fields.MFFloat;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;

import java.util.Arrays;

public final class ScalarInterpolator extends Node
{
    public final SFFloat set_fraction = new SFFloat(1);

    public final MFFloat key = new MFFloat(3);

    public final MFFloat keyValue = new MFFloat(3);

    public final SFFloat value_changed = new SFFloat(2);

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

    public ScalarInterpolator(Context ctx)
    {
        super(ctx);
    }

    @Override
    protected void completeChanges()
    {
        FloatArray keysArray = key.value();
        float[] keys = keysArray.data();

        FloatArray valuesArray = keyValue.value();
        float[] values = valuesArray.data();

        // Arrays of different lengths are cut to the shorter one; if either is empty nothing is
        // written.
        int count = Math.min(keysArray.size(), valuesArray.size());
        if (count == 0)
            return;

        float f = set_fraction.value();
        // Keys must be ascending for the search below, and these clamps guarantee that n - 1 and n
        // are valid indices after a miss.
        if (f <= keys[0])
            value_changed.setValue(values[0]);
        else if (f >= keys[count - 1])
            value_changed.setValue(values[count - 1]);
        else
        {
            // An exact hit uses that key's value; with repeated keys, Arrays.binarySearch may
            // return any of them.
            int n = Arrays.binarySearch(keys, 0, count, f);
            if (n < 0)
            {
                // Example: keys {0, 1}, values {10, 20}, f = 0.25: the search returns -2, n = 1, d
                // = 1, p = 0.25, and the output is 10 * 0.75 + 20 * 0.25 = 12.5.
                n = -(n + 1);
                float d = keys[n] - keys[n - 1];
                // Equal neighbouring keys give d = 0 and p = 0, yielding values[n - 1] without a
                // division by zero.
                float p = d > 0 ? (f - keys[n - 1]) / d : 0f;
                value_changed.setValue(values[n - 1] * (1 - p) + values[n] * p);
            }
            else
                value_changed.setValue(values[n]);
        }
    }

    @Override
    public Field field(String name)
    {
        Field result=null;
        String expected=null;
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
