/*
 * Wraps a twelve-float position-with-orientation array as a scripting object: an origin followed
 * by the X, Y and Z orientation vectors, at offsets 0, 3, 6 and 9. The runtime reaches the
 * script-visible methods by name through findPrototypeId, registers them with their arity in
 * initPrototypeId, and runs them through execIdCall, which hands off to helpers such as process,
 * processPos and jsConstructor. Most operations either change this instance's array in place or
 * write into an optional target object given as a later argument. Each method needs a matching Id
 * constant, a name branch, an arity case and an execIdCall case.
 */
package com.syrofen.cortonaj3d.ecmascript;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.util.Pos;
import com.syrofen.cortonaj3d.core.util.Rotation;
import com.syrofen.cortonaj3d.core.util.Vec3f;
import com.syrofen.cortonaj3d.vrml.fields.MFVec3f;
import com.syrofen.cortonaj3d.vrml.fields.SFRotation;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;

import java.util.Locale;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * Represents a position with orientation in 3D world.
 */
final class JsPos extends IdScriptableObject {
    /**
     * Tag shared by every prototype method; execIdCall compares it against the function's tag so
     * that calls meant for other classes go to the superclass.
     */
    private static final Object TAG = "Pos";
    /**
     * Twelve floats in the order origin, ortX, ortY, ortZ, starting from the array
     * Pos.makeIdentity() returns; every operation reads or changes this one array.
     */
    private final float[] m_value = Pos.makeIdentity();

    /**
     * Registers the class and its prototype in the given scope; MAX_PROTOTYPE_ID tells the runtime
     * how many prototype ids to reserve.
     */
    static void init(Scriptable scope, boolean sealed) {
        JsPos obj = new JsPos();
        obj.exportAsJSClass(MAX_PROTOTYPE_ID, scope, sealed);
    }

    @Override
    public String getClassName() {
        return "Pos";
    }

    /**
     * Returns the backing array itself rather than a copy, so changes made by the caller show up
     * in this object.
     */
    public float[] value() {
        return m_value;
    }

    /**
     * Copies the three floats starting at offset into a new SFVec3f, so the returned vector is a
     * snapshot that later changes to this position do not affect.
     */
    private Object getVec3f(ScriptContext cx, int offset) {
        SFVec3f field = new SFVec3f(0, m_value[offset], m_value[offset + 1], m_value[offset + 2]);
        return cx.newObject("SFVec3f", field);
    }

    /**
     * Needs at least one argument, and it must be an SFVec3f wrapper; its three components
     * overwrite m_value[offset..offset+2]. Extra arguments are ignored.
     */
    private Object setVec3f(Object[] args, int offset) {
        if (args.length == 0) {
            throw ScriptContext.reportInvalidArgumentCount();
        }

        Object value = args[0];
        if (value instanceof JsSFVec3f) {
            float[] v = ((JsSFVec3f)value).getValue();
            m_value[offset] = v[0];
            m_value[offset + 1] = v[1];
            m_value[offset + 2] = v[2];
            return Undefined.instance;
        } else {
            throw ScriptContext.reportInvalidTypeError();
        }
    }

    @Override
    public Object get(int index, Scriptable start) {
        // Indices 0–11 map straight onto the array, so a script can write pos[4] to read ortX.y;
        // any other index falls through to normal property lookup.
        if (index >= 0 && index < 12) {
            return m_value[index];
        }
        return super.get(index, start);
    }

    @Override
    public void put(int index, Scriptable start, Object value) {
        // The array is updated only when the write targets this object itself and the object is
        // not sealed; values are converted with ScriptRuntime.toNumber and narrowed to float. The
        // value is also passed on to super.put in every case.
        if (start == this && !isSealed() && index >= 0 && index < 12) {
            m_value[index] = (float)ScriptRuntime.toNumber(value);
        }
        super.put(index, start, value);
    }


    @Override
    public Object getDefaultValue(Class typeHint) {
        // A null hint or a String hint, as in string concatenation, yields the four-line text from
        // stringize; other hints, such as a number hint, use the default conversion.
        if (typeHint == null || typeHint == ScriptRuntime.StringClass) {
            return stringize();
        } else {
            return super.getDefaultValue(typeHint);
        }
    }

