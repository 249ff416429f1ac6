/*
 * Builds a box centred on the origin as a six-face face set, sized by the size field. Normals,
 * face indices and texture coordinates are static and shared by every Box; only the eight corner
 * positions belong to each instance. A non-null m_robCoord marks the geometry as built: a field
 * change or renderer change clears it, so the next composeGeometry call creates new render objects
 * and recomputes the corners. validate runs composeGeometry right away.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.FaceSetNode;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.behaviours.Geometrical;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.core.util.IntArray;
import com.syrofen.cortonaj3d.renderer.api.RenderKit;
import com.syrofen.cortonaj3d.renderer.api.RobCoordSet;
import com.syrofen.cortonaj3d.renderer.api.RobFaceSet;
import com.syrofen.cortonaj3d.renderer.api.RobNormSet;
import com.syrofen.cortonaj3d.renderer.api.RobTexCoordSet;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;

public final class Box extends FaceSetNode implements Geometrical {

  /**
   * Full extents along X, Y and Z; composeGeometry halves each one to get the corner offsets.
   */
  public final SFVec3f size = new SFVec3f(0, 2, 2, 2);

  /**
   * Eight corners of three floats each; bit 0 of the corner number picks the X sign, bit 1 the Y
   * sign and bit 2 the Z sign.
   */
  private final FloatArray m_coords = new FloatArray(8 * 3);

  private static final FloatArray m_normals = new FloatArray();
  private static final IntArray m_coordIndices = new IntArray();

  private static final FloatArray m_texCoords = new FloatArray();
  private static final IntArray m_texCoordIndices = new IntArray();

  private RobCoordSet m_robCoord;
  private RobTexCoordSet m_robTexCoord;
  private RobNormSet m_robNorm;

  static {
    m_normals.attach(new float[] { // 6 planes
          0, 0, -1, // -Z
                  -1, 0, 0, // -X
                  1, 0, 0, // +X
                  0, -1, 0, // -Y
                  0, 1, 0, // +Y
                  0, 0, 1, // +Z
                  });
    // Each face lists four corner numbers and ends with -1. The faces follow the normal order:
    // face 0,2,3,1 uses only corners with bit 2 clear, so it is the -Z face; 4,6,2,0 has bit 0
    // clear, so it is -X.
    m_coordIndices.attach(new int[] { // 6 planes
            0, 2, 3, 1, -1, 4, 6, 2, 0, -1, 1, 3, 7, 5, -1, 4, 0, 1, 5, -1, 2, 6, 7, 3, -1, 5, 7, 6, 4, -1
            });
    m_texCoords.attach(new float[] { 0, 0, 1, 0, 1, 1, 0, 1 });
    // Runs parallel to the coordinate indices with the same -1 breaks, and picks from the four
    // corner pairs of the unit square.
    m_texCoordIndices.attach(new int[] { // 6 planes
            1, 2, 3, 0, -1, 1, 2, 3, 0, -1, 1, 2, 3, 0, -1, 3, 0, 1, 2, -1, 3, 0, 1, 2, -1, 1, 2, 3, 0, -1
            });
  }

  /**
   * Static and set only by initFixedTypeInfo, so getTypeInfo returns null until that has run.
   */
  private static NodeTypeInfo _ti;

  @Override
  public void initFixedTypeInfo() {
    _ti = new NodeTypeInfo(this);
  }

  @Override
  public NodeTypeInfo getTypeInfo() {
    return _ti;
  }

  public Box(Context context) {
    super(context);
    // Sets the size to 24, so size() / 3 later reports 8 corners.
    m_coords.resize(8 * 3);
  }

  @Override
  public void whenFieldChanged(Field field) {
    // Clearing m_robCoord makes composeGeometry rebuild the corners after size changes.
    m_robCoord = null;
    setNeedRedraw();
    super.whenFieldChanged(field);
  }

  @Override
  public void whenRendererChanged() {
    super.whenRendererChanged();
    // Render objects come from the previous renderer's kit, so all three are dropped and rebuilt
    // on the next compose.
    if (m_robCoord != null) { // reset
      m_robCoord = null;
      m_robTexCoord = null;
      m_robNorm = null;
    }
  }

  @Override
  public boolean composeGeometry() {
    // The geometry is already built for the current size and renderer.
    if (m_robCoord != null)
      return true; // ok

    // create render objects

    RenderKit workshop = getRenderWorkshop();
    m_robCoord = workshop.newCoordSet3D();
    m_robTexCoord = workshop.newTexCoordSet();
    m_robNorm = workshop.newNormSet();

    float[] s = size.value();

    // Half extents. For example, size (2, 4, 6) puts the corners at ±1, ±2 and ±3.
    float cx = s[0] * 0.5f;
    float cy = s[1] * 0.5f;
    float cz = s[2] * 0.5f;

    float[] coord = m_coords.data();
    // Corner 5 (binary 101) becomes (cx, -cy, cz).
    for(int i = 0, j = 0; i < 8; i++) {
      coord[j++] = (i & 1) != 0 ? cx : -cx;
      coord[j++] = (i & 2) != 0 ? cy : -cy;
      coord[j++] = (i & 4) != 0 ? cz : -cz;
    }

    // Checks the static face indices against the new corners before anything reaches the face set.
    if (!validateFaceSet(m_coords, m_coordIndices))
      return false; // fails

    // finally attach objects to corresponding nodes

    m_robTexCoord.setTexCoords(m_texCoords.data(), m_texCoords.size() / 2);
    // Counts are in tuples: 18 / 3 gives 6 normals and 24 / 3 gives 8 corners, and the texture
    // line above passes 8 / 2 = 4 pairs.
    m_robNorm.setNormals(m_normals.data(), m_normals.size() / 3);
    m_robCoord.setCoords(m_coords.data(), m_coords.size() / 3);

    RobFaceSet rob = (RobFaceSet)getRobThing();
    rob.setCoordSet(m_robCoord);
    rob.setCoordIndex(m_coordIndices.data(), m_coordIndices.size());
    rob.setTexCoordSet(m_robTexCoord);
    rob.setTexCoordIndex(m_texCoordIndices.data(), m_texCoordIndices.size());
    rob.setNormSet(m_robNorm);
    rob.setCreaseAngle(0); // no necessity

    // renderer hints for this fixed geometry
    rob.setHints(3);

    return true;
  }

  @Override
  public FloatArray getCoords() {
    // Returns the live instance array, which the next compose overwrites.
    return m_coords;
  }

  @Override
  public IntArray getCoordIndices() {
    // This array is shared by all boxes.
    return m_coordIndices;
  }

  @Override
  public FloatArray getTexCoords() {
    return m_texCoords;
  }

  @Override
  public IntArray getTexCoordIndices() {
    return m_texCoordIndices;
  }

  @Override
  public FloatArray getNormals() {
    return m_normals;
  }

  @Override
  public IntArray getNormalIndices() {
    return null; // no
  }

  @Override
  public FloatArray getColors() {
    return null; // no
  }

  @Override
  public IntArray getColorIndices() {
    return null; // no
  }

  @Override
  public boolean isCCW() {
    return true; // yes
  }

  @Override
  public boolean isSolid() {
    return true; // yes
  }

  @Override
  public boolean is2D() {
    return false; // no
  }

  @Override
  public boolean isNPV() {
    return false; // no
  }

  @Override
  public boolean isCPV() {
    return true; // yes
  }

  @Override
  public float getCreaseAngle() {
    return 0;
  }

  @Override
  public Field field(String name) {
    // size is the only field reachable by name; any other name gives null.
    return "size".equals(name) ? size : null;
  }

  @Override
  public void validate() {
    super.validate();
    // The boolean result of composeGeometry is ignored here.
    composeGeometry();
  }

}
