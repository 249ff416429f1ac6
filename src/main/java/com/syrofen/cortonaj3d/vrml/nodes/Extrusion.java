/*
 * Builds the triangle mesh of a VRML Extrusion: a 2D cross-section is swept along a 3D spine,
 * scaled and rotated at each spine point, with optional polygon caps at both ends. Incoming set_
 * fields are copied into their stored fields, and the geometry is marked dirty. composeGeometry
 * then runs buildCoordSet, which relies on buildBasis for one local frame per spine point, and
 * createTextureMapping. It tessellates when a cap is on and hands the arrays to renderer objects.
 * The getters return either the tessellated result or the raw arrays, and field looks up a field
 * by its name.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.TessellatedFaceSetNode;
import com.syrofen.cortonaj3d.core.behaviours.Geometrical;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.core.util.IntArray;
import com.syrofen.cortonaj3d.core.util.Pos;
import com.syrofen.cortonaj3d.core.util.Rotation;
import com.syrofen.cortonaj3d.core.util.Vec2f;
import com.syrofen.cortonaj3d.core.util.Vec3f;
import com.syrofen.cortonaj3d.renderer.api.RenderKit;
import com.syrofen.cortonaj3d.renderer.api.RobCoordSet;
import com.syrofen.cortonaj3d.renderer.api.RobFaceSet;
import com.syrofen.cortonaj3d.renderer.api.RobTexCoordSet;
import com.syrofen.cortonaj3d.vrml.fields.MFRotation;
import com.syrofen.cortonaj3d.vrml.fields.MFVec2f;
import com.syrofen.cortonaj3d.vrml.fields.MFVec3f;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;

/**
 * VRML Extrusion node implementation.
 */
public final class Extrusion extends TessellatedFaceSetNode implements Geometrical {
  /**
   * Event inputs: whenFieldChanged copies each one into the matching stored field below, and
   * completeChanges empties it again afterwards.
   */
  public final MFVec2f set_crossSection = new MFVec2f(1);
  public final MFRotation set_orientation = new MFRotation(1);
  public final MFVec2f set_scale = new MFVec2f(1);
  public final MFVec3f set_spine = new MFVec3f(1);

  public final SFBool beginCap = new SFBool(0, true);
  public final SFBool ccw = new SFBool(0, true);
  public final SFBool convex = new SFBool(0, true);
  /**
   * A value above zero sets hint bit 4 in composeGeometry and makes isNPV return true.
   */
  public final SFFloat creaseAngle = new SFFloat(0);
  /**
   * The default cross-section is the square (1,1),(1,-1),(-1,-1),(-1,1),(1,1). Its last point
   * equals its first, so it counts as closed and each cap uses four vertices.
   */
  public final MFVec2f crossSection = new MFVec2f(0, 1, 1, 1, -1, -1, -1, -1, 1,
      1, 1);
  public final SFBool endCap = new SFBool(0, true);
  /**
   * Used per spine point only when it holds at least as many rotations as the spine has points.
   * Otherwise its first entry applies everywhere, or no rotation if it is empty.
   */
  public final MFRotation orientation = new MFRotation(0);
  /**
   * Same rule as orientation: one pair per spine point, or else the first pair for all points,
   * with (1,1) when empty.
   */
  public final MFVec2f scale = new MFVec2f(0, 1, 1);
  public final SFBool solid = new SFBool(0, true);
  public final MFVec3f spine = new MFVec3f(0, 0, 0, 0, 0, 1, 0);

  /**
   * Vertex positions, three floats each, laid out ring by ring: vertex j of spine point i is
   * vertex number i*cNum+j.
   */
  private final FloatArray m_coords = new FloatArray();
  /**
   * Side triangles, each closed by -1, followed by the begin-cap and end-cap polygons.
   */
  private final IntArray m_coordIndices = new IntArray();
  /**
   * Renderer objects created in composeGeometry. whenRendererChanged drops them so that the next
   * compose creates new ones.
   */
  private RobCoordSet m_robCoord;
  private final FloatArray m_texCoords = new FloatArray();
  private final IntArray m_texCoordIndices = new IntArray();
  private RobTexCoordSet m_robTexCoord;
  /**
   * Starts true so the first composeGeometry builds the mesh. completeChanges and
   * whenRendererChanged set it again.
   */
  private boolean m_dirty = true;

  /**
   * Shared by every Extrusion instance. getTypeInfo returns null until some instance has run
   * initFixedTypeInfo.
   */
  private static NodeTypeInfo _ti;

