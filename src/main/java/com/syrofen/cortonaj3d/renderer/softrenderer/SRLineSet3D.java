/*
 * Draws a set of 3D polylines in software. The setters only mark coordinate or color state as
 * changed, and render rebuilds the vertex-to-atom maps lazily, transforms every referenced
 * coordinate atom, then walks coordIndex and splits it into polylines at negative entries. Each
 * polyline is rejected whole if all its vertices lie outside one shared plane. Otherwise its
 * colors are blended, it is clipped plane by plane against the frustum, and it is projected and
 * passed to the raster as one or more strips. Clipping swaps the working and destination arrays,
 * so m_lineCoords and m_lineColors always hold the current clipped polyline.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.renderer.api.RobColorSet;
import com.syrofen.cortonaj3d.renderer.api.RobCoordSet;
import com.syrofen.cortonaj3d.renderer.core.Appearance;
import com.syrofen.cortonaj3d.renderer.core.Frustum;
import com.syrofen.cortonaj3d.renderer.core.Geometry;
import com.syrofen.cortonaj3d.renderer.core.LightInfo;
import com.syrofen.cortonaj3d.renderer.core.LineSet;
import com.syrofen.cortonaj3d.renderer.core.View;
import com.syrofen.cortonaj3d.renderer.util.Util;

final class SRLineSet3D extends SRLineSet
{
  private static final int COORDS = 1;  // coordIndex, coord
  private static final int COLORS = 2;  // colorIndex, color
  /**
   * Both bits start set, so the first render builds both maps.
   */
  private int m_changed = COORDS | COLORS;
  private Geometry.VertexMap<Geometry.CoordAtom> m_coordMap;  // vertex to coord atom map
  private Geometry.VertexMap<LineSet.ColorAtom> m_colorMap;
  private ArrayT<Geometry.CoordAtom> m_lineCoords = new ArrayT<>(3);
  private ArrayT<LineSet.ColorAtom> m_lineColors = new ArrayT<>(3);
  private ArrayT<Geometry.CoordAtom> m_dstCoords = new ArrayT<>(3);
  private ArrayT<LineSet.ColorAtom> m_dstColors = new ArrayT<>(3);
  private int m_uvw[] = new int[3*2];  // polyline points
  private byte m_border[] = new byte[2];  // polyline border info
  private byte m_rgb[] = new byte[2*3];  // polyline vertex colors

  @Override
  public int dim()
  {
    return 3;
  }

  @Override
  public void setColorIndex(final int[] index, final int count)
  {
    super.setColorIndex(index, count);
    m_changed |= COLORS;
  }

  @Override
  public void setColorSet(final RobColorSet colorSet)
  {
    super.setColorSet(colorSet);
    m_changed |= COLORS;
  }

  @Override
  public void setCoordIndex(final int[] index, final int count)
  {
    super.setCoordIndex(index, count);
    // A new coordinate index rebuilds both maps, while a new coordinate set rebuilds only the
    // coordinate map.
    m_changed |= COORDS | COLORS;
  }

  @Override
  public void setCoordSet(final RobCoordSet coordSet)
  {
    super.setCoordSet(coordSet);
    m_changed |= COORDS;
  }

  @Override
  public void render(final View view, final Appearance appearance, final LightInfo lightInfo, final int clipFlags)
  {
    if (m_changed != 0){
      validate();
      construct();
    }
    // Clears the flags on every shared atom before this frame's pass uses them.
    for (int i = 0; i < m_coordMap.itemCount(); i++)
      m_coordMap.item(i).flags = 0;
    for (int i = 0; i < m_colorMap.itemCount(); i++)
      m_colorMap.item(i).flags = 0;
    for (int i = 0; i < coordIndexCount(); i++){
      final Geometry.CoordAtom a = m_coordMap.vertexItem(i);
      if (a != null)
        a.transform(this, coordIndex(i), view, clipFlags);
    }
    final SRView srView = (SRView)view;
    srView.raster().setTexture(null);
    for(int lineIndex = 0, i = 0, vertexIndex = 0, vertexCount, cii[] = coordIndex();;){
      if (i < coordIndexCount() && cii[i] < 0 || i > 0 && i == coordIndexCount() && cii[i-1] >= 0){
        vertexCount = i - vertexIndex;
        if (vertexCount >= 2)
          renderLine(lineIndex, vertexIndex, vertexCount, srView, appearance);
        ++lineIndex;
        vertexIndex = i + 1;
      }
      // i runs up to coordIndexCount inclusive, so an unterminated last polyline is flushed before
      // the break.
      if (i++ >= coordIndexCount()) break;
    }
  }

  private void construct()
  {
    // Only the maps whose change bit is set are rebuilt.
    if ((m_changed & COORDS) != 0)
      m_coordMap = new Geometry.VertexMap<>(Geometry.CoordAtom.class, this, true, false, false, false);
    if ((m_changed & COLORS) != 0)
      m_colorMap = new Geometry.VertexMap<>(LineSet.ColorAtom.class, this, false, false, false, hasColors());
    m_changed = 0;
  }

  private void renderLine(final int faceIndex, final int startIndex, final int vertexCount, final SRView view, final Appearance appearance)
  {
    m_lineCoords.flush();
    Geometry.CoordAtom a;
    // clipped starts with all six plane bits and ANDs each vertex's flags, so a nonzero result
    // means every vertex is outside one same plane. clipMask ORs the flags to collect every plane
    // that any vertex crosses.
    int clipped = 0x3F, clipMask = 0, i; // 00111111
    for (i = 0; i < vertexCount; i++){
      m_lineCoords.add(a = m_coordMap.vertexItem(startIndex + i));
      clipped &= a.clipFlags;
      clipMask |= a.clipFlags;
    }
    if (clipped != 0) return;  // trivial rejection
    { //---- calculate vertex colors ----
      m_lineColors.flush();
      for (int j, k = 0; k < vertexCount; k++){
        final LineSet.ColorAtom v = m_colorMap.vertexItem(j = startIndex + k);
        v.blend(this, faceIndex, j, appearance);
        m_lineColors.add(v);
      }
      final Frustum frustum = view.frustum();
      // Each plane's bit is cleared before that plane is clipped, so interpolated points get flags
      // only for the planes still left; the loop ends early once no bits remain.
      for (i = 0; i < 6 && clipMask != 0; i++){
        if (!frustum.hasPlane(i)) continue;
        clipped = frustum.planeFlag(i);
        if ((clipMask & clipped) == 0) continue;
        clipMask &= ~clipped; // clear clipFlag bit
        clipLine(frustum, i, clipMask);
      }
      // Clipping can drop points, and fewer than two leaves nothing to draw.
      if (m_lineCoords.size() < 2) return;
    }
    //### prepare arrays ###
    final boolean perVertex = hasColors() && isCPV();  // per vertex colors
    final byte alpha = Util.translateColor(appearance.alpha());
    // Each point takes three ints in m_uvw and, with per-vertex colors, three bytes in m_rgb.
    int j = m_lineCoords.size()*3;
    if (m_uvw.length < j)
      m_uvw = new int[j];
    if (m_border.length < m_lineCoords.size())
      m_border = new byte[m_lineCoords.size()];
    if (perVertex && m_rgb.length < j)
      m_rgb = new byte[j];
    int n = 0; j = 0;
    final Raster raster = view.raster();
    for (i = 0; i < m_lineCoords.size(); i++){
      a = m_lineCoords.getAt(i);
      a.project(view);
      m_uvw[j] = a.u;
      m_uvw[j + 1] = a.v;
      m_uvw[j + 2] = a.w;
      m_border[n] = (byte)a.border();
      // Without per-vertex colors, only the first point's color is written, to m_rgb slots 0 to 2,
      // and it stays there for every strip.
      if (i == 0 || perVertex){
        final LineSet.ColorAtom v = m_lineColors.getAt(i);
        v.translate();
        m_rgb[j] = v.mr;
        m_rgb[j + 1] = v.mg;
        m_rgb[j + 2] = v.mb;
      }
      ++n;
      j += 3;
      // Output is split into separate raster polylines at boundary points or the last point, once
      // at least two points are buffered; both counters reset so the next strip fills the arrays
      // from index 0.
      if (n > 1 && (i == m_lineCoords.size() - 1 || a.isBoundary())) {
        raster.drawPolyline(n, m_uvw, m_border, m_rgb, perVertex, alpha);
        j = n = 0;
      }
    }
  }

  private void clipLine(final Frustum frustum, final int plane, final int clipMask)
  {
    if (m_lineCoords.isEmpty()) return;
    final int planeFlag = frustum.planeFlag(plane);
    m_dstCoords.flush();
    m_dstColors.flush();
    Geometry.CoordAtom a0, a1;
    LineSet.ColorAtom c0, c1;
    int pi;
    double t;
    int newBorder = 0;
    switch (plane){
      // Only the four side planes give a border bit to points created here; for any other plane it
      // stays 0.
      case 0:  // left plane
        newBorder = 1;
        break;
      case 1:  // right plane
        newBorder = 2;
        break;
      case 2:  // bottom plane
        newBorder = 4;
        break;
      case 3:  // top plane
        newBorder = 8;
        break;
    }
    for (pi = 1; pi <= m_lineCoords.size(); pi++){ // piece by piece
      a0 = m_lineCoords.getAt(pi - 1);
      c0 = m_lineColors.getAt(pi - 1);
      // A point inside this plane is kept with its color.
      if ((a0.clipFlags & planeFlag) == 0){
        m_dstCoords.add(a0);
        m_dstColors.add(c0);
      }
      if (pi == m_lineCoords.size()) break;
      a1 = m_lineCoords.getAt(pi);
      // A segment between two boundary points gets no intersection point.
      if (a0.isBoundary() && a1.isBoundary()) continue;
      c1 = m_lineColors.getAt(pi);
      // When the endpoints lie on opposite sides, the intersection at t is inserted, its clip
      // flags are recomputed for the remaining planes, and the color is interpolated with the same
      // t.
      if (((a0.clipFlags ^ a1.clipFlags) & planeFlag) != 0){
        t = frustum.clipLine(plane, a0.cam, a1.cam);
        a0 = Geometry.CoordAtom.interpolate(a0, a1, t);
        a0.clipFlags = frustum.clipPnt(a0.cam, clipMask);
        a0.flags |= newBorder;
        m_dstCoords.add(a0);
        m_dstColors.add(LineSet.ColorAtom.interpolate(c0, c1, t));
      }
    }
    ArrayT<Geometry.CoordAtom> tmpCoords;
    // Swapping makes the result current without allocating, and the old arrays are flushed and
    // reused for the next plane.
    tmpCoords = m_lineCoords; m_lineCoords = m_dstCoords; m_dstCoords = tmpCoords;
    ArrayT<LineSet.ColorAtom> tmpColors;
    tmpColors = m_lineColors; m_lineColors = m_dstColors; m_dstColors = tmpColors;
  }
}
