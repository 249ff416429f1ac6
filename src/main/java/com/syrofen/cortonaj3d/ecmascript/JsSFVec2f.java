/*
 * Exposes a two-component float vector to Rhino scripts as the SFVec2f class, with x and y
 * properties, [0] and [1] index access, and arithmetic methods that return new vectors. The
 * abstract base does all script-facing lookup and dispatch and reaches the data only through four
 * abstract accessors. Standalone backs them with an SFVec2f field; Item backs them with one
 * element of an MFVec2f, so script writes land in that list. init must run first to register the
 * constructor and prototype in a scope; scripts then build instances through jsConstructor, and
 * createInstance wraps each method result with the receiver's prototype and scope.
 */
package com.syrofen.cortonaj3d.ecmascript;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.util.Vec2f;
import com.syrofen.cortonaj3d.vrml.fields.MFVec2f;
import com.syrofen.cortonaj3d.vrml.fields.SFVec2f;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

abstract class JsSFVec2f extends IdScriptableObject implements WithValue {

    /**
     * Returns both components as a two-element array; Item builds a fresh array on each call,
     * while Standalone returns whatever its field's value() hands back.
     */
    abstract public float[] getValue();

    abstract public void setValue(float[] v);

    /**
     * Index 0 is x and 1 is y; get, put, getInstanceIdValue and setInstanceIdValue all route
     * through this pair.
     */
    abstract public float getValue(int index);

    abstract public void setValue(int index, float value);

    /**
     * Any other field type is ignored without error, so the target is left unchanged.
     */
    @Override
    public void copyValueTo(Field f) {
        // 10 is the SFVec2f field type
        if (f.getType() == 10)
            ((SFVec2f) f).setValue(getValue());
    }

    /**
     * Marks the function objects created by this class, so execIdCall can tell its own methods
     * from those it must pass to the superclass.
     */
    static private final Object TAG = "SFVec2f";

    /**
     * Instance property ids run from 1 to MAX_INSTANCE_ID; setInstanceIdValue relies on x and y
     * being 1 and 2.
     */
    static private final int
            Id_x = 1, Id_y = 2,
            MAX_INSTANCE_ID = Id_y;

    /**
     * Prototype method ids are a separate numbering from the instance ids; MAX_PROTOTYPE_ID tells
     * exportAsJSClass how many to set up.
     */
    static private final int
            Id_constructor = 1,
            Id_add = 2,
            Id_divide = 3,
            Id_dot = 4,
            Id_length = 5,
            Id_multiply = 6,
            Id_negate = 7,
            Id_normalize = 8,
            Id_subtract = 9,
            Id_toString = 10,
            MAX_PROTOTYPE_ID = Id_toString;

    /**
     * Holds its own SFVec2f, or shares one passed in, so the script object and that field read and
     * write the same value.
     */
    static private final class Standalone extends JsSFVec2f {

        private final SFVec2f m_peer;

        public Standalone() {
            m_peer = new SFVec2f(3);
        }

        /**
         * Wraps the given field without copying, so later script writes change it directly.
         */
        public Standalone(SFVec2f f) {
            m_peer = f;
        }

        public Standalone(float[] v) {
            m_peer = new SFVec2f(3, v);
        }

        @Override
        public float[] getValue() {
            return m_peer.value();
        }

        @Override
        public void setValue(float[] v) {
            m_peer.setValue(v);
        }

        @Override
        public float getValue(int index) {
            return m_peer.getValue(index);
        }

        @Override
        public void setValue(int index, float value) {
            m_peer.setValue(index, value);
        }
    }

    /**
     * A live view of element m_index of an MFVec2f: every read and write goes straight to the
     * list, and nothing is cached here.
     */
    static private final class Item extends JsSFVec2f {

        private final MFVec2f m_peer;
        private final int m_index;

        public Item(final ItemFootprint trace) {
            m_peer = (MFVec2f) trace.peer;
            m_index = trace.index;
        }

        @Override
        public float[] getValue() {
            final float[] v = new float[2];
            m_peer.getAt(m_index, v);
            return v;
        }

        @Override
        public void setValue(float[] v) {
            m_peer.setAt(m_index, v);
        }

        @Override
        public float getValue(int index) {
            return m_peer.getAt(m_index, index);
        }