  public void initFixedTypeInfo() {
    _ti = new NodeTypeInfo(this);
  }

  public NodeTypeInfo getTypeInfo() {
    return _ti;
  }

  public Extrusion(Context context) {
    super(context);
  }

  /**
   * Every field change, including plain fields such as ccw, queues completeChanges. Only the four
   * set_ inputs are first copied into their stored fields.
   */
  protected void whenFieldChanged(Field field) {
    if(field == set_crossSection)
      crossSection.assign(field);
    else if(field == set_orientation)
      orientation.assign(field);
    else if(field == set_scale)
      scale.assign(field);
    else if(field == set_spine) spine.assign(field);
    enqueueCompleteChanges();
  }

  public void whenRendererChanged() {
    super.whenRendererChanged();
    // The next composeGeometry must rebuild everything, because the cached renderer objects are
    // released below.
    m_dirty = true;
    if(m_robCoord != null) {
      m_robCoord = null;
      m_robTexCoord = null;
    }
  }

  /**
   * Runs after whenFieldChanged has queued it. The set_ values have already been copied, so they
   * are cleared here, and the mesh is marked for rebuild before a redraw is requested.
   */
  protected void completeChanges() {
    set_crossSection.value().clear();
    set_orientation.value().clear();
    set_scale.value().clear();
    set_spine.value().clear();
    m_dirty = true;
    setNeedRedraw();
  }

  public boolean composeGeometry() {
    // Nothing has changed since the last build, so the existing renderer data is kept.
    if(!m_dirty) return true;
    // Cleared before building, so a build that fails validation is not retried until another
    // change marks the node dirty.
    m_dirty = false;

    // Compose the IndexedFaceSet.
    buildCoordSet();
    // If the built arrays fail validation, composition ends with false, skipping the texture
    // mapping and the upload.
    if(!validateFaceSet(m_coords, m_coordIndices)) return false;
    createTextureMapping();

    // Perform tessellation if needed
    if(beginCap.value() || endCap.value()) performTessellation();

    // The raw arrays go to the renderer only when no tessellation took place. The crease angle and
    // hints are set in both cases.
    RobFaceSet rob = (RobFaceSet) getRobThing();
    if(!wasTessellated()) {
      RenderKit workshop = getContext().getRenderWorkshop();

      // New coord and texcoord sets are made on every rebuild. The counts passed are vertices
      // (three floats each) and texture points (two floats each).
      m_robCoord = workshop.newCoordSet3D();
      m_robCoord.setCoords(m_coords.data(), m_coords.size() / 3);
      m_robTexCoord = workshop.newTexCoordSet();
      m_robTexCoord.setTexCoords(m_texCoords.data(), m_texCoords.size() / 2);

      rob.setCoordSet(m_robCoord);
      rob.setCoordIndex(m_coordIndices.data(), m_coordIndices.size());
      rob.setTexCoordSet(m_robTexCoord);
      rob.setTexCoordIndex(m_texCoordIndices.data(), m_texCoordIndices.size());
    }
    rob.setCreaseAngle(creaseAngle.value());
    // hint bits: 2 = counter-clockwise, 1 = solid, 4 = generate normals
    int hints = ccw.value() ? 2 : 0;
    if(solid.value()) hints |= 1;
    // This matches isNPV: normal generation is requested only for a positive crease angle.
    if(creaseAngle.value() > 0) hints |= 4;
    rob.setHints(hints);
    return true;
  }

  public FloatArray getCoords() {
    // When tessellated geometry exists, it replaces the raw side-and-cap arrays. The other three
    // getters follow the same rule.
    RealGeometry g = getTessellatedGeometry();
    return g == null ? m_coords : g.getCoords();
  }

  public IntArray getCoordIndices() {
    RealGeometry g = getTessellatedGeometry();
    return g == null ? m_coordIndices : g.getCoordIndices();
  }

  public FloatArray getTexCoords() {
    RealGeometry g = getTessellatedGeometry();
    return g == null ? m_texCoords : g.getTexCoords();
  }

  public IntArray getTexCoordIndices() {
    RealGeometry g = getTessellatedGeometry();
    return g == null ? m_texCoordIndices : g.getTexCoordIndices();
  }

  public FloatArray getNormals() {
    // The node supplies no normals or colours of its own. Normals are only requested through the
    // hint bits set in composeGeometry.
    return null;
  }

  public IntArray getNormalIndices() {
    return null;
  }