    @Override
    protected void initPrototypeId(int id) {
        // The arity is the declared parameter count the runtime reports for each method; unknown
        // ids are rejected, so this switch must list every id from 1 to MAX_PROTOTYPE_ID.
        final int arity;
        final String name;
        switch (id) {
            case Id_constructor:
                arity = 4;
                name = "constructor";
                break;
            case Id_pointToBase:
                arity = 2;
                name = "pointToBase";
                break;
            case Id_vectorToBase:
                arity = 2;
                name = "vectorToBase";
                break;
            case Id_normalToBase:
                arity = 2;
                name = "normalToBase";
                break;
            case Id_posToBase:
                arity = 2;
                name = "posToBase";
                break;
            case Id_pointToObject:
                arity = 2;
                name = "pointToObject";
                break;
            case Id_vectorToObject:
                arity = 2;
                name = "vectorToObject";
                break;
            case Id_posToObject:
                arity = 2;
                name = "posToObject";
                break;
            case Id_inverse:
                arity = 1;
                name = "inverse";
                break;
            case Id_rotate:
                arity = 3;
                name = "rotate";
                break;
            case Id_compose:
                arity = 5;
                name = "compose";
                break;
            case Id_decompose:
                arity = 5;
                name = "decompose";
                break;
            case Id_setIdentity:
                arity = 0;
                name = "setIdentity";
                break;
            case Id_toArray:
                arity = 0;
                name = "toArray";
                break;
            case Id_toString:
                arity = 0;
                name = "toString";
                break;
            case Id_getOrigin:
                arity = 0;
                name = "getOrigin";
                break;
            case Id_getOrtX:
                arity = 0;
                name = "getOrtX";
                break;
            case Id_getOrtY:
                arity = 0;
                name = "getOrtY";
                break;
            case Id_getOrtZ:
                arity = 0;
                name = "getOrtZ";
                break;
            case Id_setOrigin:
                arity = 0;
                name = "setOrigin";
                break;
            case Id_setOrtX:
                arity = 0;
                name = "setOrtX";
                break;
            case Id_setOrtY:
                arity = 0;
                name = "setOrtY";
                break;
            case Id_setOrtZ:
                arity = 0;
                name = "setOrtZ";
                break;
            default:
                throw new IllegalArgumentException(String.valueOf(id));
        }
        initPrototypeMethod(TAG, id, name, arity);
    }

    /**
     * A bare JsPos has no prototype or scope, so a result object gets both copied from this one;
     * without them its script methods would not resolve.
     */
    private JsPos createInstance() {
        JsPos instance = new JsPos();
        instance.setPrototype(getPrototype());
        instance.setParentScope(getParentScope());
        return instance;
    }

    /**
     * Operation codes that tell process which Pos routine to apply, first for a single vector and
     * then for an array of vectors.
     */
    private final int kPosOp_pntToBas = 0;
    private final int kPosOp_vecToBas = 1;
    private final int kPosOp_norToBas = 2;
    private final int kPosOp_pntToObj = 3;
    private final int kPosOp_vecToObj = 4;

