/*
 * Wraps an MFColor field for scripts as the class MFColor, whose elements are SFColor values.
 * Indexed reads go through JsMField's getItem helper. Indexed writes copy an SFColor's value into
 * the peer, and then the base class also records the property.
 */
package com.syrofen.cortonaj3d.ecmascript;

import com.syrofen.cortonaj3d.vrml.fields.MFColor;

import org.mozilla.javascript.Scriptable;

final class JsMFColor extends JsMField<MFColor> {

    static void init(Scriptable scope, boolean sealed) {
        JsMFColor obj = new JsMFColor(new MFColor(3));
        obj.exportAsJSClass(scope, sealed);
    }

    @Override
    public String getClassName() {
        return "MFColor";
    }

    @Override
    Object _tag() {
        return TAG;
    }

    @Override
    public Object get(int index, Scriptable start) {
        return getItem("SFColor", index, start);
    }

    @Override
    public void put(int index, Scriptable start, Object value) {
        // Only direct, unsealed writes at non-negative indices reach the peer, and only SFColor
        // values are copied in; any other value goes to the base put alone.
        if ((start == this) && !(this.isSealed())) {
            if (0 <= index) {
                if (value instanceof JsSFColor) {
                    peer().setAt(index, ((JsSFColor) value).getValue());
                }
            }
        }
        super.put(index, start, value);
    }

    @Override
    Object jsConstructor(Object[] args) {
        int argc = args.length;
        if (argc > 0) {
            Object arg0 = args[0];
            // A Java MFColor is wrapped directly, which is how an existing field reaches scripts.
            if (arg0 instanceof MFColor) {
                return new JsMFColor((MFColor) arg0);
            }
        }

        // Otherwise the peer is resized to the argument count and each argument fills one slot; an
        // argument that is not an SFColor leaves its slot as resize set it.
        final MFColor peer = new MFColor(3);
        if (argc > 0) {
            peer.resize(argc);
            for (int i = 0; i < argc; i++) {
                Object argi = args[i];
                if (argi instanceof JsSFColor) {
                    peer.setAt(i, ((JsSFColor) argi).getValue());
                }
            }
        }
        return new JsMFColor(peer);
    }

    final private static Object TAG = "MFColor";

    private JsMFColor(MFColor peer) {
        super(peer);
    }
}