  public FloatArray getColors() {
    return null;
  }

  public IntArray getColorIndices() {
    return null;
  }

  public boolean isCCW() {
    return ccw.value();
  }

  public boolean isSolid() {
    return solid.value();
  }

  public boolean is2D() {
    return false;
  }

  public boolean isNPV() {
    return creaseAngle.value() > 0;
  }

  public boolean isCPV() {
    return false;
  }

  public float getCreaseAngle() {
    return creaseAngle.getValue();
  }

  /**
   * Returning false makes buildBasis take the path that derives each Z axis from neighbouring
   * spine points. True would carry Z forward from the previous frame instead.
   */
  boolean shouldPreventTwist() {
    return false;
  }

  private void buildCoordSet() {
    final int cNum = crossSection.size();
    final int sNum = spine.size();
    // With fewer than two cross-section points or no spine there is no surface. The arrays and any
    // existing renderer coordinates are therefore emptied.
    if(cNum < 2 || sNum < 1) {
      if(m_robCoord != null) m_robCoord.setCoords(null, 0);
      m_coords.flush();
      m_coordIndices.flush();
      resetGeometry();
      return;
    }

    // One frame per spine point, twelve floats each: origin, then the X, Y and Z axes.
    final float[][] spineBas = buildBasis();
    float[] crossSection = this.crossSection.value().data();
    // The cross-section counts as closed when its first and last points are equal. The side wrap
    // and the caps then skip the duplicate last point.
    boolean closedCrossSection = Vec2f.equals(crossSection, 0, crossSection, 2 * (cNum - 1));

    // Each quad gets two triangles of three indices plus -1. Example: the default closed square
    // (cNum 5) on a two-point spine gives 8*4*1 = 32 side indices and 5 per cap, 42 in all.
    int nIndexCount = 8 * (cNum - 1) * (sNum - 1);
    // A cap lists cNum-1 vertices when closed (the repeated point is dropped) or cNum when open,
    // plus the -1 terminator.
    int capIndexCount = cNum + (closedCrossSection ? 0 : 1);
    if(beginCap.value()) nIndexCount += capIndexCount;
    if(endCap.value()) nIndexCount += capIndexCount;

    m_coords.resize(3 * cNum * sNum);
    m_coordIndices.resize(nIndexCount);

    int orientationCount = orientation.size();
    float rot0[] = {0, 0, 1, 0};
    if(orientationCount > 0) orientation.getAt(0, rot0);
    // Per-point orientations are used only when one exists for every spine point. Otherwise the
    // count is forced to 1, so the first value applies to all points.
    if(orientationCount < sNum) orientationCount = 1;

    int scaleCount = scale.size();
    float scale0[] = {1, 1};
    if(scaleCount > 0) scale.getAt(0, scale0);
    if(scaleCount < sNum) scaleCount = 1;

    float scale[] = this.scale.value().data();
    float orientation[] = this.orientation.value().data();
    float coords[] = m_coords.data();
    float[] tmp = new float[4];
    final float[] pos = new float[12];
    final float[] spb = new float[12];
    final float[] SCP = new float[12];
    int n;
    for(int i = 0; i < sNum; i++) {
      if(orientationCount > 1) {
        // The rotation axis is expressed in terms of the spine frame, and the angle is then copied
        // over unchanged.
        Pos.vecToBas(spineBas[i], orientation, 4 * i, tmp, 0);
        tmp[3] = orientation[4 * i + 3];
      } else {
        Pos.vecToBas(spineBas[i], rot0, 0, tmp, 0);
        tmp[3] = rot0[3];
      }
      Pos.rotToPos(tmp, pos);
      // The frame's origin is moved into tmp and zeroed, so only the axes are composed with the
      // rotation. It is then added back, which places SCP at the spine point.
      System.arraycopy(spineBas[i], 0, spb, 0, 12);
      tmp[0] = spb[0];
      spb[0] = 0;
      tmp[1] = spb[1];
      spb[1] = 0;
      tmp[2] = spb[2];
      spb[2] = 0;
      Pos.posToBas(pos, spb, SCP);
      SCP[0] += tmp[0];
      SCP[1] += tmp[1];
      SCP[2] += tmp[2];

      float scaleX = scaleCount > 1 ? scale[2 * i] : scale0[0];
      float scaleY = scaleCount > 1 ? scale[2 * i + 1] : scale0[1];
      // Cross-section points lie in the local X-Z plane: x goes to X and the second coordinate to
      // Z, while Y (along the spine) stays zero.
      tmp[1] = 0;
      for(int j = 0; j < cNum; j++) {
        tmp[0] = crossSection[2 * j] * scaleX;
        tmp[2] = crossSection[2 * j + 1] * scaleY;
        Pos.pntToBas(SCP, tmp, 0, coords, 3 * (i * cNum + j));
      }
    }

    // The spine counts as closed only when its end points match and the scale and orientation at
    // both ends agree too. Only then can the last segment reuse the first ring's vertices.
    boolean closedSpine = Vec3f.equals(spine.value().data(), 0, spine.value().data(), 3 * (sNum - 1))
        && (scaleCount == 1 || scaleCount >= sNum
            && Vec2f.equals(scale0, 0, scale, 2 * (sNum - 1)))
        && (orientationCount == 1 || orientationCount >= sNum
            && Rotation.equals(rot0, 0, orientation, 4 * (sNum - 1)));
    int index = 0;
    int[] indices = m_coordIndices.data();
    for(int i = 0; i < sNum - 1; i++) {
      // On a closed spine the last segment connects back to ring 0 instead of to the duplicate
      // last ring.
      int IPLUS = closedSpine && i == sNum - 2 ? 0 : i + 1;
      int n1 = IPLUS * cNum;
      int n0 = i * cNum;

      // n1 walks along ring IPLUS in step with j.
      for(int j = 0; j < cNum - 1; j++, n1++) {
        int JPLUS = closedCrossSection && j == cNum - 2 ? 0 : j + 1;
        // Triangles (i,j+1),(i+1,j),(i,j) and (i,j+1),(i+1,j+1),(i+1,j) cover the quad. On a
        // closed cross-section the last column wraps to point 0.
        n = n0 + JPLUS;
        indices[index++] = n;
        indices[index++] = n1;
        indices[index++] = n0 + j;
        indices[index++] = -1;

        indices[index++] = n;
        indices[index++] = IPLUS * cNum + JPLUS;
        indices[index++] = n1;
        indices[index++] = -1;
      }
    }

    if(beginCap.value()) {
      // Counts down from capIndexCount-2 to 0; for the default square that is vertices 3,2,1,0.
      // The reverse order makes the begin cap wind opposite to the end cap.
      for(int i = capIndexCount - 1; --i >= 0;)
        indices[index++] = i;
      indices[index++] = -1;
    }

    if(endCap.value()) {
      // The end cap uses the last ring, starting at vertex cNum*(sNum-1), in forward order.
      n = cNum * (sNum - 1);
      for(int i = 0; i < capIndexCount - 1; i++)
        indices[index++] = n + i;
      indices[index++] = -1;
    }
  }

