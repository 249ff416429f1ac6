/*
 * Groups children that take part in collision detection, with an optional proxy node standing in
 * for them. During graph validation the node registers itself with the validator state. During a
 * geometry traversal that is detecting collisions, it brackets its subtree, or its proxy, between
 * pushCollision and popCollision so that hits can be tied to this node. fireCollideTime stamps
 * collideTime with the context timestamp, and field resolves names by length before confirming the
 * exact string.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.GeometryTraversalState;
import com.syrofen.cortonaj3d.core.GraphValidatorState;
import com.syrofen.cortonaj3d.core.GroupingNode;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFNode;
import com.syrofen.cortonaj3d.vrml.fields.SFTime;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;

public final class Collision extends GroupingNode {

  public final SFBool collide = new SFBool(3, true);
  public final SFVec3f bboxCenter = new SFVec3f(0);
  public final SFVec3f bboxSize = new SFVec3f(0, -1, -1, -1);
  public final SFNode proxy = new SFNode(0);
  public final SFTime collideTime = new SFTime(2);

  private static NodeTypeInfo _ti;

  @Override
  public void initFixedTypeInfo() {
    _ti = new NodeTypeInfo(this);
  }

  @Override
  public NodeTypeInfo getTypeInfo() {
    return _ti;
  }

  public Collision(Context context) {
    super(context);
  }

  @Override
  protected void whenSceneGraphChanged(GraphValidatorState state) {
    state.collectCollision(this);
    super.whenSceneGraphChanged(state);
  }

  @Override
  protected void whenTraversingGeometry(GeometryTraversalState state) {
    // Outside collision detection the node acts as a plain group and always traverses its
    // children.
    if (state.isDetectingCollisions()) {
      // With collide false, nothing below this node is traversed while detecting collisions, so it
      // adds no collision geometry.
      if (collide.value()) { // detection enabled
        state.pushCollision(this);
        // A proxy replaces the children only for collision traversal; in other traversals the
        // children are still visited normally.
        if (proxy.value() == null) // no proxy specified
          super.whenTraversingGeometry(state);
        else
          proxy.value().traverseGeometry(state); // for proxy specified
        state.popCollision();
      }
    }
    else
      super.whenTraversingGeometry(state);
  }

  @Override
  public void whenRendererChanged() {
    super.whenRendererChanged();
    // The proxy is not among the children, so the base class does not reach it and it must be
    // notified here.
    if (proxy.value() == null)
      return;

    // exitTraverse sits in finally so it is paired with a successful enterTraverse0 even if the
    // proxy call throws.
    if (enterTraverse0()) try {
      proxy.whenRendererChanged();
    }
    finally {
      exitTraverse();
    }
  }

  /**
   * Fires collideTime event notification.
   */
  public void fireCollideTime() {
    collideTime.setValue(getContext().getTimestamp());
  }

  @Override
  public Field field(String name) {
    // Note: fieldName == field.getId()
    String fieldName = null;
    Field field = null;
    int c;
    // The length picks one candidate name; lengths 8 and 11 each match two names, which the first
    // letter tells apart.
    switch(name.length()) {
      case 7:
        fieldName = "collide";
        field = collide;
        break;
      case 8:
        if ((c = name.charAt(0)) == 'b') {
          fieldName = "bboxSize";
          field = bboxSize;
        }
        else if (c == 'c') {
          fieldName = "children";
          field = children;
        }
        break;
      case 10:
        fieldName = "bboxCenter";
        field = bboxCenter;
        break;
      case 5:
        fieldName = "proxy";
        field = proxy;
        break;
      case 11:
        if ((c = name.charAt(0)) == 'a') {
          fieldName = "addChildren";
          field = addChildren;
        }
        else if (c == 'c') {
          fieldName = "collideTime";
          field = collideTime;
        }
        break;
      case 14:
        fieldName = "removeChildren";
        field = removeChildren;
        break;
    }

    // The identity test skips equals when the caller passes the same string instance; any other
    // name of a matching length, such as "collidX", still yields null.
    if (fieldName != null && fieldName != name && !fieldName.equals(name))
      field = null; // not found
    return field;
  }

}
