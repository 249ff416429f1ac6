/*
 * Draws every coordinate of a coordinate set as one raster point. The setters mark changes, and
 * render then validates and resizes the atom list to the coordinate count. render picks one color
 * source, transforms each atom, skips any atom with a clip flag, then projects it and draws the
 * point with its border byte and color.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.renderer.api.RobColorSet;
import com.syrofen.cortonaj3d.renderer.api.RobCoordSet;
import com.syrofen.cortonaj3d.renderer.core.Appearance;
import com.syrofen.cortonaj3d.renderer.core.Geometry;
import com.syrofen.cortonaj3d.renderer.core.LightInfo;
import com.syrofen.cortonaj3d.renderer.core.View;
import com.syrofen.cortonaj3d.renderer.util.Util;
import com.syrofen.cortonaj3d.renderer.util.Vec3d;

final class SRPointSet3D extends SRPointSet
{
  private static final int COORDS = 1;  // coordIndex, coord
  private static final int COLORS = 2;  // colorIndex, color
  /**
   * Both bits start set so the first render builds the atom list.
   */
  private int m_changed = COORDS | COLORS;
  private ArrayT<Geometry.CoordAtom> m_coords = new ArrayT<>();
  private final int[] m_uvw = new int[3];  // point position
  private final byte[] m_rgb = new byte[3];

  @Override
  public int dim()
  {
    return 3;
  }

  @Override
  public void setCoordSet(final RobCoordSet coordSet)
  {
    super.setCoordSet(coordSet);
    m_changed |= COORDS;
  }

  @Override
  public void setColorSet(final RobColorSet colorSet)
  {
    super.setColorSet(colorSet);
    m_changed |= COLORS;
  }

  @Override
  public void render(final View view, final Appearance appearance, final LightInfo lightInfo, final int clipFlags)
  {
    if (m_changed != 0){
      validate();
      construct();
    }
    final double[] c;
    // Without per-point colors the emissive color is converted once and shared by every point.
    if (!hasColors()) {  // move material color to the device representation
      c = null;
      float p[] = appearance.emissiveColor();
      m_rgb[0] = Util.translateColor(p[0]);
      m_rgb[1] = Util.translateColor(p[1]);
      m_rgb[2] = Util.translateColor(p[2]);
    }
    else
      c = Vec3d.newVec();
    final byte alpha = Util.translateColor(appearance.alpha());
    final Raster raster = ((SRView)view).raster();
    Geometry.CoordAtom v;
    for (int i = 0; i < m_coords.size(); i++){
      v = m_coords.getAt(i);
      // Flags are reset for each point before its transform.
      v.flags = 0;
      v.transform(this, i, view, clipFlags);
      // A point is drawn whole or not at all, so any clip flag discards it.
      if (v.clipFlags != 0) continue;
      v.project(view);
      m_uvw[0] = v.u;
      m_uvw[1] = v.v;
      m_uvw[2] = v.w;
      if (hasColors()){
        color(c, i);
        m_rgb[0] = Util.translateColor(c[0]);
        m_rgb[1] = Util.translateColor(c[1]);
        m_rgb[2] = Util.translateColor(c[2]);
      }
      raster.drawPoint(m_uvw, (byte)v.border(), m_rgb, alpha);
    }
  }

  private void construct()
  {
    // Only the COORDS bit changes the list; a COLORS change only causes validate to run again.
    if ((m_changed & COORDS) != 0){
      coordSet();
      // Without coordinates the list becomes empty and render draws nothing.
      m_coords.resize(hasCoords() ? coordSet().coordCount() : 0);
      for (int i = 0; i < m_coords.size(); i++)
        if (m_coords.getAt(i) == null)
          m_coords.setAt(i, new Geometry.CoordAtom());
    }
    m_changed = 0;
  }
}
