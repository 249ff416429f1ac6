/*
 * Exposes an image field to Rhino scripts as the class SFImage, with the read-only properties x,
 * y, comp and array, and a toString method. Each wrapper holds one SFImage, either one passed to
 * the constructor and shared, or one built from a width, a height, a component count and optional
 * JsMFInt32 pixel data. Property reads take their values from the image each time, and the array
 * property wraps a new MFInt32 filled from the image data. copyValueTo hands the whole SFImage to
 * the target field.
 */
package com.syrofen.cortonaj3d.ecmascript;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.util.IntArray;
import com.syrofen.cortonaj3d.core.util.PixelImage;
import com.syrofen.cortonaj3d.vrml.fields.MFInt32;
import com.syrofen.cortonaj3d.vrml.fields.SFImage;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * ECMAScript VRML SFImage object wrapper.
 */
final class JsSFImage extends IdScriptableObject implements WithValue {

  private SFImage m_peer;

  @Override
  public void copyValueTo(Field field) {
    // Unlike the color and node wrappers, no type code is checked here; the target's assign
    // receives the SFImage as it is.
    field.assign(m_peer);
  }

  // Fields
  private static final Object TAG = "SFImage"; //NON-NLS

    /**
     * Ids 1 to 4 correspond to x, y, comp and array in the name and value lookups below.
     */
    private static final int
          Id_x = 1,
          Id_y = 2,
          Id_comp = 3,
          Id_array = 4,
    
    MAX_INSTANCE_ID = 4;

  // Methods
  private static final int
    Id_constructor = 1,
      Id_toString = 2,

    MAX_PROTOTYPE_ID = 2;

  static void init(Scriptable scope, boolean sealed) {
    // The prototype carrier wraps a fresh SFImage of its own.
    JsSFImage obj = new JsSFImage(new SFImage(3));
    obj.exportAsJSClass(MAX_PROTOTYPE_ID, scope, sealed);
  }

  private JsSFImage(SFImage peer) {
    m_peer = peer;
  }

  @Override
  public String getClassName() {
    return "SFImage"; //NON-NLS
  }

  @Override
  public Object getDefaultValue(Class typeHint) {
    if (typeHint == null && typeHint == ScriptRuntime.StringClass) {
      return stringize();
    }

    return super.getDefaultValue(typeHint);
  }

  @Override
  protected int getMaxInstanceId() {
    return JsSFImage.MAX_INSTANCE_ID;
  }
  
  @Override
  protected int findInstanceIdInfo(String name) {

    // All four properties are READONLY and PERMANENT, so scripts can neither assign nor delete
    // them.
    if (name.equals("x")) {
      return instanceIdInfo(ScriptableObject.READONLY | ScriptableObject.PERMANENT, Id_x);
    }
    if (name.equals("y")) {
      return instanceIdInfo(ScriptableObject.READONLY | ScriptableObject.PERMANENT, Id_y);
    }
    if (name.equals("comp")) {
      return instanceIdInfo(ScriptableObject.READONLY | ScriptableObject.PERMANENT, Id_comp);
    }
    if (name.equals("array")) {
      return instanceIdInfo(ScriptableObject.READONLY | ScriptableObject.PERMANENT, Id_array);
    }
    return super.findInstanceIdInfo(name);
  }
  
  @Override
  protected String getInstanceIdName(int id) {

    switch (id) {
      case Id_x:
        return "x"; //NON-NLS
      case Id_y:
        return "y"; //NON-NLS
      case Id_comp:
        return "comp"; //NON-NLS
      case Id_array:
        return "array"; //NON-NLS
    }
    return super.getInstanceIdName(id);
  }

  @Override
  protected Object getInstanceIdValue(int id) {
    switch (id) {
      case Id_x:
        // x and y report the image's width and height, and comp reports its component count, all
        // as script integers.
        return ScriptRuntime.wrapInt(m_peer.value().getWidth());
      case Id_y:
        return ScriptRuntime.wrapInt(m_peer.value().getHeight());
      case Id_comp:
        return ScriptRuntime.wrapInt(m_peer.value().getComp());
      case Id_array:
        // A separate MFInt32 is created on every read, so two reads of array return different
        // objects.
        final MFInt32 peer = new MFInt32(3);
        peer.value().assign(m_peer.value().data());
        return Runtime.wrapField(peer, null);
    }
    return super.getInstanceIdValue(id);
  }

  @Override
  protected void setInstanceIdValue(int id, Object value) {
    // No property is writable here, so every id goes to the default handling.
    super.setInstanceIdValue(id, value);
  }

  @Override
  protected void initPrototypeId(int id) {
    String proto;
    int arity;
    switch (id) {
      case Id_constructor: {
        arity = 1;
        proto = "constructor"; //NON-NLS
        break;
      }
      case Id_toString: {
        arity = 0;
        proto = "toString"; //NON-NLS
        break;
      }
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
      // With a this object, the call returns it unchanged; only a call without one builds a new
      // image.
      if (thisObj != null) { // constructor call
        return thisObj;
      }

      return jsConstructor(args);
    }
      
    JsSFImage realThis;
    if (thisObj instanceof JsSFImage) {
      realThis = (JsSFImage) thisObj;
    } else {
      throw incompatibleCallError(f);
    }

    switch (id) {

      case Id_toString: {
        return realThis.stringize();
      }

    }
    throw new IllegalArgumentException(String.valueOf(id));
  }

  public final String stringize() {
    StringBuffer buffer = new StringBuffer();
    m_peer.stringize(buffer, 0);
    return buffer.toString();
  }

  private static Object jsConstructor(Object[] args) {
    // An existing SFImage is wrapped and shared, not copied.
    if (args.length > 0 && args[0] instanceof SFImage) {
      return new JsSFImage((SFImage) args[0]);
    }

    SFImage peer = new SFImage(3);
    int argc = args.length;
    if (argc > 0) {
      // Width is always converted because argc is at least 1 here, while a missing height or comp
      // defaults to 0; new SFImage(4, 2.7) gives a 4x2 image with 0 components, since toInt32
      // truncates.
      int width = argc > 0 ? ScriptRuntime.toInt32(args[0]) : 0;
      int height = argc > 1 ? ScriptRuntime.toInt32(args[1]) : 0;
      int comp = argc > 2 ? ScriptRuntime.toInt32(args[2]) : 0;
      // Set up image
      PixelImage image = peer.value();
      image.resize(width, height);
      image.setComp(comp);

      // Pixel data is taken only from a JsMFInt32 fourth argument, using its element count; a
      // fourth argument of any other type is ignored.
      if (argc > 3 && args[3] instanceof JsMFInt32) {
        IntArray array = ((JsMFInt32) args[3]).peer().value();
        image.setData(array.data(), array.size());
      }
    }
    return new JsSFImage(peer);
  }

  @Override
  protected int findPrototypeId(String s) {
    int id = 0;
    String X = null;
    int s_length = s.length();
    // Only lengths 8 and 11 can match a prototype name, and the equality check then confirms the
    // exact spelling.
    if (s_length == 8) {
      X = "toString";
      id = Id_toString;
    } else if (s_length == 11) {
      X = "constructor";
      id = Id_constructor;
    }
    if (X != null && X != s && !X.equals(s)) {
      id = 0;
    }
    return id;
  }
}
