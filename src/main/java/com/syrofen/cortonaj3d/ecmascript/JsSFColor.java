/*
 * Exposes a three-component color to Rhino scripts as the class SFColor, readable and writable
 * through the properties r, g and b, through indexes 0 to 2, and through the methods getHSV,
 * setHSV and toString. All of these routes end in the four abstract accessors, so each subclass
 * decides where the color lives. Standalone holds its own SFColor, while Item reads and writes one
 * element of an MFColor in place, so scripted edits to an item change the multi-value field
 * itself. init registers the prototype in a scope, and jsConstructor picks the subclass from its
 * first argument.
 */
package com.syrofen.cortonaj3d.ecmascript;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.util.Color3f;
import com.syrofen.cortonaj3d.vrml.fields.MFColor;
import com.syrofen.cortonaj3d.vrml.fields.SFColor;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * ECMAScript VRML SFColor object wrapper.
 */
abstract class JsSFColor extends IdScriptableObject implements WithValue {

  public abstract float[] getValue();

  public abstract void setValue(float[] rgb);

  public abstract float getValue(int index);

  public abstract void setValue(int index, float comp);

  @Override
  public void copyValueTo(Field field) {
    // Only a target whose type code is 2 receives the color; any other field is left unchanged
    // without an error.
    if (field.getType() == 2) {
      ((SFColor) field).setValue(getValue());
    }
  }

  /**
   * Standalone SFColor object.
   */
  private static final class Standalone extends JsSFColor {

    /**
     * When built from an existing SFColor, this wrapper shares that field, so script writes show
     * up in it directly.
     */
    private final SFColor m_peer;

    public Standalone() {
      m_peer = new SFColor(3);
    }

    public Standalone(SFColor field) {
      m_peer = field;
    }

    public Standalone(float[] rgb) {
      m_peer = new SFColor(3, rgb);
    }

    @Override
    public float[] getValue() {
      return m_peer.value();
    }

    @Override
    public void setValue(float[] rgb) {
      m_peer.setValue(rgb);
    }

    @Override
    public float getValue(int index) {
      return m_peer.getValue(index);
    }

    @Override
    public void setValue(int index, float comp) {
      m_peer.setValue(index, comp);
    }

  }

  /**
   * MFColor item.
   */
  private static final class Item extends JsSFColor {

    private final MFColor m_peer;
    private final int m_index;

    /**
     * The footprint supplies the MFColor and the element index; a peer that is not an MFColor
     * fails here with a ClassCastException.
     */
    public Item(ItemFootprint trace) {
      m_peer = (MFColor) trace.peer;
      m_index = trace.index;
    }

    @Override
    public float[] getValue() {
      // Each call fills a fresh array, so writing into the returned array does not change the
      // item; callers must go through setValue.
      float[] rgb = new float[3];
      m_peer.getAt(m_index, rgb);
      return rgb;
    }

    @Override
    public void setValue(float[] rgb) {
      m_peer.setAt(m_index, rgb);
    }

    @Override
    public float getValue(int index) {
      return m_peer.getAt(m_index, index);
    }

    @Override
    public void setValue(int index, float comp) {
      m_peer.setAt(m_index, index, comp);
    }

  }

  // Fields
  private static final Object TAG = "SFColor"; //NON-NLS

  /**
   * Ids start at 1 because the component index is derived as id - 1, so r, g and b map to
   * components 0, 1 and 2.
   */
  private static final int
          Id_r = 1,
          Id_g = 2,
          Id_b = 3,

    MAX_INSTANCE_ID = 3;

  // Methods
  private static final int
    Id_constructor    = 1,
    Id_getHSV         = 2,
    Id_setHSV         = 3,
    Id_toString       = 4,

    MAX_PROTOTYPE_ID = 4;

  static void init(Scriptable scope, boolean sealed) {
    // A throwaway Standalone serves only as the prototype carrier for the exported class.
    JsSFColor obj = new Standalone(new SFColor(3));
    obj.exportAsJSClass(MAX_PROTOTYPE_ID, scope, sealed);
  }