    /**
     * For a single SFVec3f, the input is cloned first so that args[0] is never changed. The result
     * goes into args[1] when that is an SFVec3f, and otherwise into a new SFVec3f. For an MFVec3f,
     * the destination is args[1] when that is an MFVec3f, or else a new empty one. It is resized
     * to the source length before the batch routine runs, so a three-element source gives a
     * three-element result. Any other first argument raises a type error.
     */
    private Object process(int op, ScriptContext cx, Object[] args) {
        int argc = args.length;
        if (argc == 0) {
            throw ScriptContext.reportInvalidArgumentCount();
        }
        if (args[0] instanceof JsSFVec3f) {
            float[] res = ((JsSFVec3f)args[0]).getValue().clone();
            switch (op) {
                case kPosOp_pntToBas:
                    Pos.pntToBas(m_value, res);
                    break;
                case kPosOp_vecToBas:
                    Pos.vecToBas(m_value, res);
                    break;
                case kPosOp_norToBas:
                    Pos.norToBas(m_value, res);
                    break;
                case kPosOp_pntToObj:
                    Pos.pntToObj(m_value, res);
                    break;
                case kPosOp_vecToObj:
                    Pos.vecToObj(m_value, res);
                    break;
            }

            if (argc > 1 && args[1] instanceof JsSFVec3f) {
                ((JsSFVec3f)args[1]).setValue(res);
                return args[1];
            } else {
                return cx.newObject("SFVec3f", new SFVec3f(0, res));
            }
        }

        if (args[0] instanceof JsMFVec3f) {
            MFVec3f src = ((JsMFVec3f)args[0]).peer();
            boolean inplace = (argc > 1 && args[1] instanceof JsMFVec3f);
            MFVec3f dst;
            if (inplace) {
                dst = ((JsMFVec3f)args[1]).peer();
            } else {
                dst = new MFVec3f(0);
            }
            // The destination must hold as many vectors as the source before the batch routine
            // writes into its data array.
            dst.resize(src.size());

            switch (op) {
                case kPosOp_pntToBas:
                    Pos.pntsToBas(m_value, src.value().data(), dst.value().data(), src.size());
                    break;
                case kPosOp_vecToBas:
                    Pos.vecsToBas(m_value, src.value().data(), dst.value().data(), src.size());
                    break;
                case kPosOp_norToBas:
                    Pos.norsToBas(m_value, src.value().data(), dst.value().data(), src.size());
                    break;
                case kPosOp_pntToObj:
                    Pos.pntsToObj(m_value, src.value().data(), dst.value().data(), src.size());
                    break;
                case kPosOp_vecToObj:
                    Pos.vecsToObj(m_value, src.value().data(), dst.value().data(), src.size());
                    break;
            }

            return inplace ? args[1] : cx.newObject("MFVec3f", dst);
        }

        throw ScriptContext.reportInvalidTypeError();
    }

    /**
     * Combines the position in args[0] with this one, converting into this object's frame when
     * toObject is true and into its base frame otherwise. The result goes into args[1] when that
     * is a JsPos, or else into a new instance.
     */
    private Object processPos(boolean toObject, Object[] args) {
        int argc = args.length;
        if (argc == 0) {
            throw ScriptContext.reportInvalidArgumentCount();
        }

        if (args[0] instanceof JsPos) {
            JsPos res = argc > 1 && args[1] instanceof JsPos ? (JsPos)args[1] : createInstance();
            JsPos pos = (JsPos)args[0];

            // When the target is this object or the argument itself, the result is first built in
            // a temporary twelve-float buffer and then copied. This way the Pos routine never gets
            // the same array as both input and output.
            if (this == res || pos == res) {
                float[] tmp = new float[12];
                if (toObject) {
                    Pos.posToObj(m_value, pos.m_value, tmp);
                } else {
                    Pos.posToBas(m_value, pos.m_value, tmp);
                }
                Pos.copy(tmp, res.m_value);
            } else {
                if (toObject) {
                    Pos.posToObj(m_value, pos.m_value, res.m_value);
                } else {
                    Pos.posToBas(m_value, pos.m_value, res.m_value);
                }
            }
            return res;
        }

        throw ScriptContext.reportInvalidTypeError();
    }

    /**
     * Reads an SFVec3f eventOut from the node. A null node, a missing field or a field of another
     * type all yield defaultValue, which compose and decompose use as a fallback.
     */
    private static float[] getVec3fValue(Node node, String fieldName, float[] defaultValue) {
        if (node == null) {
            return defaultValue;
        }

        Field field = node.eventOut(fieldName);
        return (field instanceof SFVec3f) ? ((SFVec3f)field).value() : defaultValue;
    }

    /**
     * Works like getVec3fValue, but for SFRotation fields.
     */
    private static float[] getRotationValue(Node node, String fieldName, float[] defaultValue) {
        if (node == null) {
            return defaultValue;
        }

        Field field = node.eventOut(fieldName);
        return (field instanceof SFRotation) ? ((SFRotation)field).value() : defaultValue;
    }

    /**
     * Writes through the node's eventIn of that name. A null node, or a field that is missing or
     * of another type, is skipped without an error.
     */
    private static void setVec3fValue(Node node, String fieldName, float[] value) {
        if (node != null) {
            Field field = node.eventIn(fieldName);
            if (field instanceof SFVec3f) {
                ((SFVec3f)field).setValue(value);
            }
        }
    }

    private static void setRotationValue(Node node, String fieldName, float[] value) {
        if (node != null) {
            Field field = node.eventIn(fieldName);
            if (field instanceof SFRotation) {
                ((SFRotation)field).setValue(value);
            }
        }
    }

