/*
 * Wraps a multi-valued field, the peer, as a Rhino script object. The "length" property reads the
 * peer's size and resizes it on assignment. execIdCall routes the constructor and toString by the
 * concrete class's tag and passes other prototype ids to the subclass's invokeMethod. For string
 * conversion, stringize joins every element's script text into a bracketed list.
 */
package com.syrofen.cortonaj3d.ecmascript;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.MField;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

/**
 * Base of the script wrappers of multi-valued fields: the "length" property, the constructor and
 * toString prototype members (ids 1 and 2; subclasses number theirs from 3), element wrappers for
 * compound items and copying the value into a field on assignment.
 */
abstract class JsMField<T extends MField> extends IdScriptableObject implements WithValue
{
    /**
     * "length" is the only instance property, so the highest instance id is 1.
     */
    private static final int
        Id_length = 1,
        MAX_INSTANCE_ID = Id_length;

    /**
     * exportAsJSClass passes MAX_PROTOTYPE_ID as the prototype id count.
     */
    private static final int
        Id_constructor = 1,
        Id_toString = 2,
        MAX_PROTOTYPE_ID = Id_toString;

    private final T m_peer;

    JsMField(T peer)
    {
        m_peer = peer;
    }

    final T peer()
    {
        return m_peer;
    }

    /**
     * The tag of the prototype methods of the concrete class.
     */
    abstract Object _tag();

    abstract Object jsConstructor(Object[] args);

    /**
     * Runs a prototype method of the concrete class on this object.
     */
    Object invokeMethod(int id, Object[] args)
    {
        // A concrete class that does not override this rejects every id that reaches it, and the
        // exception message carries that id.
        throw new IllegalArgumentException(String.valueOf(id));
    }

    public IdFunctionObject exportAsJSClass(Scriptable scope, boolean sealed)
    {
        return exportAsJSClass(MAX_PROTOTYPE_ID, scope, sealed);
    }

    @Override
    public void copyValueTo(Field target)
    {
        // The value is copied only when both fields have the same type; otherwise the target is
        // left unchanged and no error is raised.
        if (target.getType() == m_peer.getType())
            target.assign(m_peer);
    }

    /**
     * Element of a compound field (SFVec3f, SFRotation ...) as a script object bound to the item.
     */
    Object getItem(String className, int index, Scriptable start)
    {
        // Only a lookup that starts on this object with an index in 0..size-1 gets a bound item;
        // with size 3, index 3 or an inherited lookup falls through to the ordinary indexed get.
        if (start == this && index >= 0 && index < m_peer.size())
            return ScriptContext.getCurrentContext().newFieldItem(className, m_peer, index);
        return super.get(index, start);
    }

    @Override
    public Object getDefaultValue(Class<?> typeHint)
    {
        // A null hint or a String hint both give the bracketed list; other hints, such as Number,
        // take Rhino's default conversion.
        if (typeHint == null || typeHint == ScriptRuntime.StringClass)
            return stringize();
        return super.getDefaultValue(typeHint);
    }

    private String stringize()
    {
        StringBuilder sb = new StringBuilder("[");
        int size = m_peer.size();
        for (int i = 0; i < size; i++) {
            if (i > 0)
                sb.append(", ");
            // Each element goes through get(i, this), so the subclass's index getter decides what
            // text appears.
            sb.append(ScriptRuntime.toString(get(i, this)));
        }
        return sb.append(']').toString();
    }

    @Override
    protected int getMaxInstanceId()
    {
        return MAX_INSTANCE_ID;
    }

    @Override
    protected int findInstanceIdInfo(String s)
    {
        // PERMANENT | DONTENUM means "length" cannot be deleted and is left out of for-in
        // enumeration.
        if (s.equals("length"))
            return instanceIdInfo(PERMANENT | DONTENUM, Id_length);
        return super.findInstanceIdInfo(s);
    }

    @Override
    protected String getInstanceIdName(int id)
    {
        if (id == Id_length)
            return "length";
        return super.getInstanceIdName(id);
    }

    @Override
    protected Object getInstanceIdValue(int id)
    {
        // The size is read from the peer on every access and is never cached.
        if (id == Id_length)
            return ScriptRuntime.wrapInt(m_peer.size());
        return super.getInstanceIdValue(id);
    }

    @Override
    protected void setInstanceIdValue(int id, Object value)
    {
        if (id == Id_length) {
            // The value is converted with ToInt32, so 2.7 becomes 2 and a non-numeric value
            // becomes 0 before resizing.
            m_peer.resize(ScriptRuntime.toInt32(value));
            return;
        }
        super.setInstanceIdValue(id, value);
    }

    @Override
    protected void initPrototypeId(int id)
    {
        String s;
        int arity;
        switch (id) {
            case Id_constructor:
                arity = 1;
                s = "constructor";
                break;
            case Id_toString:
                arity = 0;
                s = "toString";
                break;
            default:
                // Only ids 1 and 2 are set up here; any other id throws.
                throw new IllegalArgumentException(String.valueOf(id));
        }
        // Registering under the concrete class's tag lets execIdCall recognise these functions as
        // belonging to this class.
        initPrototypeMethod(_tag(), id, s, arity);
    }

    @Override
    protected int findPrototypeId(String s)
    {
        if (s.equals("constructor"))
            return Id_constructor;
        if (s.equals("toString"))
            return Id_toString;
        // 0 tells Rhino the name is not one of these prototype members.
        return 0;
    }

    @Override
    public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        // Functions carrying another tag are not ours, so they go to the base implementation.
        if (!f.hasTag(_tag()))
            return super.execIdCall(f, cx, scope, thisObj, args);
        int id = f.methodId();
        if (id == Id_constructor) {
            // A non-null this is returned unchanged; only a call with a null this builds a new
            // object from the arguments.
            if (thisObj != null)
                return thisObj;
            return jsConstructor(args);
        }
        // Rejects calls made on an object of a different class, for example through call or apply;
        // the tags are compared by identity.
        if (!(thisObj instanceof JsMField) || ((JsMField<?>) thisObj)._tag() != _tag())
            throw incompatibleCallError(f);
        JsMField<?> realThis = (JsMField<?>) thisObj;
        if (id == Id_toString)
            return realThis.stringize();
        return realThis.invokeMethod(id, args);
    }
}
