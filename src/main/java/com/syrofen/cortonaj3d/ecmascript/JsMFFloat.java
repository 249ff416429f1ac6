/*
 * Wraps an MFFloat field for scripts as MFFloat, mapping indexed reads and writes onto the peer's
 * float array. A read past the end grows the peer, and a write converts any value with the
 * ECMAScript ToNumber rule. The constructor either wraps a Java MFFloat or builds one from its
 * arguments.
 */
package com.syrofen.cortonaj3d.ecmascript;

import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.vrml.fields.MFFloat;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

final class JsMFFloat extends JsMField<MFFloat> {

    static void init(Scriptable scope, boolean sealed) {
        JsMFFloat obj = new JsMFFloat(new MFFloat(3));
        obj.exportAsJSClass(scope, sealed);
    }

    @Override
    public String getClassName() {
        return "MFFloat";
    }

    @Override
    Object _tag() {
        return TAG;
    }

    @Override
    public Object get(int index, Scriptable start) {
        // A read at index 5 of a 3-element field resizes the peer to 6 entries before reading;
        // negative indices go to the base class.
        final FloatArray val = peer().value();
        if (index >= 0) {
            if (index >= val.size()) {
                peer().resize(index + 1);
            }
            return val.getAt(index);
        }
        return super.get(index, start);
    }

    @Override
    public void put(int index, Scriptable start, Object value) {
        if ((start == this) && !(this.isSealed())) {
            if (0 <= index) {
                // ToNumber turns "2.5" into 2.5 and non-numeric text into NaN; the double is then
                // narrowed to float.
                final double number = ScriptRuntime.toNumber(value);
                peer().setAt(index, (float) number);
            }
        }
        super.put(index, start, value);
    }

    @Override
    Object jsConstructor(Object[] args) {
        int argc = args.length;
        if (argc > 0) {
            Object arg0 = args[0];
            if (arg0 instanceof MFFloat) {
                return new JsMFFloat((MFFloat) arg0);
            }
        }

        final MFFloat peer = new MFFloat(3);
        if (argc > 0) {
            final FloatArray value = peer.value();
            // Each argument is converted with ToNumber and appended in order, so new MFFloat(1,
            // "2") holds 1 and 2.
            for (int i = 0; i < argc; i++) {
                double number = ScriptRuntime.toNumber(args, i);
                value.add((float) number);
            }
        }
        return new JsMFFloat(peer);
    }

    final private static Object TAG = "MFFloat";

    private JsMFFloat(MFFloat peer) {
        super(peer);
    }
}