        @Override
        public void setValue(int index, float value) {
            m_peer.setAt(m_index, index, value);
        }

        /**
         * Two views are equal when they point at the same list object and the same element, even
         * if they are distinct script objects.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof Item)) return false;
            final Item that = (Item) obj;
            return that.m_peer == this.m_peer && that.m_index == this.m_index;
        }

        @Override
        public int hashCode() {
            // Combines the list's hash and the index, e.g. for index 2 the result is 97 * (291 +
            // list hash) + 2.
            int hash = 3;
            hash = 97 * hash + this.m_peer.hashCode();
            hash = 97 * hash + this.m_index;
            return hash;
        }
    }

    /**
     * The Standalone made here becomes the prototype object; exportAsJSClass also defines the
     * SFVec2f constructor in scope and seals both when sealed is true.
     */
    static void init(Scriptable scope, boolean sealed) {
        final JsSFVec2f obj = new Standalone();
        obj.exportAsJSClass(MAX_PROTOTYPE_ID, scope, sealed);
    }

    @Override
    public String getClassName() {
        return "SFVec2f";
    }

    @Override
    public Object getDefaultValue(final Class typeHint) {
        // A null hint or a string hint, as in string concatenation, yields the same text as
        // toString.
        if (typeHint == null || typeHint == ScriptRuntime.StringClass) {
            return stringize();
        } else {
            return super.getDefaultValue(typeHint);
        }
    }

    @Override
    public Object get(int index, Scriptable start) {
        // The start == this check keeps objects that only inherit from this one through the
        // prototype chain from seeing its components; indices other than 0 and 1 fall to normal
        // properties.
        if (this == start && index >= 0 && index < 2)
            return ScriptRuntime.wrapNumber(getValue(index));
        else
            return super.get(index, start);
    }

    @Override
    public boolean has(int index, Scriptable start) {
        if (start == this && index >= 0 && index < 2)
            return true;
        else
            return super.has(index, start);
    }

    @Override
    public void put(int index, Scriptable start, Object value) {
        // Writes are dropped to the superclass once sealed; the value is converted with JavaScript
        // number rules and narrowed to float, so v[0] = "2.5" stores 2.5.
        if (start == this && !isSealed() && index >= 0 && index < 2)
            setValue(index, (float) ScriptRuntime.toNumber(value));
        else
            super.put(index, start, value);
    }

    @Override
    protected int getMaxInstanceId() {
        return MAX_INSTANCE_ID;
    }

    @Override
    protected int findInstanceIdInfo(String s) {
        final int id;
        // Only the one-letter names x and y are instance ids; they are PERMANENT, so scripts
        // cannot delete them.
        if (s.length() == 1) {
            final char c = s.charAt(0);
            if (c == 'x')
                id = Id_x;
            else if (c == 'y')
                id = Id_y;
            else
                return super.findInstanceIdInfo(s);
            return instanceIdInfo(PERMANENT, id);
        }
        return super.findInstanceIdInfo(s);
    }

    @Override
    protected String getInstanceIdName(int id) {
        switch (id) {
            case Id_x:
                return "x";
            case Id_y:
                return "y";
        }
        return super.getInstanceIdName(id);
    }

    @Override
    protected Object getInstanceIdValue(int id) {
        switch (id) {
            case Id_x:
                return ScriptRuntime.wrapNumber(getValue(0));
            case Id_y:
                return ScriptRuntime.wrapNumber(getValue(1));
        }
        return super.getInstanceIdValue(id);
    }

    @Override
    protected void setInstanceIdValue(int id, Object value) {
        switch (id) {
            case Id_x:
            case Id_y:
                final double val = ScriptRuntime.toNumber(value);
                // Maps the id to a component index: Id_x (1) writes index 0, Id_y (2) writes index
                // 1.
                setValue(id - 1, (float) val);
                return;
        }
        super.setInstanceIdValue(id, value);
    }

