/*
 * Holds a list of 2D texture points and copies them into a render texture-coordinate set whenever
 * they change. It records the frame number of each upload, so users can tell whether the data
 * changed since they last read it. After a renderer change the render set is dropped, and
 * getRobThing rebuilds it on first use.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.renderer.api.RobTexCoordSet;
import com.syrofen.cortonaj3d.vrml.fields.MFVec2f;

/**
 * 

<pre>
TextureCoordinate : X3DTextureCoordinateNode {
  MFVec2f [in,out] point  []    (-Inf,Inf)
}
</pre>
 */
public final class TextureCoordinate
    extends Node
{
  /**
   *  See <code>TextureCoordinate --> point</code> in the X3D specification. 
   */
  public final MFVec2f point = new MFVec2f(3);

  private RobTexCoordSet m_rob;
  /**
   * Stays 0 until the first completeChanges.
   */
  private int m_lastModified = 0;

  // Fixed Type Information
  public void initFixedTypeInfo() { _ti = new NodeTypeInfo(this); }
  public NodeTypeInfo getTypeInfo() { return _ti; }
  private static NodeTypeInfo _ti;

  public TextureCoordinate(Context context)
  {
    super(context);
    m_rob = context.getRenderWorkshop().newTexCoordSet();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void whenRendererChanged()
  {
    m_rob = null;  
  }

  @Override
  protected void completeChanges()
  {
    if ( m_rob == null ) {
      m_rob = getRenderWorkshop().newTexCoordSet();
    }
    FloatArray c = point.value();
    // Two floats per point, so 6 floats upload as 3 points.
    m_rob.setTexCoords(c.data(), c.size()/2);
    m_lastModified = getCurrentFrameNumber();
    setNeedRedraw();
  }

  final public int getLastModified()
  {
    return m_lastModified;
  }

  final public RobTexCoordSet getRobThing()
  {
    // Rebuilding here also refreshes m_lastModified, so a renderer change looks like new data to
    // callers.
    if ( m_rob == null ) {
      completeChanges();
    }
    return m_rob;
  }

  /**
   * {@inheritDoc}
   */
  public Field field(String name)
  {
    // Only an exact match of "point" is accepted; any other name yields null.
    return "point".equals(name)? point: null;
  }

}
