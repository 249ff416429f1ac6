/*
 * Wraps an MFInt32 field for scripts as MFInt32, mapping indexed reads and writes onto the peer's
 * int array. A read past the end grows the peer, and a write converts any value with the
 * ECMAScript ToInt32 rule. The constructor either wraps a Java MFInt32 or builds one from its
 * arguments.
 */
package com.syrofen.cortonaj3d.ecmascript;

import com.syrofen.cortonaj3d.core.util.IntArray;
import com.syrofen.cortonaj3d.vrml.fields.MFInt32;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

final class JsMFInt32 extends JsMField<MFInt32> {

    static void init(Scriptable scope, boolean sealed) {
        JsMFInt32 obj = new JsMFInt32(new MFInt32(3));
        obj.exportAsJSClass(scope, sealed);
    }

    @Override
    public String getClassName() {
        return "MFInt32";
    }

    @Override
    Object _tag() {
        return TAG;
    }

    @Override
    public Object get(int index, Scriptable start) {
        // A read at index 4 of a 3-element field resizes the peer to 5 entries before reading;
        // negative indices go to the base class.
        final IntArray val = peer().value();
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
                // ToInt32 truncates toward zero and wraps modulo 2^32, so 3.7 becomes 3, -1.5
                // becomes -1 and 4294967297 becomes 1.
                final int n = ScriptRuntime.toInt32(value);
                peer().setAt(index, n);
            }
        }
        super.put(index, start, value);
    }

    @Override
    Object jsConstructor(Object[] args) {
        int argc = args.length;
        if (argc > 0) {
            Object arg0 = args[0];
            if (arg0 instanceof MFInt32) {
                return new JsMFInt32((MFInt32) arg0);
            }
        }

        final MFInt32 peer = new MFInt32(3);
        if (argc > 0) {
            final IntArray value = peer.value();
            // Each argument is converted with ToInt32 and appended in argument order.
            for (int i = 0; i < argc; i++) {
                int n = ScriptRuntime.toInt32(args, i);
                value.add(n);
            }
        }
        return new JsMFInt32(peer);
    }

    final private static Object TAG = "MFInt32";

    private JsMFInt32(MFInt32 peer) {
        super(peer);
    }
}
