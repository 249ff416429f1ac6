/*
 * Holds a list of RGB colours and copies it into a renderer colour set whenever changes complete.
 * It records the frame number at that point so users can tell when the colours last changed.
 * whenRendererChanged drops the set, and getRobThing rebuilds it on demand for the new renderer.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.renderer.api.RobColorSet;
import com.syrofen.cortonaj3d.vrml.fields.MFColor;

public final class Color extends Node {

  public final MFColor color = new MFColor(3);

  private RobColorSet m_rob;
  private int m_lastModified;

  private static NodeTypeInfo _ti;

  @Override
  public void initFixedTypeInfo() {
    _ti = new NodeTypeInfo(this);
  }

  @Override
  public NodeTypeInfo getTypeInfo() {
    return _ti;
  }

  public Color(Context context) {
    super(context);
    m_rob = context.getRenderWorkshop().newColorSet();
  }

  @Override
  protected void completeChanges() {
    if (m_rob == null)
      m_rob = getRenderWorkshop().newColorSet();
    FloatArray c = color.value();
    // The count is in colours, three floats each.
    m_rob.setColors(c.data(), c.size() / 3);
    m_lastModified = getCurrentFrameNumber();
    setNeedRedraw();
  }

  @Override
  public void whenRendererChanged() {
    m_rob = null;
  }

  public final int getLastModified() {
    return m_lastModified;
  }

  public final RobColorSet getRobThing() {
    if (m_rob == null)
      completeChanges();
    return m_rob;
  }

  @Override
  public Field field(String name) {
    return "color".equals(name) ? color : null;
  }

}
