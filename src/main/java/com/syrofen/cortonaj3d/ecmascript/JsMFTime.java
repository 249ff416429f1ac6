/*
 * Exposes an MFTime field to scripts as an array of numbers backed by the peer's DoubleArray.
 * Reads answer non-negative indices from that array, and writes and the constructor convert any
 * script value with ScriptRuntime.toNumber.
 */
package com.syrofen.cortonaj3d.ecmascript;

import com.syrofen.cortonaj3d.core.util.DoubleArray;
import com.syrofen.cortonaj3d.vrml.fields.MFTime;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

final class JsMFTime extends JsMField<MFTime>
{
    private static final Object TAG = "MFTime";

    @Override Object _tag()
    {
        return TAG;
    }


    static void init(Scriptable scope, boolean sealed)
    {
        JsMFTime obj = new JsMFTime(new MFTime(3));
        obj.exportAsJSClass(scope, sealed);
    }


    private JsMFTime(MFTime peer)
    {
        super(peer);
    }


    public String getClassName()
    {
        return "MFTime";
    }


    // JS API


    public Object get(int index, Scriptable start)
    {
        DoubleArray val = peer().value();
        // start is not checked here, and an index past the end reads as 0.0 instead of undefined.
        if (index >= 0) {
            if (index >= val.size()) {
                return 0.0;
            }
            return val.getAt(index);
        }
        return super.get(index, start);
    }


    public void put(int index, Scriptable start, Object value)
    {
        if (start == this && !isSealed()) {
            if (0 <= index) {
                // ECMAScript ToNumber turns "1.5" into 1.5 and a non-numeric string into NaN,
                // which is stored as is.
                double d = ScriptRuntime.toNumber(value);
                peer().setAt(index, d);
            }
        }
        super.put(index, start, value);
    }


    Object jsConstructor(Object[] args)
    {
        int argCount = args.length;
        if (argCount > 0) {
            Object arg0 = args[0];
            if (arg0 instanceof MFTime) {
                return new JsMFTime(((MFTime) arg0));
            }
        }
        MFTime peer = new MFTime(3);
        if (argCount > 0) {
            // Each argument is converted and appended in order, so new MFTime(1, "2") holds 1.0
            // and 2.0.
            DoubleArray value = peer.value();
            for (int i = 0; i < argCount; i++) {
                double d = ScriptRuntime.toNumber(args, i);
                value.add(d);
            }
        }
        return new JsMFTime(peer);
    }
}