  /**
   * S runs along the cross-section and T along the spine, each as cumulative length divided by
   * total length. The caps get a planar projection of the cross-section.
   */
  private void createTextureMapping() {
    final int cNum = crossSection.size();
    final int sNum = spine.size();
    if(cNum == 0 || sNum == 0) {
      m_texCoords.flush();
      m_texCoordIndices.flush();
      return;
    }

    final float[] textureS = new float[cNum];
    final float[] textureT = new float[sNum];
    final float[] crossSection = this.crossSection.value().data();
    final float[] spine = this.spine.value().data();

    float len;
    float minX = crossSection[0];
    float minZ = crossSection[1];
    float maxX = minX;
    float maxZ = minZ;

    float summa = 0;
    textureS[0] = 0;
    // textureS[n] is the arc length from point 0 to point n. The same loop gathers the
    // cross-section's bounding box for the caps.
    for(int n = 1; n < cNum; n++) {
      len = Vec2f.distance(crossSection, 2 * n, crossSection, 2 * (n - 1));
      summa += len;
      textureS[n] = textureS[n - 1] + len;

      float csX = crossSection[2 * n];
      float csZ = crossSection[2 * n + 1];

      if(csX < minX) {
        minX = csX;
      } else if(csX > maxX) {
        maxX = csX;
      }

      if(csZ < minZ) {
        minZ = csZ;
      } else if(csZ > maxZ) {
        maxZ = csZ;
      }
    }
    // Example: the default square has four sides of length 2, total 8, so S becomes 0, 0.25, 0.5,
    // 0.75, 1.
    for(int n = 0; n < cNum; n++)
      textureS[n] /= summa;
    // The larger extent of the box scales both cap axes, so the cap texture keeps the
    // cross-section's aspect ratio.
    float fCapTexrefScale = Math.max(maxX - minX, maxZ - minZ);

    summa = 0;
    textureT[0] = 0;
    for(int n = 1; n < sNum; n++) {
      len = Vec3f.distance(spine, 3 * n, spine, 3 * (n - 1));
      summa += len;
      textureT[n] = textureT[n - 1] + len;
    }
    for(int n = 0; n < sNum; n++)
      textureT[n] /= summa;

    // Texture points: one grid point per vertex, then cNum slots for each enabled cap.
    int nCount = cNum * sNum;
    boolean beginCap = this.beginCap.value();
    boolean endCap = this.endCap.value();
    if(beginCap) nCount += cNum;
    if(endCap) nCount += cNum;
    m_texCoords.resize(2 * nCount);

    // Set texture coordinates for sides
    float[] texCoords = m_texCoords.data();
    int k = 0;
    for(int i = 0; i < sNum; i++) {
      float t = textureT[i];
      for(int j = 0; j < cNum; j++) {
        texCoords[k++] = textureS[j];
        texCoords[k++] = t;
      }
    }

    boolean closedCrossSection = Vec2f.equals(crossSection, 0, crossSection, 2 * (cNum - 1));
    // Same count and layout as the face indices, so every face corner has a texture index.
    int indexCount = 8 * (cNum - 1) * (sNum - 1);
    if(beginCap) indexCount += cNum + (closedCrossSection ? 0 : 1);
    if(endCap) indexCount += cNum + (closedCrossSection ? 0 : 1);
    m_texCoordIndices.resize(indexCount);
    int[] indices = m_texCoordIndices.data();
    nCount = 0;
    // Follows the side-triangle pattern of buildCoordSet but never wraps j or i. The seam
    // therefore uses the S=1 and T=1 grid points rather than reusing those at 0.
    for(int i = 0; i < sNum - 1; i++)
      for(int j = 0; j < cNum - 1; j++) {
        indices[nCount++] = i * cNum + j + 1;
        indices[nCount++] = (i + 1) * cNum + j;
        indices[nCount++] = i * cNum + j;
        indices[nCount++] = -1;
        // Copies the triangle's first index (i,j+1); two lines on, its second index (i+1,j) is
        // copied the same way.
        indices[nCount] = indices[nCount - 4];
        nCount++;
        indices[nCount++] = (i + 1) * cNum + j + 1;
        indices[nCount] = indices[nCount - 5];
        nCount++;
        indices[nCount++] = -1;
      }

    // Set texture coordinates for top and bottom
    if(beginCap || endCap) {
      // Cap indices start right after the side indices, and cap texture points right after the
      // side grid at cNum*sNum.
      int firstIndex = 8 * (cNum - 1) * (sNum - 1);
      int totalIndices = cNum - (closedCrossSection ? 1 : 0);
      int from = cNum * sNum;

      if(beginCap) {
        for(int i = 0; i < totalIndices; i++) {
          // Example: the default square's box spans -1..1, giving scale 2, so point (1,-1) maps to
          // (1,0).
          texCoords[2 * (from + i)] = (crossSection[2 * i] - minX) / fCapTexrefScale;
          texCoords[2 * (from + i) + 1] = (crossSection[2 * i + 1] - minZ) / fCapTexrefScale;
        }
        from += totalIndices - 1;
        int i;
        for(i = 0; i < totalIndices; i++)
          indices[firstIndex + i] = from - i;
        indices[firstIndex + i] = -1;
        firstIndex += cNum + (closedCrossSection ? 0 : 1);
        // Steps past the begin cap's points, so the end cap's texture points follow them.
        from++;
      }

      if(endCap) {
        for(int i = 0; i < totalIndices; i++) {
          texCoords[2 * (from + i)] = (crossSection[2 * i] - minX) / fCapTexrefScale;
          texCoords[2 * (from + i) + 1] = (crossSection[2 * i + 1] - minZ) / fCapTexrefScale;
        }
        int i;
        for(i = 0; i < totalIndices; i++)
          indices[firstIndex + i] = from + i;
        indices[firstIndex + i] = -1;
      }
    }
  }

