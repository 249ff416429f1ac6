/*
 * Exposes an MFVec3f field to scripts as an array-like object of SFVec3f values. Reads use getItem
 * with that element class name, while writes and the constructor store only JsSFVec3f values;
 * index presence checks are left to JsMField.
 */
package com.syrofen.cortonaj3d.ecmascript;

import com.syrofen.cortonaj3d.vrml.fields.MFVec3f;

import org.mozilla.javascript.Scriptable;

final class JsMFVec3f extends JsMField<MFVec3f>
{
    private static final Object TAG = "MFVec3f";

    @Override Object _tag()
    {
        return TAG;
    }


    static void init(Scriptable scope, boolean sealed)
    {
        JsMFVec3f obj = new JsMFVec3f(new MFVec3f(3));
        obj.exportAsJSClass(scope, sealed);
    }


    private JsMFVec3f(MFVec3f peer)
    {
        super(peer);
    }


    public String getClassName()
    {
        return "MFVec3f";
    }


    // JS API


    public Object get(int index, Scriptable start)
    {
        return getItem("SFVec3f", index, start);
    }


    /**
     * Only a JsSFVec3f at a non-negative index on this unsealed object reaches the peer; super.put
     * runs in every case.
     */
    public void put(int index, Scriptable start, Object value)
    {
        if (start == this && !isSealed()) {
            if (0 <= index && value instanceof JsSFVec3f) {
                peer().setAt(index, ((JsSFVec3f) value).getValue());
            }
        }
        super.put(index, start, value);
    }


    Object jsConstructor(Object[] args)
    {
        // A Java MFVec3f first argument is wrapped as is; otherwise each JsSFVec3f argument fills
        // the slot at its own position in a field resized to the argument count, so new MFVec3f(v,
        // 0) keeps slot 1 as resize left it.
        int argCount = args.length;
        if (argCount > 0) {
            Object arg0 = args[0];
            if (arg0 instanceof MFVec3f) {
                return new JsMFVec3f(((MFVec3f) arg0));
            }
        }
        MFVec3f peer = new MFVec3f(3);
        if (argCount > 0) {
            peer.resize(argCount);
            for (int i = 0; i < argCount; i++) {
                Object arg = args[i];
                if (arg instanceof JsSFVec3f) {
                    peer.setAt(i, ((JsSFVec3f) arg).getValue());
                }
            }
        }
        return new JsMFVec3f(peer);
    }
}
