/*
 * Base class for scene-graph nodes. A static registry finds built-in type names by binary search
 * over a sorted table and caches a reflective constructor for each one. createInstance and
 * blessInstance run a throwaway instance's initFixedTypeInfo once per type, then initInstance on
 * every real node. Each node holds its Context and a bit-flag word; a field change reaches
 * whenFieldChanged, which queues the node at most once on the context's dirty list, chained
 * through m_nextDirty, until detachNextDirty or postProcessEvents clears the flag. Field lookups
 * resolve set_ and _changed aliases against category bits, and routes bond an eventOut to an
 * eventIn of the same type.
 */
package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.core.api.CoreException;
import com.syrofen.cortonaj3d.core.api.RouteException;
import com.syrofen.cortonaj3d.core.api.UnknownNodeTypeException;
import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.engine.Log;
import com.syrofen.cortonaj3d.renderer.api.RenderKit;
import com.syrofen.cortonaj3d.vrml.fields.MFNode;
import com.syrofen.cortonaj3d.vrml.fields.SFNode;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class Node implements com.syrofen.cortonaj3d.core.api.Node,
    Iterable<com.syrofen.cortonaj3d.core.api.Field> {
  /**
   * Bits kept in m_flags: nfInTraverse guards recursive walks against re-entry, and
   * nfWillCompleteChanges marks a node already queued as dirty.
   */
  public static final int nfInitialized     = 0x01;
  public static final int nfInTraverse      = 0x02;
  public static final int nfProxy           = 0x04;
  public static final int nfWillCompleteChanges = 0x20;
  public static final int nfHasMouseSensitiveChild = 0x40;

  private static final String _nodePackage = "com.syrofen.cortonaj3d.vrml.nodes.";

  // Must stay sorted: getBuiltInSlot performs a binary search over it.
  private static final String[] _builtInTypes = {"Anchor", "Appearance", "AudioClip", "Background", "Billboard",
      "Box", "Collision", "Color", "ColorInterpolator", "Cone", "Coordinate", "CoordinateInterpolator",
      "Cylinder", "CylinderSensor", "DirectionalLight", "ElevationGrid", "Extrusion", "Fog", "FontStyle", "Group",
      "HTMLText", "ImageTexture", "IndexedFaceSet", "IndexedLineSet", "Inline", "LOD", "Layer3D", "Material",
      "MovieTexture", "NavigationInfo", "Normal", "NormalInterpolator", "OrientationInterpolator", "Panel",
      "PixelTexture", "PlaneSensor", "PointLight", "PointSet", "PositionInterpolator", "ProximitySensor",
      "ScalarInterpolator", "Script", "Shape", "Sound", "Sphere", "SphereSensor", "SpotLight", "Switch", "Text",
      "TextureCoordinate", "TextureTransform", "TimeSensor", "TouchSensor", "Transform", "Transform2D",
      "TransformSensor", "Viewpoint", "ViewportSensor", "VisibilitySensor", "WorldInfo", "ZGroup"};

  /**
   * Parallel to _builtInTypes: slot i holds the constructor for _builtInTypes[i] once resolved,
   * and null until then; its monitor also serializes per-type initialization.
   */
  private static final Constructor<?> _nodeClassCache[] = new Constructor<?>[_builtInTypes.length];

  public abstract void initFixedTypeInfo();
  public abstract NodeTypeInfo getTypeInfo();

  public static String[] getBuiltInTypes() {
    return _builtInTypes;
  }

  public static boolean isBuiltInType(String typeName) {
    return getBuiltInSlot(typeName) >= 0;
  }

  static int getBuiltInSlot(String typeName) {
    int low = 0;
    int high = _builtInTypes.length - 1;
    // String literals in the table are interned, so an interned key can be matched by reference,
    // while compareTo still chooses the search direction; "Group" interned is the same object as
    // the table's "Group".
    String key = typeName.intern();

    // Do custom binary search, since intern() is performed on demand.
    while (low <= high) {
      // The unsigned shift keeps the midpoint correct even if low + high overflowed int.
      int mid = (low + high) >>> 1;

      if (_builtInTypes[mid] == key)
        return mid;
      else if (_builtInTypes[mid].compareTo(typeName) < 0)
        low = mid + 1;
      else
        high = mid - 1;
    }

    return -1;
  }

  /**
   * Builds a throwaway instance only to run its initFixedTypeInfo; any failure is logged and
   * rethrown as CoreException naming the simple class name.
   */
  private static void initFixedTypeInfo(Constructor<?> ctor, Context context) {
    try {
      ((Node) ctor.newInstance(context)).initFixedTypeInfo();
    } catch (Throwable t) {
      // Instance of the node cannot be created becase of an error.
      String name = ctor.getName();
      // For example "com.syrofen.cortonaj3d.vrml.nodes.Box" is reported as "Box".
      String message = String.format("An error occurred while creating %s", name.substring(name.lastIndexOf(".")+1));
      if (Log.isErrorEnabled())
        Log.error(message, t);
      throw new CoreException(message, t);
    }
  }

  /**
   * Returns the exception instead of throwing it, so callers write throw
   * reportInstantiationError(...) and the compiler sees that branch end.
   */
  private static CoreException reportInstantiationError(String typeName, Throwable cause) {
    String message = String.format("An error occurred while creating %s", typeName);
    if (Log.isErrorEnabled())
      Log.error(message, cause);
    return new CoreException(message, cause);
  }

  /**
   * Covers nodes built by calling their constructor directly: if the class has no type info yet,
   * its Context constructor is looked up, cached when the type is built in, and used for
   * initFixedTypeInfo before the instance is initialized.
   */
  static void blessInstance(Node node) {
    Class<?> nodeClass = node.getClass();
    String typeName = nodeClass.getName();

    typeName = typeName.substring(typeName.lastIndexOf(".")+1);

    synchronized (_nodeClassCache) {
      // Must execute expensive initialization in a first-come first-served fashion
      boolean firstInItsKind = node.getTypeInfo() == null;

      if (firstInItsKind) {
        Constructor<?> ctor;

        try {
          ctor = nodeClass.getConstructor(Context.class);
          int slot = getBuiltInSlot(typeName);

          // Classes not in the table get slot -1; they still get type info but their constructor
          // is not cached.
          if (slot >= 0)
            _nodeClassCache[slot] = ctor;
        } catch (NoSuchMethodException e) {
          throw new CoreException(String.format("Bad node type \"%s\"", typeName));
        } catch (Throwable t) {
          // Instance of the node cannot be created because of an error.
          throw reportInstantiationError(typeName, t);
        }

        // Kept inside the lock so that no caller reaches initInstance before the type info exists.
        initFixedTypeInfo(ctor, node.getContext());
      }
    }

    // Runs outside the lock for every instance, first or not.
    node.getTypeInfo().initInstance(node);
  }

  /**
   * Unknown names are rejected before any reflection. On a cache miss the class is loaded, its
   * Context constructor cached and initFixedTypeInfo run under the lock; later calls reuse the
   * cached constructor.
   */
  public static Node createInstance(String typeName, Context context) {
    int slot = getBuiltInSlot(typeName);

    if (slot < 0)
      throw new UnknownNodeTypeException(typeName, String.format("Unknown node type \"%s\"", typeName));

    Constructor<?> ctor;
    Node node;

    synchronized (_nodeClassCache) {
      ctor = _nodeClassCache[slot];

      if (ctor == null) {
        try {
          // For example typeName "Box" loads com.syrofen.cortonaj3d.vrml.nodes.Box.
          Class<?> nodeClass = Class.forName(_nodePackage + typeName);

          // Try find node constructor which accepts Context as a parameter.
          // If the constructor is not found then exception will be raised.
          ctor = nodeClass.getConstructor(Context.class);

          _nodeClassCache[slot] = ctor;
        } catch (ClassNotFoundException e) {
          throw new UnknownNodeTypeException(typeName, String.format("Unknown node type \"%s\"", typeName));
        } catch (NoSuchMethodException e) {
          throw new CoreException(String.format("Bad node type \"%s\"", typeName));
        } catch (Throwable t) {
          // Instance of the node cannot be created becase of other error.
          throw reportInstantiationError(typeName, t);
        }

        // Reached only on the cache-miss path, so type setup is not repeated for a cached slot.
        initFixedTypeInfo(ctor, context);
      }
    }

    try {
      // Construction happens after the lock is released, so it does not hold up other callers.
      node = (Node) ctor.newInstance(context);
    } catch (Throwable t) {
      // Instance of the node cannot be created becase of other error.
      throw reportInstantiationError(typeName, t);
    }

    node.getTypeInfo().initInstance(node);

    return node;
  }

  private final Context m_context;
  private String m_name;
  private int m_flags = 0;
  /**
   * Next node in the context's dirty list; set by setNextDirty and cleared by detachNextDirty.
   */
  private Node m_nextDirty;

  protected Node(final Context context) {
    m_context = context;
  }

  public final Context getContext() {
    return m_context;
  }

  protected final double getCurrentTimestamp() {
    return m_context.getTimestamp();
  }

  protected final int getCurrentFrameNumber() {
    return m_context.getFrameNumber();
  }

  protected final RenderKit getRenderWorkshop() {
    return m_context.getRenderWorkshop();
  }

  public final String getName() {
    return m_name;
  }

  public final String getTypeName() {
    return getTypeInfo().getTypeName();
  }

  public final void setName(String value) {
    m_name = value;
  }

  public final void setHasMouseSensitiveChild() {
    m_flags |= nfHasMouseSensitiveChild;
  }

  public final void clearHasMouseSensitiveChild() {
    m_flags &= ~nfHasMouseSensitiveChild;
  }

  public final boolean hasMouseSensitiveChild() {
    return (m_flags & nfHasMouseSensitiveChild) != 0;
  }

  public final void postEvent(Field target, Field value) {
    m_context.postEvent(target, value);
  }

  /**
   * The flag makes queuing idempotent: many field changes before processing still queue the node
   * only once.
   */
  protected final void enqueueCompleteChanges() {
    if ((m_flags & nfWillCompleteChanges) == 0) {
      m_flags |= nfWillCompleteChanges;
      m_context.enqueueDirtyNode(this);
    }
  }

  final void setNextDirty(Node node) {
    m_nextDirty = node;
  }

  /**
   * Clears the queued flag and the link together and returns the next node so the caller can walk
   * the chain; afterwards the node can be queued again.
   */
  final Node detachNextDirty() {
    m_flags &= ~nfWillCompleteChanges;
    Node node = m_nextDirty;
    m_nextDirty = null; // Don't retain unnecessary references
    return node;
  }

  /**
   * The flag is cleared before completeChanges, so a field change made during completeChanges
   * queues the node again.
   */
  public void postProcessEvents() {
    m_flags &= ~nfWillCompleteChanges;
    completeChanges();
  }

  /**
   * completeChanges runs before nfInitialized is set, so wasInitialized is still false during that
   * first pass.
   */
  public void initialize() {
    completeChanges();
    m_flags |= nfInitialized;
  }

  public final boolean wasInitialized() {
    return (m_flags & nfInitialized) != 0;
  }

  public final void setProxy() {
    m_flags |= nfProxy;
  }

  public final boolean isProxy() {
    return (m_flags & nfProxy) != 0;
  }

  protected void completeChanges() {
  }

  /**
   * Each dirty field is cleared before whenFieldChanged, so a change made by the handler leaves it
   * dirty for the next commit rather than being lost.
   */
  protected final void commitDirtyFields() {
    int count = getFieldCount();

    for (int i = 0; i < count; i++) {
      Field field = field(i);

      if (field.isDirty()) {
        field.clearDirty();
        whenFieldChanged(field);
        if (m_context.isEventsEnabled())
          field.touch();
      }
    }
  }

  /**
   * The state may prune this node; only unskipped nodes reach whenTraversingGeometry.
   */
  public final void traverseGeometry(GeometryTraversalState state) {
    if (!state.isSkippedNode(this)) {
      whenTraversingGeometry(state);
    }
  }

  protected void whenTraversingGeometry(GeometryTraversalState state) {
  }

  protected void whenSceneGraphChanged(GraphValidatorState state) {
  }

  public void whenRendererChanged() {
  }

  /**
   * Forwards whenRendererChanged to every child held in plain or exposed SFNode and MFNode fields,
   * skipping null entries; if the node is already being traversed, enterTraverse0 returns false
   * and a cycle ends here instead of recursing forever.
   */
  public final void defaultRendererChangedHandler() {
    if (!enterTraverse0())
      return;

    try {
      m_flags |= nfInTraverse;

      NodeTypeInfo ti = getTypeInfo();
      int fieldCount = ti.getFieldCount();

      for (int j = 0; j < fieldCount; j++) {
        FieldEntry fe = ti.getField(j);

        // Categories 0 and 3: plain fields and exposed fields
        if ((fe.category == 0) || (fe.category == 3)) {
          // Type 15 is MFNode, type 6 is SFNode
          if (fe.type == 15) {
            ArrayT<Node> nodes = ((MFNode) field(j)).value();

            for (int k = 0; k < nodes.size(); k++) {
              Node n = nodes.getAt(k);

              if (n != null)
                n.whenRendererChanged();
            }
          } else if (fe.type == 6) {
            Node n = ((SFNode) field(j)).value();

            if (n != null)
              n.whenRendererChanged();
          }
        }
      }
    } finally {
      // The flag is cleared even when a child throws, so later traversals are not blocked.
      exitTraverse();
    }
  }

  /**
   * Unlike enterTraverse, this only tests and never sets the flag.
   */
  protected final void checkNotInTraverse() {
    if ((m_flags & nfInTraverse) != 0)
      throw new NodeLoopException(this);
  }

  /**
   * Re-entry is treated as a loop error and raises NodeLoopException; enterTraverse0 is the silent
   * form.
   */
  protected final void enterTraverse() {
    if ((m_flags & nfInTraverse) != 0)
      throw new NodeLoopException(this);
    m_flags |= nfInTraverse;
  }

  protected final boolean enterTraverse0() {
    if ((m_flags & nfInTraverse) != 0)
      return false;
    m_flags |= nfInTraverse;
    return true;
  }

  protected final void exitTraverse() {
    m_flags &= ~nfInTraverse;
  }

  /**
   * Names are resolved through eventOut and eventIn, so aliases such as set_ and _changed work; a
   * missing end or a type mismatch throws RouteException before any bond is made.
   */
  public static void addRoute(Node fromNode, String fromEvent, Node toNode, String toEvent) {
    Field sourceField = fromNode.eventOut(fromEvent);
    Field targetField = toNode.eventIn(toEvent);

    if (sourceField == null) {
      throw new RouteException(String.format("Source eventOut not found \"%s\"", fromEvent));
    } else if (targetField == null) {
      throw new RouteException(String.format("Destination eventIn not found \"%s\"", toEvent));
    } else if (sourceField.getType() != targetField.getType()) {
      throw new RouteException("Field type mismatch");
    }

    sourceField.addBond(targetField);
  }

  public static void removeRoute(Node fromNode, String fromEvent, Node toNode, String toEvent) {
    Field sourceField = fromNode.eventOut(fromEvent);
    Field targetField = toNode.eventIn(toEvent);

    if (sourceField == null)
      throw new RouteException(String.format("Source eventOut not found \"%s\"", fromEvent));
    else if (targetField == null)
      throw new RouteException(String.format("Destination eventIn not found \"%s\"", toEvent));

    sourceField.removeBond(targetField);
  }

  /**
   * Same checks as addRoute, but a missing or mismatched field just makes it do nothing.
   */
  public static void silent_addRoute(Node fromNode, String fromEvent, Node toNode, String toEvent) {
    Field sourceField = fromNode.eventOut(fromEvent);
    Field targetField = toNode.eventIn(toEvent);

    if ((sourceField != null) && (targetField != null) && (sourceField.getType() == targetField.getType()))
      sourceField.addBond(targetField);
  }

  public static void silent_removeRoute(Node fromNode, String fromEvent, Node toNode, String toEvent) {
    Field sourceField = fromNode.eventOut(fromEvent);
    Field targetField = toNode.eventIn(toEvent);

    if ((sourceField != null) && (targetField != null))
      sourceField.removeBond(targetField);
  }

  public final int getFieldCount() {
    return getTypeInfo().getFieldCount();
  }

  public final String getFieldName(int index) {
    return getTypeInfo().getField(index).name;
  }

  public final String[] getFieldNames() {
    return getTypeInfo().getFieldNames();
  }

  /**
   * Builds a new array on every call.
   */
  public Field[] fields() {
    NodeTypeInfo ti = getTypeInfo();
    Field[] fields = new Field[ti.getFieldCount()];

    for (int i = 0; i < fields.length; i++) {
      fields[i] = ti.getField(this, i);
    }

    return fields;
  }

  public final Field field(int index) {
    return getTypeInfo().getField(this, index);
  }

  public abstract Field field(String name);

  /**
   * Exact names win. Otherwise "set_x" or "x_changed" falls back to x, but only when x is exposed;
   * if the set_ base exists but is not exposed, null is returned at once without trying the
   * _changed form.
   */
  public final Field findField(String name) {
    Field field = field(name);

    if (field != null)
      return field;

    // Only exposed fields (category 3) answer to set_ and _changed names
    if (name.startsWith("set_")) {
      field = field(name.substring(4));
      if (field != null)
        return (field.getCategory() == 3) ? field : null;
    }

    if (name.endsWith("_changed")) {
      field = field(name.substring(0, name.length() - 8));
      if (field != null)
        return (field.getCategory() == 3) ? field : null;
    }

    return null;
  }

  // Category bit 1 marks an eventIn, bit 2 an eventOut.
  public final Field eventIn(String name) {
    // If the exact name is missing or lacks the eventIn bit, the set_ prefix is toggled: "set_x"
    // tries "x" and "x" tries "set_x", and the result must still carry bit 1. Exposed fields
    // (category 3) have both bits, so they match directly.
    Field f = field(name);

    if ((f == null) || (f.getCategory() & 1) == 0) {
      if (name.startsWith("set_"))
        name = name.substring(4);
      else
        name = "set_".concat(name);

      f = field(name);

      if (f != null && (f.getCategory() & 1) == 0)
        f = null;
    }

    return f;
  }

  /**
   * Mirror of eventIn for the _changed suffix and bit 2: "x_changed" tries "x" and "x" tries
   * "x_changed".
   */
  public final Field eventOut(String name) {
    Field f = field(name);

    if ((f == null) || (f.getCategory() & 2) == 0) {
      if (name.endsWith("_changed"))
        name = name.substring(0, name.length() - 8);
      else
        name = name.concat("_changed");

      f = field(name);

      if (f != null && (f.getCategory() & 2) == 0)
        return null;
    }

    return f;
  }

  /**
   * The exact name is returned whatever its category; only the set_ and _changed fallbacks are
   * checked, for bit 1 and bit 2 respectively.
   */
  public final Field tryField(String name) {
    Field f = field(name);

    if ((f == null) && name.startsWith("set_")) {
      f = field(name.substring(4));

      if (f != null && (f.getCategory() & 1) == 0)
        f = null;
    }

    if ((f == null) && name.endsWith("_changed")) {
      f = field(name.substring(0, name.length() - 8));

      if (f != null && (f.getCategory() & 2) == 0)
        f = null;
    }

    return f;
  }

  /**
   * The default accepts any value.
   */
  protected boolean willChangeField(Field field, Object value) {
    return true;
  }

  /**
   * The default queues the node so completeChanges runs later.
   */
  protected void whenFieldChanged(Field field) {
    enqueueCompleteChanges();
  }

  /**
   * Follows the first node of each ProtoInstance until a plain node is reached, or returns null if
   * a proto has no first node.
   */
  public final Node unwrapProtos() {
    Node p = this;

    while (p instanceof ProtoInstance) {
      p = ((ProtoInstance) p).getFirstNode();
      if (p == null)
        return null;
    }

    return p;
  }

  private static void indent(StringBuffer buffer, int level) {
    while (level > 0) {
      buffer.append('\t');
      --level;
    }
  }

  /**
   * Writes an optional DEF name and the type, then, when recursive, each plain or exposed field on
   * its own line indented by level + 1 tabs, with the closing brace at level; a Box at level 0
   * gives "Box {\n\tsize <value>\n}".
   */
  public final void stringize(StringBuffer buffer, int level, boolean recursive) {
    if (m_name != null && m_name.length() > 0) {
      buffer.append("DEF ").append(m_name).append(' ');
    }

    buffer.append(getTypeName()).append(" {");

    if (recursive) {
      buffer.append('\n');

      NodeTypeInfo ti = getTypeInfo();

      for (int i = 0; i < ti.getFieldCount(); i++) {
        FieldEntry fi = ti.getField(i);

        // Categories 0 and 3: plain fields and exposed fields
        if (fi.category == 0 || fi.category == 3) {
          indent(buffer, level + 1);
          buffer.append(fi.name).append(' ');
          fi.get(this).stringize(buffer, level + 1);
          buffer.append('\n');
        }
      }

      indent(buffer, level);
    }

    buffer.append("}");
  }

  /**
   * hasNext reads the field count on each call; next throws NoSuchElementException once the index
   * reaches the end.
   */
  private class FieldIterator implements Iterator<com.syrofen.cortonaj3d.core.api.Field> {

    int m_index = 0;

    public boolean hasNext() {
      return m_index < Node.this.getFieldCount();
    }

    public com.syrofen.cortonaj3d.core.api.Field next() {
      NodeTypeInfo ti = Node.this.getTypeInfo();

      if (m_index == ti.getFieldCount())
        throw new NoSuchElementException();

      return ti.getField(Node.this, m_index++);
    }

    public void remove() {
      throw new UnsupportedOperationException("Field removal is not supported.");
    }

  }


  /**
   * Returns an iterator over a set of elements of type com.syrofen.cortonaj3d.core.api.Field.
   *
   * @return an Iterator.
   */
  public final Iterator<com.syrofen.cortonaj3d.core.api.Field> iterator() {
    return new FieldIterator();
  }


  @SuppressWarnings("unchecked")
  public final <T extends com.syrofen.cortonaj3d.core.api.Field> T getField(int index) {
    // The cast is unchecked, so choosing the wrong T fails with ClassCastException only where the
    // caller uses the result.
    return (T) getTypeInfo().getField(this, index);
  }

  @SuppressWarnings("unchecked")
  public final <T extends com.syrofen.cortonaj3d.core.api.Field> T getField(String name) {
    return (T) field(name);
  }

  @SuppressWarnings("unchecked")
  public final <T extends com.syrofen.cortonaj3d.core.api.Field> T getEventIn(String name) {
    return (T) eventIn(name);
  }

  @SuppressWarnings("unchecked")
  public final <T extends com.syrofen.cortonaj3d.core.api.Field> T getEventOut(String name) {
    return (T) eventOut(name);
  }

  /**
   * Like fields(), but the array is typed to the api Field interface.
   */
  public final com.syrofen.cortonaj3d.core.api.Field[] getFields() {
    NodeTypeInfo ti = getTypeInfo();
    com.syrofen.cortonaj3d.core.api.Field[] fields = new com.syrofen.cortonaj3d.core.api.Field[ti.getFieldCount()];

    for (int i = 0; i < ti.getFieldCount(); i++) {
      fields[i] = ti.getField(this, i);
    }
    return fields;
  }

  /**
   * Runs completeChanges directly and leaves the queued flag unchanged.
   */
  public void validate() {
    completeChanges();
  }

  protected final void setNeedRedraw() {
    m_context.setNeedRedraw();
  }
}
