/*
 * Wraps an MFString field value for Rhino scripts as an array-like "MFString" object backed by
 * that field. Indexed reads return the stored strings directly, indexed writes convert any value
 * to a string before storing it, and the constructor converts each argument with JavaScript string
 * conversion. Only the first argument is checked for an existing MFString, which is wrapped
 * without change.
 */
package com.syrofen.cortonaj3d.ecmascript;

import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.vrml.fields.MFString;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

final class JsMFString extends JsMField<MFString>
{
    private static final Object TAG = "MFString";

    @Override Object _tag()
    {
        return TAG;
    }


    static void init(Scriptable scope, boolean sealed)
    {
        JsMFString obj = new JsMFString(new MFString(3));
        obj.exportAsJSClass(scope, sealed);
    }


    private JsMFString(MFString peer)
    {
        super(peer);
    }


    public String getClassName()
    {
        return "MFString";
    }


    // JS API


    public Object get(int index, Scriptable start)
    {
        ArrayT<String> val = peer().value();
        // Unlike the other wrappers, this read ignores start, and an index past the end returns an
        // empty string rather than undefined.
        if (index >= 0) {
            if (index >= val.size()) {
                return "";
            }
            return val.getAt(index);
        }
        return super.get(index, start);
    }


    public void put(int index, Scriptable start, Object value)
    {
        if (start == this && !isSealed()) {
            if (0 <= index) {
                // Any value is accepted and converted by JavaScript rules, so storing 5 at index 0
                // stores "5"; a null conversion result is stored as "".
                String str = ScriptRuntime.toString(value);
                peer().setAt(index, str != null ? str : "");
            }
        }
        super.put(index, start, value);
    }


    Object jsConstructor(Object[] args)
    {
        int argCount = args.length;
        if (argCount > 0) {
            Object arg0 = args[0];
            if (arg0 instanceof MFString) {
                return new JsMFString(((MFString) arg0));
            }
        }
        MFString peer = new MFString(3);
        if (argCount > 0) {
            ArrayT<String> value = peer.value();
            // Space is reserved up front and each argument is appended in order, so new
            // MFString(1, true) holds "1" and "true".
            value.reserve(argCount);
            for (int i = 0; i < argCount; i++) {
                String item = ScriptRuntime.toString(args, i);
                value.add(item);
            }
        }
        return new JsMFString(peer);
    }
}