  /**
   * For each spine point, sets a Y axis along the spine and a Z axis from the bend at that point.
   * Zero vectors are replaced from neighbours or defaults, and X is then derived as Y cross Z.
   */
  private float[][] buildBasis() {
    final FloatArray coords = spine.value();
    final int n = spine.size();
    final float[] spine = coords.data();

    final float[][] res;

    // A single spine point gets the identity axes at its own position.
    if(n == 1) {
      res = new float[1][];
      res[0] = new float[]{spine[0], spine[1], spine[2], 1, 0, 0, 0, 1, 0, 0, 0, 1};
      return res;
    }

    int i, j;
    boolean spineClosed = Vec3f.equals(spine, 0, spine, (n - 1) * 3);

    float[] validBasY = {0, 0, 0};
    float[] validBasZ = {0, 0, 0};
    float[] tmp = new float[9];
    float[] spineBasY = new float[3 * n];
    float[] spineBasZ = new float[3 * n];
    // On a closed spine the first Y is spine[1] minus spine[n-2], the neighbour across the seam
    // (spine[0] when n is 3 or less). The first Z is the bend between spine[1] and spine[n-2].
    if(spineClosed) {
      Vec3f.subtract(spine, 3, spine, (n > 3 ? n - 2 : 0) * 3, validBasY, 0);
      Vec3f.subtract(spine, 3, spine, 0, tmp, 0);
      Vec3f.subtract(spine, (n - 2) * 3, spine, 0, tmp, 3);
      Vec3f.cross(tmp, 0, tmp, 3, validBasZ, 0);
    } else {
      Vec3f.subtract(spine, 3, spine, 0, validBasY, 0);
      if(n > 2) {
        Vec3f.subtract(spine, 6, spine, 3, tmp, 0);
        Vec3f.subtract(spine, 0, spine, 3, tmp, 3);
        Vec3f.cross(tmp, 0, tmp, 3, validBasZ, 0);
      }
    }

    int next = 1;
    // A zero first Y (coincident points) is replaced by the first non-zero central difference
    // spine[i+1]-spine[i-1], or by (0,1,0) if none exists. That value is copied back to the
    // skipped points.
    if(Vec3f.isZero(validBasY)) {
      boolean hasBasY = false;
      for(i = 1; i < n - 1; i++) {
        validBasY[0] = spine[3 * (i + 1)] - spine[3 * (i - 1)];
        validBasY[1] = spine[3 * (i + 1) + 1] - spine[3 * (i - 1) + 1];
        validBasY[2] = spine[3 * (i + 1) + 2] - spine[3 * (i - 1) + 2];
        if(!Vec3f.isZero(validBasY)) {
          hasBasY = true;
          break;
        }
      }
      if(!hasBasY) {
        validBasY[0] = 0;
        validBasY[1] = 1;
        validBasY[2] = 0;
      } else
        Vec3f.normalize(validBasY);

      next = i + 1;
      for(; i > 0; i--) {
        spineBasY[3 * i] = validBasY[0];
        spineBasY[3 * i + 1] = validBasY[1];
        spineBasY[3 * i + 2] = validBasY[2];
      }
    } else Vec3f.normalize(validBasY);
    spineBasY[0] = validBasY[0];
    spineBasY[1] = validBasY[1];
    spineBasY[2] = validBasY[2];

    // Interior Y axes are central differences. A repeated point reuses the previous Y, and a zero
    // difference keeps the last valid Y.
    for(i = next; i < n - 1; i++)
      if(Vec3f.equals(spine, 3 * i, spine, 3 * (i - 1))) {
        spineBasY[3 * i] = spineBasY[3 * (i - 1)];
        spineBasY[3 * i + 1] = spineBasY[3 * (i - 1) + 1];
        spineBasY[3 * i + 2] = spineBasY[3 * (i - 1) + 2];
      } else {
        Vec3f.subtract(spine, 3 * (i + 1), spine, 3 * (i - 1), tmp, 0);
        if(!Vec3f.isZero(tmp)) Vec3f.normalize(tmp, 0, validBasY, 0);
        spineBasY[3 * i] = validBasY[0];
        spineBasY[3 * i + 1] = validBasY[1];
        spineBasY[3 * i + 2] = validBasY[2];
      }

    next = 1;
    if(Vec3f.isZero(validBasZ)) {
      boolean hasBasZ = false;
      for(i = 1; i < n - 1; i++) {
        Vec3f.subtract(spine, 3 * (i + 1), spine, 3 * i, tmp, 0);
        Vec3f.subtract(spine, 3 * (i - 1), spine, 3 * i, tmp, 3);
        Vec3f.cross(tmp, 0, tmp, 3, validBasZ, 0);
        if(!Vec3f.isZero(validBasZ)) {
          hasBasZ = true;
          break;
        }
      }

      if(!hasBasZ) {
        // there isn't a single usable basZ
        for(i = 1; i < n && Vec3f.equals(spine, 0, spine, 3 * i); i++)
          ;
        // i is now the first point that differs from point 0, or n if all points coincide. Z
        // becomes (0,0,1) turned by the rotation that takes (0,1,0) onto that direction.
        validBasZ[0] = 0;
        validBasZ[1] = 0;
        validBasZ[2] = 1;
        // The do-while(false) block lets the break leave early when the rotation axis (z,0,-x) is
        // zero, meaning the spine runs along Y. Z then stays (0,0,1).
        if(i != n) do {
          float[] axisY = new float[3];
          Vec3f.subtract(spine, 3 * i, spine, 0, axisY, 0);
          float[] rot = {axisY[2], 0, -axisY[0], 0};
          Vec3f.normalize(rot);
          if(Vec3f.isZero(rot)) break;

          Vec3f.normalize(axisY, 0, validBasY, 0);
          rot[3] = (float) Math.abs(Math.acos(axisY[1] / Vec3f.length(axisY)));
          Rotation.rotateVec(rot, validBasZ, validBasZ);
          Vec3f.normalize(validBasZ);
        } while(false);

        for(i = 0; i < n; i++) {
          spineBasZ[3 * i] = validBasZ[0];
          spineBasZ[3 * i + 1] = validBasZ[1];
          spineBasZ[3 * i + 2] = validBasZ[2];
        }
        // Every Z is already set, so the propagation loop below does not run.
        next = n;
      } else {
        Vec3f.normalize(validBasZ);
        // The first usable Z is copied back to every earlier point.
        next = i + 1;
        for(; i >= 0; i--) {
          spineBasZ[3 * i] = validBasZ[0];
          spineBasZ[3 * i + 1] = validBasZ[1];
          spineBasZ[3 * i + 2] = validBasZ[2];
        }
      }
    } else { // validBasZ is not zero
      Vec3f.normalize(validBasZ);
      spineBasZ[0] = validBasZ[0];
      spineBasZ[1] = validBasZ[1];
      spineBasZ[2] = validBasZ[2];
    }

    boolean std = !shouldPreventTwist();

    // Interior Z axes: a zero cross product (straight run) reuses the last valid Z, so straight
    // parts keep the orientation of the preceding bend.
    for(i = next; i < n - 1; i++) {
      j = 3 * i;
      if(std) {
        Vec3f.subtract(spine, 3 * (i + 1), spine, 3 * i, tmp, 0);
        Vec3f.subtract(spine, 3 * (i - 1), spine, 3 * i, tmp, 3);
        Vec3f.cross(tmp, 0, tmp, 3, spineBasZ, j);
      } else {
        Vec3f.cross(spineBasY, 3 * (i - 1), spineBasZ, 3 * (i - 1), tmp, 0);
        Vec3f.cross(tmp, 0, spineBasY, 3 * i, spineBasZ, j);
      }
      if(Vec3f.isZero(spineBasZ, j)) {
        // to help from spots where vector product is zero
        spineBasZ[j] = validBasZ[0];
        spineBasZ[j + 1] = validBasZ[1];
        spineBasZ[j + 2] = validBasZ[2];
      } else {
        Vec3f.normalize(spineBasZ, j);
        validBasZ[0] = spineBasZ[j];
        validBasZ[1] = spineBasZ[j + 1];
        validBasZ[2] = spineBasZ[j + 2];
      }
    }

    if(spineClosed) {
      // to overlay already computed values
      spineBasY[3 * (n - 1)] = spineBasY[0];
      spineBasY[3 * (n - 1) + 1] = spineBasY[1];
      spineBasY[3 * (n - 1) + 2] = spineBasY[2];
      spineBasZ[3 * (n - 1)] = spineBasZ[0];
      spineBasZ[3 * (n - 1) + 1] = spineBasZ[1];
      spineBasZ[3 * (n - 1) + 2] = spineBasZ[2];
    } else {
      // Open spine: the last Y is the last segment's direction, or the last valid Y when those
      // points coincide. The last Z copies its neighbour.
      Vec3f.subtract(spine, 3 * (n - 1), spine, 3 * (n - 2), spineBasY, 3 * (n - 1));
      if(Vec3f.isZero(spineBasY, 3 * (n - 1))) {
        spineBasY[3 * (n - 1)] = validBasY[0];
        spineBasY[3 * (n - 1) + 1] = validBasY[1];
        spineBasY[3 * (n - 1) + 2] = validBasY[2];
      } else
        Vec3f.normalize(spineBasY, 3 * (n - 1));

      spineBasZ[3 * (n - 1)] = spineBasZ[3 * (n - 2)];
      spineBasZ[3 * (n - 1) + 1] = spineBasZ[3 * (n - 2) + 1];
      spineBasZ[3 * (n - 1) + 2] = spineBasZ[3 * (n - 2) + 2];
    }
    float[][] spineBas = new float[n][];
    for(i = 0; i < n; i++) {
      if(i > 0)
        // will prevent twists ( origin => toward eye )
        if(Vec3f.dot(spineBasZ, 3 * (i - 1), spineBasZ, 3 * i) < -1e-45F) {
          spineBasZ[3 * i] = -spineBasZ[3 * i];
          spineBasZ[3 * i + 1] = -spineBasZ[3 * i + 1];
          spineBasZ[3 * i + 2] = -spineBasZ[3 * i + 2];
        }

      j = i * 3;
      float[] pos = {spine[j], spine[j + 1], spine[j + 2], 0, 0, 0, spineBasY[j], spineBasY[j + 1],
          spineBasY[j + 2], spineBasZ[j], spineBasZ[j + 1], spineBasZ[j + 2]};
      // Fills slots 3..5 with Y cross Z, completing the layout origin, X, Y, Z.
      Vec3f.cross(pos, 6, pos, 9, pos, 3);
      spineBas[i] = pos;

      if(i > 0) {
        Vec3f.subtract(spine, 3 * i, spine, 3 * (i - 1), tmp, 0);
        Vec3f.normalize(tmp);
        if(Vec3f.isZero(tmp)) {
          tmp[0] = spineBasY[3 * (i - 1)];
          tmp[1] = spineBasY[3 * (i - 1) + 1];
          tmp[2] = spineBasY[3 * (i - 1) + 2];
        }
        // The previous and current X axes are each crossed with the segment direction. If the
        // results point opposite ways, the current X is negated so that X does not swap sides
        // between neighbouring rings.
        Vec3f.cross(tmp, 0, spineBas[i - 1], 3, tmp, 3);
        Vec3f.cross(tmp, 0, spineBas[i], 3, tmp, 6);
        if(Vec3f.dot(tmp, 3, tmp, 6) < 0) {
          pos[3] = -pos[3];
          pos[4] = -pos[4];
          pos[5] = -pos[5];
        }
      }
    }
    return spineBas;
  }

