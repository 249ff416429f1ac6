/*
 * Exposes a rotation value, stored as axis x, y, z plus an angle, to Rhino scripts as an object
 * with indexed slots 0–3, named properties x, y, z and angle, and prototype methods. Two
 * subclasses hold the storage: one wraps a single SFRotation, the other addresses one element of
 * an MFRotation by index, so every read and write goes straight through to that peer. Script
 * method calls arrive in execIdCall, which dispatches on the method id and builds any new rotation
 * as a standalone instance sharing the receiver's prototype and parent scope. init must register
 * the class in a scope before scripts can construct instances through jsConstructor.
 */
package com.syrofen.cortonaj3d.ecmascript;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static org.mozilla.javascript.ScriptRuntime.toNumber;
import static org.mozilla.javascript.ScriptRuntime.wrapNumber;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.util.Rotation;
import com.syrofen.cortonaj3d.core.util.Vec3f;
import com.syrofen.cortonaj3d.vrml.fields.MFRotation;
import com.syrofen.cortonaj3d.vrml.fields.SFRotation;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * A wrapper class to export a SFRotation value into JavaScript.
 */
abstract class JsSFRotation extends IdScriptableObject implements WithValue {

  /**
   * @return the field's value.
   */
  public abstract float[] getValue();

  /**
   * Sets the field's value.
   *
   * @param value the value to set.
   */
  public abstract void setValue(float[] value);

  /**
   * Gets a single component value.
   *
   * @param component the (0-based) component to read.
   * @return the component value.
   */
  public abstract float getValue(int component);

  /**
   * Sets a single component value.
   *
   * @param component the (0-based) component to set.
   * @param value     the value of the component to set.
   */
  public abstract void setValue(int component, float value);

  /**
   * Copies only when the target's type code equals 7, casting it to SFRotation; for any other
   * field type the call does nothing.
   */
  @Override
  public void copyValueTo(Field field) {
    if (field.getType() == 7) {
      ((SFRotation) field).setValue(getValue());
    }
  }

  private static final class Standalone extends JsSFRotation {

    /**
     * When built from an existing field this is the same object, not a copy, so script writes
     * change that field directly.
     */
    private final SFRotation m_peer;

    public Standalone() {
      m_peer = new SFRotation(3);
    }

    public Standalone(SFRotation field) {
      m_peer = field;
    }

    public Standalone(float[] value) {
      m_peer = new SFRotation(3, value);
    }

    @Override
    public float[] getValue() {
      return m_peer.value();
    }

    @Override
    public void setValue(float[] value) {
      m_peer.setValue(value);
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
   * Addresses one element of a shared MFRotation, so several wrappers can view and modify the same
   * stored rotation.
   */
  private static final class Item extends JsSFRotation {

    private final MFRotation m_peer;
    private final int m_index;

    public Item(ItemFootprint trace) {
      m_peer = (MFRotation) trace.peer;
      m_index = trace.index;
    }

    @Override
    public float[] getValue() {
      // A fresh array is filled on every call, so changing the returned array does not alter the
      // list; callers must pass it back through setValue.
      float[] value = new float[4];
      m_peer.getAt(m_index, value);
      return value;
    }

    @Override
    public void setValue(float[] value) {
      m_peer.setAt(m_index, value);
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
     * Two wrappers are equal when they point at the same list object and the same element index,
     * whatever the values.
     */
    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Item)) {
        return false;
      }

      Item that = (Item) obj;
      return that.m_peer == this.m_peer
          && that.m_index == this.m_index;
    }

    @Override
    public int hashCode() {
      // Built from the same two members as equals, so wrappers that compare equal also hash alike.
      int hash = 3;
      hash = 97 * hash + this.m_peer.hashCode();
      hash = 97 * hash + this.m_index;
      return hash;
    }
  }

  static void init(Scriptable scope, boolean sealed) {
    // This instance only serves as the template from which the JavaScript class and its prototype
    // methods are exported.
    JsSFRotation obj = new Standalone();
    obj.exportAsJSClass(MAX_PROTOTYPE_ID, scope, sealed);
  }

  @Override
  public String getClassName() {
    return "SFRotation";
  }

  /**
   * Converts the field value to string.
   * <pre>
   * var s = f.toString();
   * </pre>
   */
  @Override
  public Object getDefaultValue(Class typeHint) {
    // A null hint or a String hint yields the four-number text from stringize, so string
    // concatenation in scripts shows the components.
    if (typeHint == null || typeHint == ScriptRuntime.StringClass) {
      return stringize();
    }
    return super.getDefaultValue(typeHint);
  }

