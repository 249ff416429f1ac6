/*
 * Maps a vertex's camera-space coordinates to integer screen u, v and depth w for orthographic
 * viewing. prepareProjection must run first: it fixes linear scales from the window size, the view
 * origin and the view scale. It also sets the clip-window limits given to border vertices and the
 * depth mapping that project then applies.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.renderer.core.Geometry;
import com.syrofen.cortonaj3d.renderer.core.OrthogonalCamera;
import com.syrofen.cortonaj3d.renderer.core.View;

/**
 * Defines the view of a scene from infinite distance.
 */
final class SROrthogonalCamera extends OrthogonalCamera implements SRCamera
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

  SROrthogonalCamera(final int dim)
  {
    super(dim);
  }

  @Override
  public void prepareProjection(final View view, final double minZDistance, final double maxZDistance)
  {
    // Window sizes times 32768 give fixed-point units; f uses the smaller side so both axes share
    // one scale.
    final double hw = 32768*view.windowWidth();
    final double hh = 32768*view.windowHeight();
    final double f = Math.min(hw, hh);
    m_u0 = hw + hw*view.origX();
    m_du = f*view.scaleX();
    m_v0 = hh + hw*view.origY();
    m_dv = f*view.scaleY();
    m_minU = (int)Math.ceil(hw + hw*view.left());
    m_maxU = (int)Math.floor(hw + hw*view.right());
    m_minV = (int)Math.floor(hh + hw*view.bottom());
    m_maxV = (int)Math.ceil(hh + hw*view.top());
    // w = dw*(zMax + z), so z = -zMax gives 0 and z = -zMin gives Integer.MAX_VALUE. With
    // distances 1 and 100, zMin = 0.995 and zMax = 100.5. An empty or inverted range maps all
    // depths to 0.
    if (minZDistance < maxZDistance){
      // widen the depth range slightly
      final double zMin = 0.995*minZDistance;
      final double zMax = maxZDistance*1.005;
      m_dw = Integer.MAX_VALUE/(zMax - zMin);
      m_w0 = m_dw*zMax;
    }
    else
      m_w0 = m_dw = 0;
  }

  @Override
  public void project(final Geometry.CoordAtom vertex)
  {
    // Points created by clipping are snapped to the clip-window edge instead of being computed
    // from coordinates.
    if (vertex.isLeftBorder())
      vertex.u = m_minU;
    else if (vertex.isRightBorder())
      vertex.u = m_maxU;
    else
      vertex.u = (int)(m_u0 + m_du*vertex.cam[0]);
    if (vertex.isTopBorder())
      vertex.v = m_maxV;
    else if (vertex.isBottomBorder())
      vertex.v = m_minV;
    else
      vertex.v = (int)(m_v0 + m_dv*vertex.cam[1]);
    vertex.w = (int)(m_w0 + m_dw*vertex.cam[2]);
  }
}
