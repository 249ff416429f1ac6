/*
 * Shows at most one child of choice, picked by whichChoice, and mirrors that index into a render
 * transform object. Geometry traversal visits only the picked child, while graph validation passes
 * every branch to the render object. An edit to choice invalidates the whole scene graph, but an
 * edit to whichChoice only updates the render object and asks for a redraw. After a renderer
 * change m_rob is dropped and made again on demand by updateRobThing.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.GeometryTraversalState;
import com.syrofen.cortonaj3d.core.GraphValidatorState;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.behaviours.Branchable;
import com.syrofen.cortonaj3d.renderer.api.RobTransform;
import com.syrofen.cortonaj3d.vrml.fields.MFNode;
import com.syrofen.cortonaj3d.vrml.fields.SFInt32;

/**
 * 

<pre>
Switch : X3DGroupingNode {
  MFNode     [in,out] children     []
  MFNode     [in,out] choice       []               [X3DChildNode]
  SFInt32    [in,out] whichChoice  -1               [-1,Inf)
}
</pre>
 */
public final class Switch
    extends Node
    implements Branchable
{
  /**
   * {@code
   * exposedField MFNode choice []           [X3DChildNode]
   * }
   */
  public final MFNode choice = new MFNode(3);
  /**
   * {@code
   * exposedField SFInt32 whichChoice -1     [-1,Inf) 
   * }
   */
  public final SFInt32 whichChoice = new SFInt32(3,  -1);

  /**
   * Render-side transform holding the choice index; null after a renderer change until
   * updateRobThing recreates it.
   */
  private RobTransform m_rob;

  // Fixed Type Information
  public void initFixedTypeInfo() { _ti = new NodeTypeInfo(this); }
  public NodeTypeInfo getTypeInfo() { return _ti; }
  private static NodeTypeInfo _ti;

  public Switch(Context context)
  {
    super(context);
    m_rob = context.getRenderWorkshop().newTransform();
  }

  @Override
  protected void whenTraversingGeometry(GeometryTraversalState state)
  {
    int i = whichChoice.value();
    // The default -1, or any index at or past choice.size(), draws nothing.
    if ( i >= 0 && i < choice.size() ) {
      Node node = choice.getAt(i);
      if ( node != null ) {
        // Pushing this node around the child's traversal keeps the state's path of ancestors
        // correct for the child.
        state.pushNode(this);
        node.traverseGeometry(state);
        state.popNode();
      }
    }
  }

  @Override
  protected void whenFieldChanged(Field field)
  {
    if ( field == choice ) {
      // Adding or removing choices changes the graph's shape, so a full revalidation is needed
      // rather than a redraw.
      getContext().getScene().invalidateGraph();
    } else
    if ( field == whichChoice ) {
      updateRobThing();
      setNeedRedraw();
    }
  }

  @Override
  protected void whenSceneGraphChanged(GraphValidatorState state)
  {
    enterTraverse();
    try {
      // The render object is brought up to date before branches are attached to it.
      updateRobThing();
      state.pushBrancheable(this, 0);
      state.processBranches(m_rob, choice);
      state.popBrancheable();
    } finally {
      // Runs in finally so the traversal mark is cleared even when branch processing throws.
      exitTraverse();
    }
  }
  /**
   * {@inheritDoc}
   */
  @Override
  public void whenRendererChanged()
  {
    // When this returns false the node and its choices are skipped entirely.
    if ( !enterTraverse0() ) {
      return;
    }
    try {
      // Choices are told of the change only while a render object still existed, so repeated calls
      // do nothing after the first.
      if ( m_rob != null ) {
        m_rob = null;
        choice.whenRendererChanged();
      }
    } finally {
      exitTraverse();
    }
  }

  /**
   * {@inheritDoc}
   */
  public Node getActiveBranch(int occurrence)
  {
    int i = whichChoice.value();
    if ( i >= 0 && i < choice.size() ) {
      // occurrence is not used; the same child is returned for every occurrence.
      return choice.getAt(i);
    }
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getActiveBranchIndex(int occurrence)
  {
    // Unlike getActiveBranch this returns the raw index, which may be -1 or past the end of
    // choice.
    return whichChoice.value();
  }

  private void updateRobThing()
  {
    if ( m_rob == null ) {
      m_rob = getRenderWorkshop().newTransform();
    }
    m_rob.setWhichChoice(whichChoice.value());
  }

  /**
   * {@inheritDoc}
   */
  public Field field(String name)
  {
    Field f = null;
    String X = null;
    // Only lengths 6 and 11 can match; the string check below rejects any other name of those
    // lengths.
    int name_length = name.length();
    if ( name_length == 6 ) {
      X = "choice"; f = choice;
    } else if ( name_length == 11 ) {
      X = "whichChoice"; f = whichChoice;
    }
    if ( X != null ) {
      if ( X != name ) {
        if ( !X.equals(name) ) {
          f = null;
        }
      }
    }
    return f;
  }

}
