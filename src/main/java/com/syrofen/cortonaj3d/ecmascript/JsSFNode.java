/*
 * Wraps a scene node for Rhino scripts as the class SFNode, exposing each field of the node as a
 * property named from the node's type info. Instance ids are the field index plus 1, and their
 * count comes from the node's field count, so the set of properties differs from node to node.
 * Reads return the script value of the topmost field, and writes go through Runtime.setFieldValue.
 * jsConstructor accepts a Node, an existing JsSFNode or VRML text, which it parses through the
 * current ScriptContext.
 */
package com.syrofen.cortonaj3d.ecmascript;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.vrml.fields.SFNode;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * ECMAScript VRML SFNode object wrapper.
 */
final class JsSFNode extends IdScriptableObject implements WithValue {

  private final Node m_node;

  @Override
  public void copyValueTo(Field field) {
    // Only a target whose type code is 6 receives the node; any other field is left unchanged.
    if (field.getType() == 6) {
      ((SFNode) field).setValue(m_node);
    }
  }

  private static final Object TAG = "SFNode"; //NON-NLS

  // Methods
  private static final int
    Id_constructor = 1,
      Id_toString  = 2,

    MAX_PROTOTYPE_ID = 2;

  JsSFNode(Node node) {
    m_node = node;
  }

  final Node getValue() {
    return m_node;
  }

  static void init(Scriptable scope, boolean sealed) {
    // The prototype carrier wraps no node, so it has no field properties and prints as NULL.
    JsSFNode obj = new JsSFNode(null);
    obj.exportAsJSClass(MAX_PROTOTYPE_ID, scope, sealed);
  }

  @Override
  public String getClassName() {
    return "SFNode"; //NON-NLS
  }

  @Override
  public Object getDefaultValue(Class typeHint) {
    if (typeHint == null || typeHint == ScriptRuntime.StringClass) {
      return stringize();
    }

    return super.getDefaultValue(typeHint);
  }

  @Override
  protected int getMaxInstanceId() {
    // A wrapper without a node has no instance ids.
    return m_node != null ? m_node.getFieldCount() : 0;
  }

  @Override
  protected int findInstanceIdInfo(String name) {
    if (m_node != null) {
      NodeTypeInfo ti = m_node.getTypeInfo();
      int index = ti.extendedIndexOf(name);
      if (index >= 0) {
        // The id is the index plus 1, so a field found at index 0 gets id 1.
        return instanceIdInfo(ScriptableObject.PERMANENT, index + 1);
      }
    }
    return super.findInstanceIdInfo(name);
  }

  @Override
  protected String getInstanceIdName(int id) {
    if (m_node != null) {
      NodeTypeInfo ti = m_node.getTypeInfo();
      // Ids are checked against the field count before being turned back into a zero-based index.
      if (id > 0 && id <= ti.getFieldCount()) {
        return ti.getField(id - 1).name;
      }
    }
    return super.getInstanceIdName(id);
  }

  @Override
  protected Object getInstanceIdValue(int id) {
    if (m_node != null) {
      NodeTypeInfo ti = m_node.getTypeInfo();
      if (id > 0 && id <= ti.getFieldCount()) {
        Field field = ti.getField(m_node, id - 1).topmost();
        return field.getEcmaThing();
      }
    }
    return super.getInstanceIdValue(id);
  }

  @Override
  protected void setInstanceIdValue(int id, Object value) {
    if (m_node != null) {
      NodeTypeInfo ti = m_node.getTypeInfo();
      // When a node is present, an id outside 1 to fieldCount is ignored instead of being passed
      // to the default handling.
      if (id > 0 && id <= ti.getFieldCount()) {
        Field field = ti.getField(m_node, id - 1).topmost();
        Runtime.setFieldValue(field, value);
      }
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
      // With a this object, the call returns it unchanged; only a call without one goes on to
      // jsConstructor.
      if (thisObj != null) {
        return thisObj;
      }
      return jsConstructor(args);
    }

    JsSFNode realThis;
    if (thisObj instanceof JsSFNode) {
      realThis = (JsSFNode) thisObj;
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

  public String stringize() {
    if (m_node == null) {
      return "NULL"; //NON-NLS
    }
    StringBuffer buffer = new StringBuffer();
    m_node.stringize(buffer, 0, false);
    return buffer.toString();
  }

  private static Object jsConstructor(Object[] args) {
    // At least one argument is needed, so new SFNode() reports an invalid argument count.
    if (args.length == 0) {
      throw ScriptContext.reportInvalidArgumentCount();
    }

    Node peer = null;
    // Construct by Node instance
    {
      Object arg0 = args[0];
      if (arg0 instanceof Node) {
        peer = (Node) arg0;
      } else if (arg0 instanceof JsSFNode) {
        // An existing wrapper is returned as it is rather than wrapped again.
        return arg0;
      } else {
        // Construct from syntax
        ScriptContext cx = ScriptContext.getCurrentContext();
        String syntax = ScriptRuntime.toString(arg0);
        ArrayT<Node> nodes = new ArrayT<Node>();
        try {
          // Only the first parsed node is kept. Any exception from parsing becomes a script
          // runtime error, and text that parses to no nodes leaves peer null, which is reported as
          // an invalid argument below.
          cx.cortona.createVrmlFromString(syntax, false, nodes);
          if (!nodes.isEmpty()) {
            peer = nodes.getAt(0);
          }
        } catch (Exception e) {
          throw ScriptContext.reportRuntimeError("Invalid VRML syntax in the SFNode constructor"); //NON-NLS
        }
      }
    }

    if (peer == null) {
      throw ScriptContext.reportInvalidArgument();
    }

    return new JsSFNode(peer);
  }

  @Override
  protected int findPrototypeId(String s) {
    int id = 0;
    String x = null;
    int s_length = s.length();
    // Only lengths 8 and 11 can match a prototype name, and the equality check below confirms the
    // exact spelling.
    if (s_length == 8) {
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
