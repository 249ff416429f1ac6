/*
 * Exposes a three-component float vector to Rhino JavaScript as an SFVec3f object, with x/y/z
 * properties, index access 0..2 and prototype methods for vector arithmetic. The abstract class
 * resolves property and method names through Rhino's numeric id scheme and dispatches calls in
 * execIdCall. Storage comes from two subclasses: Standalone holds an SFVec3f field, and Item reads
 * and writes one element of an MFVec3f in place. Arithmetic methods write their results into a
 * fresh SFVec3f and wrap it through createInstance. init must register the prototype in a scope
 * before scripts can construct vectors.
 */
package com.syrofen.cortonaj3d.ecmascript;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.util.Vec3f;
import com.syrofen.cortonaj3d.vrml.fields.MFVec3f;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

abstract class JsSFVec3f extends IdScriptableObject implements WithValue
{

    /**
     * execIdCall checks this tag so that function ids belonging to other prototypes are passed to
     * the superclass.
     */
    private static final Object TAG = "SFVec3f";

    /**
     * Instance ids are 1-based and map to 0-based components by subtracting one, so Id_z = 3
     * addresses component 2.
     */
    private static final int Id_x = 1, Id_y = 2, Id_z = 3, MAX_INSTANCE_ID = 3;

    @Override
    protected int getMaxInstanceId()
    {
        return MAX_INSTANCE_ID;
    }

    @Override
    protected int findInstanceIdInfo(String s)
    {
        // Only the exact one-character names match: "xy" begins with 'x' but has length 2, so id
        // stays -1 and the superclass lookup runs.
        int id = -1;

        if (!s.isEmpty()) {
            switch (s.charAt(0)) {
            case 'x':
                if (s.length() == 1)
                    id = Id_x;
                break;
            case 'y':
                if (s.length() == 1)
                    id = Id_y;
                break;
            case 'z':
                if (s.length() == 1)
                    id = Id_z;
                break;
            default:
                break;
            }
        }

        if (id == -1)
            return super.findInstanceIdInfo(s);

        // PERMANENT marks x, y and z as properties that cannot be deleted.
        return instanceIdInfo(PERMANENT, id);
    }

    @Override
    protected String getInstanceIdName(int id)
    {
        switch (id) {
        case Id_x:
            return "x";
        case Id_y:
            return "y";
        default:
            if (id == Id_z)
                return "z";
            break;
        }
        return super.getInstanceIdName(id);
    }

    @Override
    protected Object getInstanceIdValue(int id)
    {
        if (Id_x <= id && id <= Id_z) {
            return ScriptRuntime.wrapNumber(getValue(id - 1));
        }
        return super.getInstanceIdValue(id);
    }

    @Override
    protected void setInstanceIdValue(int id, Object value)
    {
        if (Id_x <= id && id <= Id_z) {
            // The value goes through JavaScript ToNumber and is then narrowed to float, so a
            // non-numeric string stores NaN.
            double score = ScriptRuntime.toNumber(value);
            setValue(id - 1, (float) score);
        } else {
            super.setInstanceIdValue(id, value);
        }
    }

    @Override
    protected int findPrototypeId(String s)
    {
        // Zero means no prototype method. Names are first narrowed by length and then by first
        // letter, and the full comparison below rejects near-misses.
        int id = 0;
        int s_length = s.length();
        String X = null;
        switch (s_length) {
        case 3:
            {
                int c = s.charAt(0);

                // 97 and 100 are the char codes of 'a' and 'd'. Three-letter names are checked
                // completely here and return at once, so they skip the later equality test.
                if (c == 97) {
                    if (s.charAt(2) == 'd' && s.charAt(1) == 'd') {
                        id = Id_add;
                        return id;
                    }
                } else if (c == 100) {
                    if (s.charAt(2) == 't' && s.charAt(1) == 'o') {
                        id = Id_dot;
                        return id;
                    }
                }
            }
            break;
        case 5:
            X = "cross";
            id = Id_cross;
            break;
        case 6:
            switch (s.charAt(0)) {
            case 'd':
                X = "divide";
                id = Id_divide;
                break;
            case 'l':
                X = "length";
                id = Id_length;
                break;
            case 'n':
                X = "negate";
                id = Id_negate;
                break;
            default:
                break;
            }
            break;
        case 8:
            switch (s.charAt(0)) {
            case 'm':
                X = "multiply";
                id = Id_multiply;
                break;
            case 's':
                X = "subtract";
                id = Id_subtract;
                break;
            case 't':
                X = "toString";
                id = Id_toString;
                break;
            default:
                break;
            }
            break;
        case 9:
            X = "normalize";
            id = Id_normalize;
            break;
        case 11:
            X = "constructor";
            id = Id_constructor;
            break;
        default:
            break;
        }
        // The candidate chosen by length and first letter must equal s exactly. For example,
        // "crass" has length 5 and picks X = "cross", fails equals, and id is reset to 0. The
        // identity test is only a shortcut before equals.
        if (X != null && X != s && !X.equals(s)) {
            id = 0;
        }

        return id;
    }

