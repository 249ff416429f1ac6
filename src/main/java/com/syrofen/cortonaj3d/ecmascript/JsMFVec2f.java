/*
 * Wraps an MFVec2f field value for Rhino scripts as an array-like "MFVec2f" object backed by that
 * field. Element reads go through the shared getItem with SFVec2f as the element type, has reports
 * indices inside the field's size, and put stores SFVec2f values into the field before the base
 * handling. The constructor wraps an existing MFVec2f or fills a new one from SFVec2f arguments by
 * position.
 */
package com.syrofen.cortonaj3d.ecmascript;

import com.syrofen.cortonaj3d.vrml.fields.MFVec2f;

import org.mozilla.javascript.Scriptable;

final class JsMFVec2f extends JsMField<MFVec2f>
{
    private static final Object TAG = "MFVec2f";

    @Override Object _tag()
    {
        return TAG;
    }


    static void init(Scriptable scope, boolean sealed)
    {
        JsMFVec2f obj = new JsMFVec2f(new MFVec2f(3));
        obj.exportAsJSClass(scope, sealed);
    }


    private JsMFVec2f(MFVec2f peer)
    {
        super(peer);
    }


    public String getClassName()
    {
        return "MFVec2f";
    }


    // JS API


    public Object get(int index, Scriptable start)
    {
        // Element reads go through the base class's shared getItem, naming SFVec2f as the element
        // class.
        return getItem("SFVec2f", index, start);
    }


    public boolean has(int index, Scriptable start)
    {
        // Own indices below the current size count as present; all other lookups go to the base
        // class.
        if (start == this && 0 <= index && index < peer().size()) {
            return true;
        }
        return super.has(index, start);
    }


    public void put(int index, Scriptable start, Object value)
    {
        if (start == this && !isSealed()) {
            // Only SFVec2f wrappers update the peer, and only on an unsealed object with a
            // non-negative index.
            if (0 <= index && value instanceof JsSFVec2f) {
                peer().setAt(index, ((JsSFVec2f) value).getValue());
            }
        }
        super.put(index, start, value);
    }


    Object jsConstructor(Object[] args)
    {
        int argCount = args.length;
        if (argCount > 0) {
            Object arg0 = args[0];
            if (arg0 instanceof MFVec2f) {
                return new JsMFVec2f(((MFVec2f) arg0));
            }
        }
        MFVec2f peer = new MFVec2f(3);
        if (argCount > 0) {
            // Resizing to the argument count keeps each SFVec2f at its own position; other
            // argument types leave their slot unset here.
            peer.resize(argCount);
            for (int i = 0; i < argCount; i++) {
                Object arg = args[i];
                if (arg instanceof JsSFVec2f) {
                    peer.setAt(i, ((JsSFVec2f) arg).getValue());
                }
            }
        }
        return new JsMFVec2f(peer);
    }
}