  /**
   * Picks a candidate by name length and one distinguishing character, then confirms it below;
   * unknown names give null. Example: "spine" has length 5 and 'p' at index 1.
   */
  public Field field(String ccN) {
    Field f = null; // the resulting field
    String X = null; // the name for the field

    switch(ccN.length()) {
    case 3:
      X = "ccw";
      f = ccw;
      break;
    case 5:
      switch(ccN.charAt(1)) {
      case 'c':
        X = "scale";
        f = scale;
        break;
      case 'o':
        X = "solid";
        f = solid;
        break;
      case 'p':
        X = "spine";
        f = spine;
        break;
      }
      break;
    case 6:
      switch(ccN.charAt(0)) {
      case 'c':
        X = "convex";
        f = convex;
        break;
      case 'e':
        X = "endCap";
        f = endCap;
        break;
      }
      break;
    case 8:
      X = "beginCap";
      f = beginCap;
      break;
    case 9:
      switch(ccN.charAt(5)) {
      case 'c':
        X = "set_scale";
        f = set_scale;
        break;
      case 'p':
        X = "set_spine";
        f = set_spine;
        break;
      }
      break;
    case 11: // creaseAngle, orientation
      switch(ccN.charAt(0)) {
      case 'c':
        X = "creaseAngle";
        f = creaseAngle;
        break;
      case 'o':
        X = "orientation";
        f = orientation;
        break;
      }
      break;
    case 12:
      X = "crossSection";
      f = crossSection;
      break;
    case 15:
      X = "set_orientation";
      f = set_orientation;
      break;
    case 16:
      X = "set_crossSection";
      f = set_crossSection;
      break;
    }
    // The reference test lets an identical string skip equals. A same-length non-field such as
    // "scope" selects scale by its second character and is rejected here.
    if(X == null || X != ccN && !X.equals(ccN)) f = null;

    return f;
  }

  /**
   * Rebuilds the geometry on validation; composeGeometry returns at once when nothing is dirty.
   */
  public void validate() {
    super.validate();
    composeGeometry();
  }
}