    /**
     * The arity set here becomes each method's length property in scripts, e.g. add.length is 1
     * and negate.length is 0.
     */
    @Override
    protected void initPrototypeId(int id) {
        final String s;
        final int arity;
        switch (id) {
            case Id_constructor:
                arity = 1;
                s = "constructor";
                break;
            case Id_add:
                arity = 1;
                s = "add";
                break;
            case Id_divide:
                arity = 1;
                s = "divide";
                break;
            case Id_dot:
                arity = 1;
                s = "dot";
                break;
            case Id_length:
                arity = 0;
                s = "length";
                break;
            case Id_multiply:
                arity = 1;
                s = "multiply";
                break;
            case Id_negate:
                arity = 0;
                s = "negate";
                break;
            case Id_normalize:
                arity = 0;
                s = "normalize";
                break;
            case Id_subtract:
                arity = 1;
                s = "subtract";
                break;
            case Id_toString:
                arity = 0;
                s = "toString";
                break;
            default:
                throw new IllegalArgumentException(String.valueOf(id));
        }
        initPrototypeMethod(TAG, id, s, arity);
    }

    /**
     * Gives a result the receiver's prototype and parent scope, so it behaves like an object built
     * by the constructor.
     */
    private JsSFVec2f createInstance(SFVec2f var) {
        final JsSFVec2f res = new Standalone(var);
        res.setPrototype(this.getPrototype());
        res.setParentScope(this.getParentScope());
        return res;
    }

    @Override
    public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // Calls from function objects of another class are handed to the superclass.
        if (!f.hasTag(TAG))
            return super.execIdCall(f, cx, scope, thisObj, args);
        final int id = f.methodId();
        // A plain call with a non-null this returns that this unchanged; only construction, where
        // this is null, builds a new object.
        if (id == Id_constructor) {
            if (thisObj != null)
                return thisObj;
            return jsConstructor(args);
        }
        // Every other method needs a vector receiver; calling one detached, e.g. with this bound
        // to a plain object, raises an incompatible-call error.
        if (!(thisObj instanceof JsSFVec2f))
            throw incompatibleCallError(f);
        final int argc = args.length;
        final SFVec2f var;
        final JsSFVec2f realThis = (JsSFVec2f) thisObj;
        switch (id) {
            // add, dot and subtract require a vector as the first argument; any other object trips
            // the cast and is reported as a type error, and extra arguments are ignored.
            case Id_add: {
                if (argc == 0)
                    throw ScriptContext.reportInvalidArgumentCount();
                final float[] vec;
                try {
                    vec = ((JsSFVec2f) args[0]).getValue();
                } catch (ClassCastException e) {
                    throw ScriptContext.reportInvalidTypeError();
                }
                // Results go into a new field, so the receiver is never modified by the arithmetic
                // methods.
                var = new SFVec2f(3);
                Vec2f.add(realThis.getValue(), vec, var.value());
                return realThis.createInstance(var);
            }
            // The divisor is converted with JavaScript number rules; e.g. (4, 6) divided by 2
            // gives (2, 3), while float division by 0 yields infinities or NaN.
            case Id_divide: {
                if (argc == 0)
                    throw ScriptContext.reportInvalidArgumentCount();
                final float[] val = realThis.getValue();
                final float d = (float) ScriptRuntime.toNumber(args[0]);
                var = new SFVec2f(3, val[0] / d, val[1] / d);
                return realThis.createInstance(var);
            }
            case Id_dot: {
                if (argc == 0)
                    throw ScriptContext.reportInvalidArgumentCount();
                final float[] vec;
                try {
                    vec = ((JsSFVec2f) args[0]).getValue();
                } catch (ClassCastException e) {
                    throw ScriptContext.reportInvalidTypeError();
                }
                final float res = Vec2f.dot(realThis.getValue(), vec);
                return ScriptRuntime.wrapNumber(res);
            }
            case Id_length: {
                final float res = Vec2f.length(realThis.getValue());
                return ScriptRuntime.wrapNumber(res);
            }
            // Scales both components by one number, e.g. (1, 2) multiplied by 3 gives (3, 6).
            case Id_multiply: {
                if (argc == 0)
                    throw ScriptContext.reportInvalidArgumentCount();
                final float[] val = realThis.getValue();
                final float d = (float) ScriptRuntime.toNumber(args[0]);
                var = new SFVec2f(3, val[0] * d, val[1] * d);
                return realThis.createInstance(var);
            }
            // Flips both signs into a new vector, e.g. (1, -2) becomes (-1, 2).
            case Id_negate: {
                final float[] val = realThis.getValue();
                var = new SFVec2f(3);
                var.setValue(-val[0], -val[1]);
                return realThis.createInstance(var);
            }
            case Id_normalize: {
                final float[] val = realThis.getValue();
                var = new SFVec2f(3);
                Vec2f.normalize(val, 0, var.value(), 0);
                return realThis.createInstance(var);
            }
            case Id_subtract: {
                if (argc == 0)
                    throw ScriptContext.reportInvalidArgumentCount();
                final float[] vec;
                try {
                    vec = ((JsSFVec2f) args[0]).getValue();
                } catch (ClassCastException e) {
                    throw ScriptContext.reportInvalidTypeError();
                }
                var = new SFVec2f(3);
                Vec2f.subtract(realThis.getValue(), vec, var.value());
                return realThis.createInstance(var);
            }
            case Id_toString:
                return realThis.stringize();
        }
        throw new IllegalArgumentException(String.valueOf(id));
    }

