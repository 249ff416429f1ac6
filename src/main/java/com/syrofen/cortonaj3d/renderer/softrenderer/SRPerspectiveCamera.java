/*
 * Projects camera-space vertices with perspective division into integer screen u, v and a depth
 * value w. prepareProjection must run first to set the scales, the clip-window edge limits and the
 * depth mapping. project then scales x and y by -1/z and stores a mapped reciprocal depth.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.renderer.core.Geometry;
import com.syrofen.cortonaj3d.renderer.core.PerspectiveCamera;
import com.syrofen.cortonaj3d.renderer.core.View;

/**
 * Defines the view of a scene from a fixed viewpoint.
 */
final class SRPerspectiveCamera extends PerspectiveCamera implements SRCamera
{
  private double m_u0 = 0;
  private double m_du = 0;
  private double m_v0 = 0;
  private double m_dv = 0;
  private double m_w0 = 0;
  private double m_dw = 0;
  private int m_minU;
  private int m_maxU;
  private int m_minV;
  private int m_maxV;

  @Override
  public void prepareProjection(final View view, final double minZDistance, final double maxZDistance)
  {
    final double hw = 32768*view.windowWidth();
    final double hh = 32768*view.windowHeight();
    // The focus term scales the projection; u and v below are multiplied by it after division by
    // depth.
    final double f = hw*focus(view);
    m_u0 = hw + hw*view.origX();
    m_du = f*view.scaleX();
    m_v0 = hh + hw*view.origY();
    m_dv = f*view.scaleY();
    m_minU = (int)Math.ceil(hw + hw*view.left());
    m_maxU = (int)Math.floor(hw + hw*view.right());
    m_minV = (int)Math.floor(hh + hw*view.bottom());
    m_maxV = (int)Math.ceil(hh + hw*view.top());
    // Depth is stored as a linear map of 1/distance: distance zMax gives 0 and zMin gives
    // Integer.MAX_VALUE. With distances 1 and 100 the ends are 1/100.5 and 1/0.995. An empty or
    // inverted range maps all depths to 0.
    if (minZDistance < maxZDistance){
      // widen the depth range slightly
      final double zMin = 0.995*minZDistance;
      final double zMax = maxZDistance*1.005;
      final double w0 = 1/zMax;
      final double w1 = 1/zMin;
      m_dw = Integer.MAX_VALUE/(w1 - w0);
      m_w0 = -m_dw*w0;
    }
    else{
      m_w0 = m_dw = 0;
    }
  }

  @Override
  public void project(final Geometry.CoordAtom vertex)
  {
    // Points in front of the camera have negative z, so w is positive there.
    final double w = -1/vertex.cam[2];
    // Clipped edge points take the stored edge limits so they land exactly on the clip-window
    // border.
    if (vertex.isLeftBorder())
      vertex.u = m_minU;
    else if (vertex.isRightBorder())
      vertex.u = m_maxU;
    else
      vertex.u = (int)(m_u0 + m_du*vertex.cam[0]*w);
    if (vertex.isTopBorder())
      vertex.v = m_maxV;
    else if (vertex.isBottomBorder())
      vertex.v = m_minV;
    else
      vertex.v = (int)(m_v0 + m_dv*vertex.cam[1]*w);
    vertex.w = (int)(m_w0 + m_dw*w);
  }
}