    /**
     * Method ids must run contiguously from 1 to MAX_PROTOTYPE_ID, because init passes that
     * maximum to exportAsJSClass.
     */
    private static final int Id_constructor = 1, Id_add = 2, Id_cross = 3, Id_divide = 4, Id_dot = 5, Id_length = 6, Id_multiply = 7, Id_negate = 8,
            Id_normalize = 9, Id_subtract = 10, Id_toString = 11, MAX_PROTOTYPE_ID = 11;

    @Override
    protected void initPrototypeId(int id)
    {
        String name;
        int arity;
        // The arity set here becomes the JavaScript length of each method; the zero-arity methods
        // take no argument.
        switch (id) {
        case Id_constructor:
            arity = 1;
            name = "constructor";
            break;
        case Id_add:
            arity = 1;
            name = "add";
            break;
        case Id_cross:
            arity = 1;
            name = "cross";
            break;
        case Id_divide:
            arity = 1;
            name = "divide";
            break;
        case Id_dot:
            arity = 1;
            name = "dot";
            break;
        case Id_length:
            arity = 0;
            name = "length";
            break;
        case Id_multiply:
            arity = 1;
            name = "multiply";
            break;
        case Id_negate:
            arity = 0;
            name = "negate";
            break;
        case Id_normalize:
            arity = 0;
            name = "normalize";
            break;
        case Id_subtract:
            arity = 1;
            name = "subtract";
            break;
        case Id_toString:
            arity = 0;
            name = "toString";
            break;
        default:
            throw new IllegalArgumentException(String.valueOf(id));
        }
        initPrototypeMethod(TAG, id, name, arity);
    }

    @Override
    public void copyValueTo(Field field)
    {
        // Copies only when the target reports type 11, which the cast then treats as an SFVec3f.
        // Any other field is left unchanged without an error.
        if (field.getType() == 11)
            ((SFVec3f) field).setValue(getValue());
    }

    @Override
    public Object get(int index, Scriptable start)
    {
        // Indexed reads succeed only on the object itself and only for 0..2, so v[1] equals v.y.
        // Indices outside that range and reads reached through the prototype chain go to the
        // superclass.
        if ((this == start) && (0 <= index && index < 3)) {
            return ScriptRuntime.wrapNumber(getValue(index));
        }
        return super.get(index, start);
    }

    @Override
    public void put(int index, Scriptable start, Object value)
    {
        // A sealed vector, or an index outside 0..2, skips the direct component write and defers
        // to the superclass.
        if ((start == this) && (!isSealed()) && (0 <= index && index < 3)) {
            setValue(index, (float) ScriptRuntime.toNumber(value));
        } else {
            super.put(index, start, value);
        }
    }

    @Override
    public boolean has(int index, Scriptable start)
    {
        // Reports indices 0..2 as present, so `2 in v` is true while `3 in v` falls back to the
        // superclass.
        if ((start == this) && (0 <= index && index < 3)) {
            return true;
        }
        return super.has(index, start);
    }

    @Override
    public Object getDefaultValue(Class typeHint)
    {
        // A missing hint, as in string concatenation, or a String hint yields the space-separated
        // text. Other hints use the superclass conversion.
        if (typeHint == null || typeHint == ScriptRuntime.StringClass) {
            return stringize();
        }
        return super.getDefaultValue(typeHint);
    }