    /**
     * Each component is printed with %g, six significant digits, so (1.5, 2) reads "1.50000
     * 2.00000".
     */
    public final String stringize() {
        final float[] v = getValue();
        return String.format("%g %g", v[0], v[1]);
    }

    /**
     * Checks run in order: an SFVec2f is shared, an ItemFootprint becomes a live list view, and
     * another vector has its values cloned so the two do not share storage.
     */
    private static Object jsConstructor(Object[] args) {
        final int argc = args.length;
        if (argc > 0) {
            final Object arg0 = args[0];
            if (arg0 instanceof SFVec2f)
                return new Standalone((SFVec2f) args[0]);
            else if (arg0 instanceof ItemFootprint)
                return new Item((ItemFootprint) args[0]);
            else if (arg0 instanceof JsSFVec2f)
                return new Standalone(((JsSFVec2f) arg0).getValue().clone());
        }
        // Otherwise arguments are numbers: new SFVec2f(1, 2) gives (1, 2); with one argument only
        // x is set and y keeps the new field's initial value, and with none both do.
        final SFVec2f peer = new SFVec2f(3);
        if (argc > 0) {
            float[] v = peer.value();
            v[0] = (float) ScriptRuntime.toNumber(args[0]);
            if (argc > 1)
                v[1] = (float) ScriptRuntime.toNumber(args[1]);
        }
        return new Standalone(peer);
    }

    /**
     * Returns 0 for names that are not prototype methods, which sends lookup to ordinary
     * properties.
     */
    @Override
    protected int findPrototypeId(String s) {
        int id = 0;
        String expected = null;
        switch (s.length()) {
            // For three-letter names every character is compared here, so expected stays null and
            // the final check is skipped.
            case 3: {
                int c = s.charAt(0);
                if (c == 97) {
                    if (s.charAt(2) == 'd') {
                        if (s.charAt(1) == 'd') {
                            id = Id_add;
                        }
                    }
                } else if (c == 100) {
                    if (s.charAt(2) == 't') {
                        if (s.charAt(1) == 'o') {
                            id = Id_dot;
                        }
                    }
                }
                break;
            }
            // Lengths 6 and 8 pick a candidate by first letter; lengths 9 and 11 each have one
            // candidate.
            case 6: {
                int c = s.charAt(0);
                if (c == 100) {
                    expected = "divide";
                    id = Id_divide;
                } else if (c == 108) {
                    expected = "length";
                    id = Id_length;
                } else if (c == 110) {
                    expected = "negate";
                    id = Id_negate;
                }
                break;
            }
            case 8: {
                int c = s.charAt(0);
                if (c == 109) {
                    expected = "multiply";
                    id = Id_multiply;
                } else if (c == 115) {
                    expected = "subtract";
                    id = Id_subtract;
                } else if (c == 116) {
                    expected = "toString";
                    id = Id_toString;
                }
                break;
            }
            case 9: {
                expected = "normalize";
                id = Id_normalize;
                break;
            }
            case 11: {
                expected = "constructor";
                id = Id_constructor;
                break;
            }
        }
        // the candidate picked by length and first letter must match the whole name
        if (expected != null && expected != s && !expected.equals(s)) {
            // Clearing the id makes a name such as "lengthy" or "dividx" fall through instead of
            // resolving to a method.
            id = 0;
        }
        return id;
    }
}
