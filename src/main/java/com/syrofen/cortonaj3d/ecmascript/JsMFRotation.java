/*
 * Wraps an MFRotation field value for Rhino scripts as an array-like "MFRotation" object backed by
 * that field. Element reads go through the shared getItem with the SFRotation element type, has
 * reports indices inside the field's current size, and put stores SFRotation values into the field
 * before the base handling. The constructor either wraps an existing MFRotation or builds one from
 * SFRotation arguments.
 */
package com.syrofen.cortonaj3d.ecmascript;

import com.syrofen.cortonaj3d.vrml.fields.MFRotation;

import org.mozilla.javascript.Scriptable;

final class JsMFRotation extends JsMField<MFRotation>
{
    private static final Object TAG = "MFRotation";

    @Override Object _tag()
    {
        return TAG;
    }


    static void init(Scriptable scope, boolean sealed)
    {
        JsMFRotation obj = new JsMFRotation(new MFRotation(3));
        obj.exportAsJSClass(scope, sealed);
    }


    private JsMFRotation(MFRotation peer)
    {
        super(peer);
    }


    public String getClassName()
    {
        return "MFRotation";
    }


    // JS API


    public Object get(int index, Scriptable start)
    {
        // Element reads are delegated to the base class's shared getItem, which takes the element
        // class name.
        return getItem("SFRotation", index, start);
    }


    public boolean has(int index, Scriptable start)
    {
        // Indices below the peer's size count as present even if no script property was ever set
        // there.
        if (start == this && 0 <= index && index < peer().size()) {
            return true;
        }
        return super.has(index, start);
    }


    public void put(int index, Scriptable start, Object value)
    {
        if (start == this && !isSealed()) {
            // Values that are not SFRotation wrappers leave the peer unchanged and go only through
            // super.put.
            if (0 <= index && value instanceof JsSFRotation) {
                peer().setAt(index, ((JsSFRotation) value).getValue());
            }
        }
        super.put(index, start, value);
    }


    Object jsConstructor(Object[] args)
    {
        int argCount = args.length;
        if (argCount > 0) {
            Object arg0 = args[0];
            if (arg0 instanceof MFRotation) {
                return new JsMFRotation(((MFRotation) arg0));
            }
        }
        MFRotation peer = new MFRotation(3);
        if (argCount > 0) {
            // The field is resized to the argument count so positions match; arguments that are
            // not SFRotation leave their slot unset by this loop.
            peer.resize(argCount);
            for (int i = 0; i < argCount; i++) {
                Object arg = args[i];
                if (arg instanceof JsSFRotation) {
                    peer.setAt(i, ((JsSFRotation) arg).getValue());
                }
            }
        }
        return new JsMFRotation(peer);
    }
}