  @Override
  public String getClassName() {
    return "SFColor"; //NON-NLS
  }

  @Override
  public Object getDefaultValue(Class typeHint) {
    if (typeHint == null || typeHint == ScriptRuntime.StringClass) {
      return stringize();
    }

    return super.getDefaultValue(typeHint);
  }

  @Override
  public Object get(int index, Scriptable start) {
    // The index shortcut applies only when the lookup starts on this object; lookups that reach it
    // through a prototype chain use the default handling.
    if (this == start) {
      if (index >= 0 && index < 3) {
        return ScriptRuntime.wrapNumber(getValue(index));
      }
    }
    return super.get(index, start);
  }

  @Override
  public boolean has(int index, Scriptable start) {

    if (start == this) {
      if (index >= 0 && index < 3) {
        return true;
      }
    }
    return super.has(index, start);
  }

  @Override
  public void put(int index, Scriptable start, Object value) {

    if (start == this && !isSealed() && index >= 0 && index < 3) {
      // Script values go through the JavaScript number conversion, so c[1] = "0.5" stores 0.5f in
      // green, and a non-numeric value stores NaN.
      setValue(index, (float) ScriptRuntime.toNumber(value));
    } else {
      super.put(index, start, value);
    }
  }

  @Override
  protected int getMaxInstanceId() {
    return JsSFColor.MAX_INSTANCE_ID;
  }

  @Override
  protected int findInstanceIdInfo(String name) {
    // Only the single-character names r, g and b are instance properties, and they are PERMANENT,
    // so scripts cannot delete them.
    if (name.length() == 1) {
      char c = name.charAt(0);
      if (c == 'r') {
        return instanceIdInfo(ScriptableObject.PERMANENT, JsSFColor.Id_r);
      }
      if (c == 'g') {
        return instanceIdInfo(ScriptableObject.PERMANENT, JsSFColor.Id_g);
      }
      if (c == 'b') {
        return instanceIdInfo(ScriptableObject.PERMANENT, JsSFColor.Id_b);
      }
    }
    return super.findInstanceIdInfo(name);
  }

  @Override
  protected String getInstanceIdName(int id) {
    switch (id) {
      case Id_r:
        return "r"; //NON-NLS
      case Id_g:
        return "g"; //NON-NLS
      case Id_b:
        return "b"; //NON-NLS
    }
    return super.getInstanceIdName(id);
  }

  @Override
  protected Object getInstanceIdValue(int id) {
    if (id >= Id_r && id <= Id_b) {
      // For example, reading g gives id 2, which reads component 1.
      return ScriptRuntime.wrapNumber(getValue(id - 1));
    }
    return super.getInstanceIdValue(id);
  }

  @Override
  protected void setInstanceIdValue(int id, Object value) {
    if (id >= Id_r && id <= Id_b) {
      double val = ScriptRuntime.toNumber(value);
      setValue(id - 1, (float) val);
    } else {
      super.setInstanceIdValue(id, value);
    }
  }

  @Override
  protected void initPrototypeId(int id) {
    String proto;
    int arity;
    switch (id) {
      case Id_constructor:
        arity = 1;
        proto = "constructor"; //NON-NLS
        break;
      case Id_getHSV:
        arity = 0;
        proto = "getHSV"; //NON-NLS
        break;
      case Id_setHSV:
        arity = 3;
        proto = "setHSV"; //NON-NLS
        break;
      case Id_toString:
        arity = 0;
        proto = "toString"; //NON-NLS
        break;
      default:
        throw new IllegalArgumentException(String.valueOf(id));
    }
    initPrototypeMethod(TAG, id, proto, arity);
  }