    @Override
    public Object execIdCall(IdFunctionObject function, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        if (!function.hasTag(TAG)) {
            return super.execIdCall(function, cx, scope, thisObj, args);
        }
        int methodId = function.methodId();
        // With a null thisObj, a new wrapper is built from the arguments. Otherwise the receiver
        // is returned unchanged.
        if (methodId == Id_constructor) {
            if (thisObj != null) {
                return thisObj; // function is called as a constructor
            }
            return jsConstructor(args);
        }
        // Borrowing a method onto a non-vector receiver, such as add.call({}, v), raises Rhino's
        // incompatible-call error.
        if (!(thisObj instanceof JsSFVec3f)) {
            throw incompatibleCallError(function);
        } else {
            final int argc = args.length;
            final JsSFVec3f realThis = (JsSFVec3f) thisObj;
            switch (methodId) {
            case Id_add:
                if (argc == 0) {
                    throw ScriptContext.reportInvalidArgumentCount();
                }
                float[] vec;
                // The argument must be another vector wrapper. v.add(5) fails the cast, and the
                // ClassCastException is reported as a script type error.
                try {
                    vec = ((JsSFVec3f) args[0]).getValue();
                } catch (ClassCastException e) {
                    throw ScriptContext.reportInvalidTypeError();
                }
                // The sum is written into the array of a new field, and that field is then wrapped
                // as the returned vector.
                SFVec3f res = new SFVec3f(3);
                Vec3f.add(realThis.getValue(), vec, res.value());
                return realThis.createInstance(res);

            case Id_cross:
                if (argc == 0) {
                    throw ScriptContext.reportInvalidArgumentCount();
                }
                try {
                    vec = ((JsSFVec3f) args[0]).getValue();
                } catch (ClassCastException e) {
                    throw ScriptContext.reportInvalidTypeError();
                }
                res = new SFVec3f(3);
                Vec3f.cross(realThis.getValue(), vec, res.value());
                return realThis.createInstance(res);
            case Id_divide:
                {
                    if (argc == 0) {
                        throw ScriptContext.reportInvalidArgumentCount();
                    }
                    float[] val = realThis.getValue();
                    // Division is in float, so a zero divisor does not throw. For example, (1, 2,
                    // 0).divide(0) gives Infinity, Infinity, NaN.
                    float d = (float) ScriptRuntime.toNumber(args, 0);
                    res = new SFVec3f(3, val[0] / d, val[1] / d, val[2] / d);
                    return realThis.createInstance(res);
                }

            case Id_dot:
                if (argc == 0) {
                    throw ScriptContext.reportInvalidArgumentCount();
                }
                try {
                    vec = ((JsSFVec3f) args[0]).getValue();
                } catch (ClassCastException e) {
                    throw ScriptContext.reportInvalidTypeError();
                }
                // dot returns a plain number rather than a vector.
                return ScriptRuntime.wrapNumber(Vec3f.dot(realThis.getValue(), vec));
            case Id_length:
                return ScriptRuntime.wrapNumber(Vec3f.length(realThis.getValue()));
            case Id_multiply:
                {
                    if (argc == 0) {
                        throw ScriptContext.reportInvalidArgumentCount();
                    }
                    float[] val = realThis.getValue();
                    // Scales every component by the number. For example, (1, 2, 3).multiply(2)
                    // gives (2, 4, 6).
                    float d = (float) ScriptRuntime.toNumber(args[0]);
                    res = new SFVec3f(3, d * val[0], d * val[1], d * val[2]);
                    return realThis.createInstance(res);
                }

            case Id_negate:
                {
                    float[] val = realThis.getValue();
                    res = new SFVec3f(3, -val[0], -val[1], -val[2]);
                    return realThis.createInstance(res);
                }

            case Id_normalize:
                res = new SFVec3f(3);
                Vec3f.normalize(realThis.getValue(), res.value());
                return realThis.createInstance(res);
            case Id_subtract:
                if (argc == 0) {
                    throw ScriptContext.reportInvalidArgumentCount();
                }
                try {
                    vec = ((JsSFVec3f) args[0]).getValue();
                } catch (ClassCastException e) {
                    throw ScriptContext.reportInvalidTypeError();
                }
                res = new SFVec3f(3);
                Vec3f.subtract(realThis.getValue(), vec, res.value());
                return realThis.createInstance(res);
            case Id_toString:
                return realThis.stringize();
            default:
                throw new IllegalArgumentException(String.valueOf(methodId));
            }
        }
    }