  @Override
  public Object get(int index, Scriptable start) {
    // Slots 0–3 answer only when looked up directly on this object, not when it is reached through
    // another object's prototype chain; any other index falls back to the superclass.
    if (this == start && index >= 0 && index < 4) {
      return wrapNumber(getValue(index));
    }
    return super.get(index, start);
  }

  @Override
  public boolean has(int index, Scriptable start) {
    if (start == this && index >= 0 && index < 4) {
      return true;
    }
    return super.has(index, start);
  }

  @Override
  public void put(int index, Scriptable start, Object value) {
    // When the object is sealed the write goes to the superclass instead of the peer; otherwise
    // the value is converted with toNumber and narrowed to float.
    if (start == this && !isSealed() && index >= 0 && index < 4) {
      setValue(index, (float) toNumber(value));
    } else {
      super.put(index, start, value);
    }
  }

  /**
   * Marks the function objects created by this class so execIdCall can tell its own methods from
   * inherited ones.
   */
  private static final Object TAG = "SFRotation";

  // Fields
  private static final int
      Id_x = 1,
      Id_y = 2,
      Id_z = 3,
      Id_angle = 4,
      MAX_INSTANCE_ID = 4;

  @Override
  protected int getMaxInstanceId() {
    return MAX_INSTANCE_ID;
  }

  @Override
  protected int findInstanceIdInfo(String s) {
    if (s.equals("x")) {
      return instanceIdInfo(PERMANENT, Id_x);
    }
    if (s.equals("y")) {
      return instanceIdInfo(PERMANENT, Id_y);
    }
    if (s.equals("z")) {
      return instanceIdInfo(PERMANENT, Id_z);
    }
    if (s.equals("angle")) {
      return instanceIdInfo(PERMANENT, Id_angle);
    }
    return super.findInstanceIdInfo(s);
  }

  @Override
  protected String getInstanceIdName(int id) {
    if (id == Id_x) {
      return "x";
    }
    if (id == Id_y) {
      return "y";
    }
    if (id == Id_z) {
      return "z";
    }
    if (id == Id_angle) {
      return "angle";
    }
    return super.getInstanceIdName(id);
  }

  @Override
  protected Object getInstanceIdValue(int id) {
    // Property ids 1–4 map to components 0–3, so angle (id 4) reads component 3.
    if (id >= Id_x && id <= Id_angle) {
      return wrapNumber(getValue(id - 1));
    }
    return super.getInstanceIdValue(id);
  }

  @Override
  protected void setInstanceIdValue(int id, Object value) {
    // Unlike indexed put, this path writes to the peer without checking whether the object is
    // sealed.
    if (id >= Id_x && id <= Id_angle) {
      double val = toNumber(value);
      setValue(id - 1, (float) val);
    } else {
      super.setInstanceIdValue(id, value);
    }
  }

  // Methods
  private static final int
      Id_constructor = 1,
      Id_getAxis = 2,
      Id_inverse = 3,
      Id_multiply = 4,
      Id_multVec = 5,
      Id_setAxis = 6,
      Id_slerp = 7,
      Id_toString = 8,
      MAX_PROTOTYPE_ID = 8;