  @Override
  public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, final Scriptable thisObj, final Object[] args) {
    if (!f.hasTag(TAG)) {
      return super.execIdCall(f, cx, scope, thisObj, args);
    }

    int id = f.methodId();
    if (id == Id_constructor) {
      // When invoked with a this object, that object is returned unchanged; only a call without
      // one builds a new wrapper through jsConstructor.
      if (thisObj != null) {
        return thisObj;
      }

      return jsConstructor(args);
    }

    JsSFColor realThis;
    // Either subclass is accepted, so the methods work the same on standalone colors and on
    // MFColor items.
    if (thisObj instanceof JsSFColor) {
      realThis = (JsSFColor) thisObj;
    } else {
      throw incompatibleCallError(f);
    }
    switch (id) {

      case Id_getHSV: {
        // The result is a new script Array of three numbers, so editing it does not change the
        // color until setHSV is called.
        float[] rgb = realThis.getValue();
        float[] hsv = new float[3];
        Color3f.rgb2hsv(rgb, hsv);

        // Construct array
        Scriptable arrayObj = cx.newObject(scope, "Array", ScriptRuntime.emptyArgs);
        for (int i = 0; i < 3; i++) {
          ScriptableObject.putProperty(arrayObj, i, ScriptRuntime.wrapNumber(hsv[i]));
        }
        return arrayObj;
      }

      case Id_setHSV: {
        // Missing arguments stay 0 and arguments past the third are ignored, so setHSV(0.5)
        // converts h=0.5, s=0, v=0; the array serves as both the input and the output of the
        // conversion.
        float[] value = { 0, 0, 0 };
        for (int i = 0; i < args.length && i < 3; i++) {
          value[i] = (float) ScriptRuntime.toNumber(args[i]);
        }
        Color3f.hsv2rgb(value, value);
        realThis.setValue(value);
        return Undefined.instance;
      }

      case Id_toString: {
        return realThis.stringize();
      }

    }
    // Only reachable for a tagged method id that none of the cases above handles.
    throw new IllegalArgumentException(String.valueOf(id));
  }

  public final String stringize() {
    float[] v = getValue();
    // %g uses six significant digits, so a component of 1 prints as 1.00000.
    String str = String.format("%g %g %g", v[0], v[1], v[2]); //NON-NLS
    return str;
  }

  /**
   * The first argument decides the result: an SFColor is shared, an ItemFootprint gives a live
   * MFColor item, a JsSFColor is copied, and anything else is read as numeric components.
   */
  private static Object jsConstructor(Object[] args) {
    if (args.length > 0) {
      Object arg0 = args[0];
      if (arg0 instanceof SFColor) {
        return new JsSFColor.Standalone((SFColor) arg0);
      }
      if (arg0 instanceof ItemFootprint) {
        return new Item((ItemFootprint) arg0);
      }
      if (arg0 instanceof JsSFColor) {
        // The clone keeps the new color independent of the source wrapper.
        return new Standalone(((JsSFColor) arg0).getValue().clone());
      }
    }

    SFColor obj = new SFColor(3);
    if (args.length > 0) {
      float[] v = obj.value();
      // For example, new SFColor(1, 0.5) sets red and green, and blue keeps the value the new
      // SFColor started with.
      for (int i = 0; i < args.length && i < 3; i++) {
        v[i] = (float) ScriptRuntime.toNumber(args, i);
      }
    }
    return new JsSFColor.Standalone(obj);
  }

  @Override
  protected int findPrototypeId(String s) {
    int id = 0;
    String x = null;
    int s_length = s.length();
    // The first character chooses between the two six-letter names; the equality check below then
    // rejects a name that only matches in length, such as "getXYZ".
    if (s_length == 6) {
      int c = s.charAt(0);
      if (c == 103) {
        x = "getHSV";
        id = Id_getHSV;
      } else if (c == 115) {
        x = "setHSV";
        id = Id_setHSV;
      }
    } else if (s_length == 8) {
      x = "toString";
      id = Id_toString;
    } else if (s_length == 11) {
      x = "constructor";
      id = Id_constructor;
    }
    if (x != null && x != s && !x.equals(s)) {
      id = 0;
    }
    return id;
  }
}