    /**
     * The new wrapper holds the given field directly and takes the receiver's prototype and parent
     * scope, so results expose the same methods as the vector that produced them.
     */
    private JsSFVec3f createInstance(SFVec3f peer)
    {
        JsSFVec3f instance = new JsSFVec3f.Standalone(peer);
        instance.setPrototype(getPrototype());
        instance.setParentScope(getParentScope());
        return instance;
    }

    @Override
    public String getClassName()
    {
        return "SFVec3f";
    }

    /**
     * Checks are made in order. A raw SFVec3f is wrapped as given. An ItemFootprint becomes an
     * Item view into an MFVec3f element. Another vector contributes a cloned value array. Anything
     * else is read as up to three numbers.
     */
    private static Object jsConstructor(Object[] args)
    {
        if (args.length > 0) {
            Object arg0 = args[0];

            if (arg0 instanceof SFVec3f) {
                return new Standalone((SFVec3f) arg0);
            }

            if (arg0 instanceof ItemFootprint) {
                return new Item((ItemFootprint) arg0);
            }

            if (arg0 instanceof JsSFVec3f) {
                // Cloning means the new vector never receives the same array that the source's
                // getValue returned.
                return new Standalone(((JsSFVec3f) arg0).getValue().clone());
            }
        }

        SFVec3f peer = new SFVec3f(3);

        if (args.length > 0) {
            float[] v = peer.value();
            // Numbers fill components in order and extras are ignored. For example, new SFVec3f(1,
            // 2, 3, 4) sets 1, 2, 3 and drops the 4, while new SFVec3f(1, 2) sets only x and y.
            for (int i = 0; i < args.length && i < 3; ++i) {
                v[i] = (float) ScriptRuntime.toNumber(args, i);
            }
        }

        return new Standalone(peer);
    }

    public final String stringize()
    {
        float[] v = getValue();
        // %g uses six significant digits in the default locale, so (1.5, 0, 2) prints as "1.50000
        // 0.00000 2.00000".
        return String.format("%g %g %g", v[0], v[1], v[2]);
    }

    /**
     * The subclasses supply storage. Single-component accessors take indices 0..2.
     */
    public abstract float[] getValue();

    public abstract void setValue(float[] value);

    public abstract float getValue(int index);

    public abstract void setValue(int index, float value);

    /**
     * Wraps one SFVec3f field. The constructor that receives a field keeps that same field rather
     * than copying it, and getValue returns whatever array the field's value() gives.
     */
    private static final class Standalone extends JsSFVec3f
    {
        private final SFVec3f m_peer;

        public Standalone()
        {
            m_peer = new SFVec3f(3);
        }

        public Standalone(SFVec3f field)
        {
            m_peer = field;
        }

        public Standalone(float[] value)
        {
            m_peer = new SFVec3f(3, value);
        }

        @Override
        public float[] getValue()
        {
            return m_peer.value();
        }

        @Override
        public void setValue(float[] value)
        {
            m_peer.setValue(value);
        }

        @Override
        public float getValue(int index)
        {
            return m_peer.getValue(index);
        }

        @Override
        public void setValue(int index, float value)
        {
            m_peer.setValue(index, value);
        }
    }

    /**
     * Views the element m_index of an MFVec3f, so reads and writes act on the list in place rather
     * than on a separate copy.
     */
    private static final class Item extends JsSFVec3f
    {
        private final MFVec3f m_peer;
        private final int m_index;

        public Item(ItemFootprint trace)
        {
            m_peer = (MFVec3f) trace.peer;
            m_index = trace.index;
        }

        @Override
        public float[] getValue()
        {
            // A new array is filled on each call, so editing the returned array does not change
            // the MFVec3f. Writes must go through setValue.
            float[] value = new float[3];
            m_peer.getAt(m_index, value);
            return value;
        }

        @Override
        public void setValue(float[] value)
        {
            m_peer.setAt(m_index, value);
        }

        @Override
        public float getValue(int index)
        {
            return m_peer.getAt(m_index, index);
        }

        @Override
        public void setValue(int index, float value)
        {
            m_peer.setAt(m_index, index, value);
        }
    }

    static void init(Scriptable scope, boolean sealed)
    {
        // This template instance carries the prototype ids. exportAsJSClass uses it to define the
        // SFVec3f constructor and prototype in the scope, sealing them when requested.
        JsSFVec3f obj = new JsSFVec3f.Standalone();
        obj.exportAsJSClass(MAX_PROTOTYPE_ID, scope, sealed);
    }
}