  /**
   * The arity given here becomes each method's declared parameter count.
   */
  @Override
  protected void initPrototypeId(int id) {
    String s;
    int arity;
    switch (id) {
      case Id_constructor:
        arity = 1;
        s = "constructor";
        break;
      case Id_getAxis:
        arity = 0;
        s = "getAxis";
        break;
      case Id_inverse:
        arity = 0;
        s = "inverse";
        break;
      case Id_multiply:
        arity = 1;
        s = "multiply";
        break;
      case Id_multVec:
        arity = 1;
        s = "multVec";
        break;
      case Id_setAxis:
        arity = 1;
        s = "setAxis";
        break;
      case Id_slerp:
        arity = 2;
        s = "slerp";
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
   * Copying prototype and parent scope from the receiver lets results of inverse, multiply and
   * slerp behave like script-constructed rotations.
   */
  private JsSFRotation createInstance(SFRotation peer) {
    JsSFRotation instance = new Standalone(peer);
    instance.setPrototype(getPrototype());
    instance.setParentScope(getParentScope());
    return instance;
  }

  @Override
  public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    if (!f.hasTag(TAG)) {
      return super.execIdCall(f, cx, scope, thisObj, args);
    }
    int id = f.methodId();

    // All other methods use thisObj as receiver
    if (id == Id_constructor) {
      // Called as a plain function the receiver is returned unchanged; only a construction call
      // with a null receiver builds a new object.
      if (thisObj != null) {
        return thisObj;
      }
      return jsConstructor(args);
    }

    // Every remaining method needs a rotation receiver, so calls borrowed onto other objects are
    // rejected.
    if (!(thisObj instanceof JsSFRotation)) {
      throw incompatibleCallError(f);
    }
    JsSFRotation realThis = (JsSFRotation) thisObj;
    int argc = args.length;

    switch (id) {
      case Id_getAxis: {
        float[] v = realThis.getValue();
        // Returns a new vector holding the first three components; changing it does not affect
        // this rotation.
        return ((ScriptContext) cx).newObject("SFVec3f", new SFVec3f(3, v[0], v[1], v[2]));
      }

      case Id_inverse: {
        float[] v = realThis.getValue();
        // Keeps the axis and negates the angle, e.g. (0, 1, 0, 1.5) becomes (0, 1, 0, -1.5); the
        // receiver is left as it was.
        SFRotation res = new SFRotation(3, v[0], v[1], v[2], -v[3]);
        return realThis.createInstance(res);
      }

      case Id_multiply: {
        if (argc == 0) {
          throw ScriptContext.reportInvalidArgumentCount();
        }
        float[] rot;
        try {
          // An argument of any other wrapper type raises ClassCastException, which is reported to
          // the script as a type error.
          rot = ((JsSFRotation) args[0]).getValue();
        } catch (ClassCastException e) {
          throw ScriptContext.reportInvalidTypeError();
        }

        float[] val = realThis.getValue();
        SFRotation res = new SFRotation(3);
        // Rotation.rotate combines the receiver and the argument and writes the result into the
        // new field's value array.
        Rotation.rotate(val, rot, res.value());
        return realThis.createInstance(res);
      }

      case Id_multVec: {
        if (argc == 0) {
          throw ScriptContext.reportInvalidArgumentCount();
        }
        float[] vec;
        try {
          vec = ((JsSFVec3f) args[0]).getValue();
        } catch (ClassCastException e) {
          throw ScriptContext.reportInvalidTypeError();
        }

        float[] val = realThis.getValue();
        SFVec3f res = new SFVec3f(3);
        // Rotates the vector argument by the receiver and returns the result as a new SFVec3f.
        Rotation.rotateVec(val, vec, res.value());
        return ((ScriptContext) cx).newObject("SFVec3f", res);
      }

      case Id_setAxis: {
        if (argc == 0) {
          throw ScriptContext.reportInvalidArgumentCount();
        }
        float[] axis;
        try {
          axis = ((JsSFVec3f) args[0]).getValue();
        } catch (ClassCastException e) {
          throw ScriptContext.reportInvalidTypeError();
        }

        // Only the axis is replaced and the angle is kept; setValue is needed because an element
        // wrapper hands out a copy.
        float[] v = realThis.getValue();
        v[0] = axis[0];
        v[1] = axis[1];
        v[2] = axis[2];
        realThis.setValue(v);
        return Undefined.instance;
      }

      case Id_slerp: {
        if (argc < 2) {
          throw ScriptContext.reportInvalidArgumentCount();
        }

        float[] r1 = realThis.getValue();
        float[] r2;
        try {
          r2 = ((JsSFRotation) args[0]).getValue();
        } catch (ClassCastException e) {
          throw ScriptContext.reportInvalidTypeError();
        }

        // dr starts as the receiver's inverse and is overwritten with the rotation taking the
        // receiver to the target.
        float[] dr = {r1[0], r1[1], r1[2], -r1[3]};
        Rotation.rotate(r2, dr, dr);
        // If the turn is longer than its complement, the shorter turn the other way is used; e.g.
        // an angle of 5 becomes about -1.283 and -5 becomes about +1.283.
        double abs_a = abs(dr[3]);
        double compl_a = (2 * PI) - abs_a;
        if (abs_a > abs(compl_a)) {
          dr[3] = (float) (dr[3] < 0 ? compl_a : -compl_a);
        }

        // The second argument is not type-checked; toNumber converts it, and the fraction scales
        // the difference angle, so 0 adds no turn and 1 adds the whole difference.
        double t = toNumber(args[1]);
        dr[3] *= t;
        SFRotation res = new SFRotation(3);
        Rotation.rotate(dr, r1, res.value());
        return realThis.createInstance(res);
      }

      case Id_toString:
        return realThis.stringize();
    }
    throw new IllegalArgumentException(String.valueOf(id));

  }

  /**
   * Each component is formatted with six significant digits in the default locale, e.g. "0.00000
   * 1.00000 0.00000 3.14159".
   */
  public final String stringize() {
    float[] v = getValue();
    return String.format("%g %g %g %g", v[0], v[1], v[2], v[3]);
  }

  /**
   * Reference forms (a field, a list element footprint or another rotation wrapper) are checked
   * before any value form.
   */
  private static Object jsConstructor(Object[] args) {

    // Field or item creation by reference
    if (args.length > 0) {
      Object arg0 = args[0];
      if (arg0 instanceof SFRotation) {
        return new Standalone((SFRotation) args[0]);
      }
      if (arg0 instanceof ItemFootprint) {
        return new Item((ItemFootprint) arg0);
      }
      if (arg0 instanceof JsSFRotation) {
        // Cloning keeps the new object from sharing the source's array.
        return new Standalone(((JsSFRotation) arg0).getValue().clone());
      }
    }

    // Field creation by value
    int argc = args.length;
    // With no usable arguments this default-constructed field is returned unchanged.
    SFRotation peer = new SFRotation(3);

    if (argc > 0) {

      // Try (SFVec3f, SFVec3f) constructor
      if (args[0] instanceof JsSFVec3f) {
        float[] v0 = ((JsSFVec3f) args[0]).getValue();
        if (argc > 1 && args[1] instanceof JsSFVec3f) {
          float[] v1 = ((JsSFVec3f) args[1]).getValue();
          // After normalizing, the cross product's length is the sine of the angle between the
          // vectors and its direction is the rotation axis.
          v0 = Vec3f.normalizeCopy(v0);
          v1 = Vec3f.normalizeCopy(v1);
          float[] axis = Vec3f.cross(v0, v1);
          float len = Vec3f.length(axis);

          // A cross product this short means the vectors are parallel, so the axis cannot be taken
          // from it.
          if (len < FLT_EPSILON) {

            // The vectors are either same or opposite
            if (Vec3f.dot(v0, v1) < 0f) {
              // For opposite vectors any perpendicular axis works: (0, z, -y) has zero dot product
              // with v0; if v0 lies on the x axis that is zero, so (-z, 0, x) is used, e.g. (1, 0,
              // 0) gives axis (0, 0, 1) and angle π.
              axis[0] = 0;
              axis[1] = v0[2];
              axis[2] = -v0[1];
              len = Vec3f.length(axis);
              if (len < FLT_EPSILON) {
                axis[0] = -v0[2];
                axis[1] = 0f;
                axis[2] = v0[0];
                len = Vec3f.length(axis);
              }
              peer.setValue(axis[0] / len, axis[1] / len, axis[2] / len, (float) PI);
            } else {
              // Same direction gives a zero turn, stored with a y axis.
              peer.setValue(0f, 1f, 0f, 0f);
            }
          } else {
            // atan2 of sine and cosine gives an angle in [0, π]; e.g. (1, 0, 0) to (0, 1, 0)
            // yields axis (0, 0, 1) and angle π/2.
            float angle = (float) atan2(len, Vec3f.dot(v0, v1));
            peer.setValue(axis[0] / len, axis[1] / len, axis[2] / len, angle);
          }
        } else {

          // (SFVec3f axis, angle) constructor
          float angle = 0f;
          // The axis is stored as given, not normalized, and the angle defaults to 0 when omitted.
          if (argc > 1) {
            angle = (float) toNumber(args[1]);
          }
          peer.setValue(v0[0], v0[1], v0[2], angle);
        }
      } else {

        // (x, y, z, angle) constructor
        float[] v = peer.value();
        // Up to four numbers are read in order; extra arguments are ignored and missing ones keep
        // the default value.
        for (int i = 0; i < args.length && i < 4; i++) {
          v[i] = (float) toNumber(args, i);
        }
      }
    }

    return new Standalone(peer);
  }

  /**
   * Narrows by name length and first character, then confirms the whole name, so a near miss such
   * as "multiplx" returns 0.
   */
  @Override
  protected int findPrototypeId(String s) {
    int id;
    String X = null;
    switch (s.length()) {
      case 8: {
        int c = s.charAt(0);
        if (c == 'm') {
          X = "multiply";
          id = Id_multiply;
          break;
        }
        if (c == 't') {
          X = "toString";
          id = Id_toString;
          break;
        }
        id = 0;
        break;
      }
      case 7:
        switch (s.charAt(0)) {
          case 'g':
            X = "getAxis";
            id = Id_getAxis;
            break;
          case 'i':
            X = "inverse";
            id = Id_inverse;
            break;
          case 'm':
            X = "multVec";
            id = Id_multVec;
            break;
          case 's':
            X = "setAxis";
            id = Id_setAxis;
            break;
          default:
            id = 0;
            break;
        }
        break;
      case 5:
        X = "slerp";
        id = Id_slerp;
        break;
      case 11:
        X = "constructor";
        id = Id_constructor;
        break;
      default:
        id = 0;
        break;
    }
    if (X != null && X != s && !X.equals(s)) {
      id = 0;
    }
    return id;
  }
  /**
   * A cross-product length below this float epsilon is treated as zero.
   */
  private static final float FLT_EPSILON = 1.19209290E-07f;
}