    @Override
    public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj,
        Object[] args) {
        if (!f.hasTag(TAG)) {
            return super.execIdCall(f, cx, scope, thisObj, args);
        }
        int id = f.methodId();
        // When the call comes with a this object, that object is returned unchanged; only a null
        // this builds a new instance from the arguments through jsConstructor.
        if (id == Id_constructor) {
            if (thisObj != null) {
                return thisObj;
            } else {
                return jsConstructor(args);
            }
        }

        // Every other method needs a real JsPos receiver; calling it on another object raises the
        // runtime's incompatible-call error.
        if (!(thisObj instanceof JsPos)) {
            throw incompatibleCallError(f);
        }

        ScriptContext scx = (ScriptContext)cx;
        int argc = args.length;
        JsPos realThis = (JsPos)thisObj;
        switch (id) {
            case Id_pointToBase:
                return realThis.process(kPosOp_pntToBas, scx, args);
            case Id_vectorToBase:
                return realThis.process(kPosOp_vecToBas, scx, args);
            case Id_normalToBase:
                return realThis.process(kPosOp_norToBas, scx, args);
            case Id_posToBase:
                return realThis.processPos(false, args);
            case Id_pointToObject:
                return realThis.process(kPosOp_pntToObj, scx, args);
            case Id_vectorToObject:
                return realThis.process(kPosOp_vecToObj, scx, args);
            case Id_posToObject:
                return realThis.processPos(true, args);
            case Id_inverse: {
                // The optional JsPos in args[0] receives the inverse; without it, a new instance
                // is returned. Inverting into this object goes through a temporary buffer, for the
                // same aliasing reason as in processPos.
                JsPos res = (argc > 0 && args[0] instanceof JsPos) ? (JsPos)args[0] : realThis.createInstance();
                if (realThis == res) {
                    float[] tmp = new float[12];
                    Pos.invert(realThis.m_value, tmp);
                    Pos.copy(tmp, res.m_value);
                } else {
                    Pos.invert(realThis.m_value, res.m_value);
                }
                return res;
            }

            // Changes this position in place. It accepts either an SFRotation, whose fourth
            // element is the angle, or an SFVec3f axis followed by a numeric angle, which defaults
            // to 0 when absent. The optional center comes right after: args[1] for the rotation
            // form and args[2] for the axis form.
            case Id_rotate: {
                if (argc == 0) {
                    throw ScriptContext.reportInvalidArgumentCount();
                }

                float[] axis;
                float angle = 0;
                int centerNum = 1;
                if (args[0] instanceof JsSFRotation) {
                    axis = ((JsSFRotation)args[0]).getValue();
                    angle = axis[3];
                } else if (args[0] instanceof JsSFVec3f) {
                    centerNum = 2;
                    axis = ((JsSFVec3f)args[0]).getValue();
                    if (argc > 1) {
                        angle = (float)ScriptContext.toNumber(args[1]);
                    }
                } else {
                    throw ScriptContext.reportInvalidTypeError();
                }
                float[] center = null;
                if (argc > centerNum && args[centerNum] instanceof JsSFVec3f) {
                    center = ((JsSFVec3f)args[centerNum]).getValue();
                    // Only the origin, the first three floats, is moved. Subtracting the center
                    // here and adding it back after the rotation turns the rotation about the
                    // center point instead of about the base origin.
                    Vec3f.subtract(realThis.m_value, center, realThis.m_value);
                }

                // q is the pure rotation built from the axis and angle, and posToBas applies it to
                // this position, writing the result back into m_value.
                float[] q = new float[12];
                Pos.rotToPos(axis, angle, q);
                Pos.posToBas(q, realThis.m_value);
                if (center != null) {
                    Vec3f.add(realThis.m_value, center, realThis.m_value);
                }
                return Undefined.instance;
            }

            // Called with no arguments, compose resets to identity. Otherwise it builds the
            // position from translation, rotation, scale, scaleOrientation and center. These come
            // either as up to five positional values, where a missing or wrongly typed optional
            // one falls back to identity, one or zero, or as the like-named fields of a node.
            case Id_compose: {
                if (argc == 0) {
                    Pos.makeIdentity(realThis.m_value);
                    return Undefined.instance;
                }

                float[] translation;
                float[] rotation;
                float[] scale;
                float[] rotScale;
                float[] center;

                if (args[0] instanceof JsSFVec3f) {
                    translation = ((JsSFVec3f)args[0]).getValue();
                    rotation = argc > 1 && args[1] instanceof JsSFRotation ? ((JsSFRotation)args[1]).getValue()
                        : Rotation.identity;
                    scale = argc > 2 && args[2] instanceof JsSFVec3f ? ((JsSFVec3f)args[2]).getValue() : Vec3f.one;
                    rotScale = argc > 3 && args[3] instanceof JsSFRotation ? ((JsSFRotation)args[3]).getValue()
                        : Rotation.identity;
                    center = argc > 4 && args[4] instanceof JsSFVec3f ? ((JsSFVec3f)args[4]).getValue() : Vec3f.zero;
                } else if (args[0] instanceof JsSFNode) {
                    // Each field the node lacks falls back to the same default as in the
                    // positional form, so a node with only translation gives a pure translation.
                    Node node = ((JsSFNode)args[0]).getValue();
                    translation = getVec3fValue(node, "translation", Vec3f.zero);
                    rotation = getRotationValue(node, "rotation", Rotation.identity);
                    scale = getVec3fValue(node, "scale", Vec3f.one);
                    rotScale = getRotationValue(node, "scaleOrientation", Rotation.identity);
                    center = getVec3fValue(node, "center", Vec3f.zero);
                } else {
                    throw ScriptContext.reportInvalidTypeError();
                }
                Pos.transformToPos(translation, rotation, scale, rotScale, center, realThis.m_value);
                return Undefined.instance;
            }

            // Splits this position into transform parts and writes them into the wrappers given as
            // arguments, or into a node's eventIns; with no arguments nothing happens.
            case Id_decompose: {
                if (argc == 0) {
                    return Undefined.instance;
                }

                boolean isNode = args[0] instanceof JsSFNode;
                Node node = isNode ? ((JsSFNode)args[0]).getValue() : null;
                float[] translation = new float[3];
                float[] rotation = new float[] {0, 0, 1, 0};
                float[] scale = new float[] {1, 1, 1};
                float[] rotScale = new float[] {0, 0, 1, 0};
                // The center comes from the node's center eventOut. For non-node calls, node is
                // null here, so the center is null unless args[4] supplies an SFVec3f.
                float[] center = getVec3fValue(node, "center", null);
                if (!isNode && argc > 4 && args[4] instanceof JsSFVec3f) {
                    center = ((JsSFVec3f)args[4]).getValue();
                }

                float[] pos = realThis.m_value;
                // For a nonzero center, the identity position moved to the center is taken into
                // the base frame through this position, and the center is then subtracted. The
                // decomposition then yields a translation relative to that center, matching how
                // compose treats it.
                if (center != null && !Vec3f.isZero(center)) {
                    pos = Pos.makeIdentity();
                    Vec3f.copy(center, pos);
                    Pos.posToBas(realThis.m_value, pos);
                    Vec3f.subtract(pos, center, pos);
                }
                Pos.posToTransform(pos, translation, rotation, scale, rotScale);

                // The outputs go only into arguments of the matching wrapper type; the center in
                // args[4] is read but never written back.
                if (args[0] instanceof JsSFVec3f) {
                    ((JsSFVec3f)args[0]).setValue(translation);
                    if (argc > 1 && args[1] instanceof JsSFRotation) {
                        ((JsSFRotation)args[1]).setValue(rotation);
                    }
                    if (argc > 2 && args[2] instanceof JsSFVec3f) {
                        ((JsSFVec3f)args[2]).setValue(scale);
                    }
                    if (argc > 3 && args[3] instanceof JsSFRotation) {
                        ((JsSFRotation)args[3]).setValue(rotScale);
                    }
                } else if (isNode) {
                    setVec3fValue(node, "translation", translation);
                    setRotationValue(node, "rotation", rotation);
                    setVec3fValue(node, "scale", scale);
                    setRotationValue(node, "scaleOrientation", rotScale);
                } else {
                    throw ScriptContext.reportInvalidTypeError();
                }
                return Undefined.instance;
            }

            case Id_setIdentity:
                Pos.makeIdentity(realThis.m_value);
                return Undefined.instance;
            case Id_toArray: {
                // Copies the twelve floats into a new script array, in the same order as the index
                // accessors, so changing the array does not change the position.
                Object[] arr = new Object[12];
                float[] value = realThis.m_value;
                for (int i = 0; i < 12; ++i) {
                    arr[i] = value[i];
                }
                return cx.newArray(scope, arr);
            }
            case Id_toString:
                return realThis.stringize();
            // The getters return copies of the origin and the orientation vectors at offsets 0, 3,
            // 6 and 9; the setters overwrite those same three-float slots.
            case Id_getOrigin:
                return realThis.getVec3f(scx, 0);
            case Id_getOrtX:
                return realThis.getVec3f(scx, 3);
            case Id_getOrtY:
                return realThis.getVec3f(scx, 6);
            case Id_getOrtZ:
                return realThis.getVec3f(scx, 9);
            case Id_setOrigin:
                return realThis.setVec3f(args, 0);
            case Id_setOrtX:
                return realThis.setVec3f(args, 3);
            case Id_setOrtY:
                return realThis.setVec3f(args, 6);
            case Id_setOrtZ:
                return realThis.setVec3f(args, 9);
        }
        throw new IllegalArgumentException(String.valueOf(id));
    }

    /**
     * Locale.US fixes '.' as the decimal separator whatever the default locale is. The output has
     * four bracketed lines: origin, then ortX, ortY and ortZ.
     */
    private String stringize() {
        return String.format(Locale.US, "[orig: %f %f %f]\n" +
                "[ortx: %f %f %f]\n" +
                "[orty: %f %f %f]\n" +
                "[ortz: %f %f %f]", m_value[0], m_value[1], m_value[2], m_value[3], m_value[4], m_value[5],
            m_value[6], m_value[7], m_value[8], m_value[9], m_value[10], m_value[11]);
    }

    /**
     * Builds a new position from the arguments, and any other first argument leaves it at
     * identity. An SFVec3f sets the origin. A second SFVec3f sets ortX, and the third and fourth
     * then set ortY and ortZ. A second argument of any other type is converted to a number, which
     * is passed as an angle to Pos.rotToPos along with the array, and later arguments are ignored.
     * A JsPos or a raw float array is copied, and an SFRotation is turned into a position by
     * Pos.rotToPos.
     */
    private static Object jsConstructor(Object[] args) {
        JsPos pos = new JsPos();
        int argc = args.length;
        if (argc > 0) {
            Object arg0 = args[0];
            if (arg0 instanceof JsSFVec3f) {
                Vec3f.copy(((JsSFVec3f)arg0).getValue(), pos.m_value, 0);
                if (argc > 1) {
                    boolean success = false;
                    if (args[1] instanceof JsSFVec3f) {
                        Vec3f.copy(((JsSFVec3f)args[1]).getValue(), pos.m_value, 3);
                    } else {
                        double angle = ScriptContext.toNumber(args[1]);
                        Pos.rotToPos(pos.m_value, (float)angle, pos.m_value);
                        // Setting success to true is what skips the ortY and ortZ arguments after
                        // the angle form.
                        success = true;
                    }

                    if (!success) {
                        if (argc > 2 && args[2] instanceof JsSFVec3f) {
                            Vec3f.copy(((JsSFVec3f)args[2]).getValue(), pos.m_value, 6);
                        }
                        if (argc > 3 && args[3] instanceof JsSFVec3f) {
                            Vec3f.copy(((JsSFVec3f)args[3]).getValue(), pos.m_value, 9);
                        }
                    }
                }
            } else if (arg0 instanceof JsPos) {
                Pos.copy(((JsPos)arg0).value(), pos.m_value);
            } else if (arg0 instanceof JsSFRotation) {
                Pos.rotToPos(((JsSFRotation)arg0).getValue(), pos.m_value);
            } else if (arg0 instanceof float[]) {
                Pos.copy((float[])arg0, pos.m_value);
            }
        }
        return pos;
    }

    /**
     * Ids run from 1 to 23 without gaps, and MAX_PROTOTYPE_ID must stay equal to the highest one,
     * because init passes it on and initPrototypeId rejects anything outside the list.
     */
    private static final int Id_constructor = 1,

    Id_pointToBase = 2, Id_vectorToBase = 3, Id_normalToBase = 4, Id_posToBase = 5, Id_pointToObject = 6,
        Id_vectorToObject = 7, Id_posToObject = 8, Id_inverse = 9, Id_rotate = 10,

    Id_compose = 11, Id_decompose = 12, Id_setIdentity = 13, Id_toArray = 14, Id_toString = 15,

    Id_getOrigin = 16, Id_getOrtX = 17, Id_getOrtY = 18, Id_getOrtZ = 19, Id_setOrigin = 20, Id_setOrtX = 21,
        Id_setOrtY = 22, Id_setOrtZ = 23, MAX_PROTOTYPE_ID = Id_setOrtZ;

    /**
     * Narrows the name to a single candidate by its length and one telling character, then checks
     * the full string; unknown names return 0, so the runtime looks elsewhere.
     */
    @Override
    protected int findPrototypeId(String name) {
        int id = 0;
        String expected = null;
        int ch;
        L0: switch (name.length()) {
            case 6:
                expected = "rotate";
                id = Id_rotate;
                break L0;
            case 7:
                ch = name.charAt(0);
                if (ch == 't') {
                    expected = "toArray";
                    id = Id_toArray;
                } else if (ch == 'i') {
                    expected = "inverse";
                    id = Id_inverse;
                } else if (ch == 'c') {
                    expected = "compose";
                    id = Id_compose;
                } else if (ch == 'g') {
                    // Every seven-letter get and set name differs only in its last character, so
                    // "getOrtY" goes through 'g' and then 'Y'.
                    ch = name.charAt(6);
                    if (ch == 'X') {
                        expected = "getOrtX";
                        id = Id_getOrtX;
                    } else if (ch == 'Y') {
                        expected = "getOrtY";
                        id = Id_getOrtY;
                    } else if (ch == 'Z') {
                        expected = "getOrtZ";
                        id = Id_getOrtZ;
                    }
                } else if (ch == 's') {
                    ch = name.charAt(6);
                    if (ch == 'X') {
                        expected = "setOrtX";
                        id = Id_setOrtX;
                    } else if (ch == 'Y') {
                        expected = "setOrtY";
                        id = Id_setOrtY;
                    } else if (ch == 'Z') {
                        expected = "setOrtZ";
                        id = Id_setOrtZ;
                    }
                }
                break L0;
            case 8:
                expected = "toString";
                id = Id_toString;
                break L0;
            case 9:
                ch = name.charAt(0);
                if (ch == 'd') {
                    expected = "decompose";
                    id = Id_decompose;
                } else if (ch == 'g') {
                    expected = "getOrigin";
                    id = Id_getOrigin;
                } else if (ch == 's') {
                    expected = "setOrigin";
                    id = Id_setOrigin;
                } else if (ch == 'p') {
                    expected = "posToBase";
                    id = Id_posToBase;
                }
                break L0;
            case 11:
                // Index 2 tells apart the four eleven-letter names: 'n' in "constructor", 't' in
                // "setIdentity", 's' in "posToObject" and 'i' in "pointToBase".
                ch = name.charAt(2);
                if (ch == 'n') {
                    expected = "constructor";
                    id = Id_constructor;
                } else if (ch == 't') {
                    expected = "setIdentity";
                    id = Id_setIdentity;
                } else if (ch == 's') {
                    expected = "posToObject";
                    id = Id_posToObject;
                } else if (ch == 'i') {
                    expected = "pointToBase";
                    id = Id_pointToBase;
                }
                break L0;
            case 12:
                ch = name.charAt(0);
                if (ch == 'v') {
                    expected = "vectorToBase";
                    id = Id_vectorToBase;
                } else if (ch == 'n') {
                    expected = "normalToBase";
                    id = Id_normalToBase;
                }
                break L0;
            case 13:
                expected = "pointToObject";
                id = Id_pointToObject;
                break L0;
            case 14:
                expected = "vectorToObject";
                id = Id_vectorToObject;
                break L0;
        }
        // The reference comparison is a quick path for interned names. The equals check rejects a
        // name that merely shares the length and the tested characters, so for example "rotato"
        // gets 0 and not Id_rotate.
        if (expected != null && expected != name && !expected.equals(name)) {
            id = 0;
        }
        return id;
    }
}
