/*
 * Builds the triangle face set for a height-field node from a row-major grid of heights, and hands
 * its coordinates, normals, texture coordinates and colors to renderer objects. Field changes set
 * bits in m_state and queue completeChanges, which clears set_height and asks for a redraw.
 * composeGeometry later reads and clears those bits and rebuilds only what changed, and setHeight
 * always runs before the normal pass because setDefaultNormals reads m_coords. initialize and
 * whenRendererChanged both set every push bit, and whenRendererChanged also drops the renderer
 * sets so composeGeometry recreates them from the current render kit. The get* accessors expose
 * either the linked node's arrays or the arrays computed here.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.FaceSetNode;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.behaviours.Geometrical;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.core.util.IntArray;
import com.syrofen.cortonaj3d.core.util.Vec3f;
import com.syrofen.cortonaj3d.renderer.api.RenderKit;
import com.syrofen.cortonaj3d.renderer.api.RobCoordSet;
import com.syrofen.cortonaj3d.renderer.api.RobFaceSet;
import com.syrofen.cortonaj3d.renderer.api.RobNormSet;
import com.syrofen.cortonaj3d.renderer.api.RobTexCoordSet;
import com.syrofen.cortonaj3d.vrml.fields.MFFloat;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;
import com.syrofen.cortonaj3d.vrml.fields.SFInt32;
import com.syrofen.cortonaj3d.vrml.fields.SFNode;

/**
* VRML ElevationGrid node; specifies the geometry of height fields as a face set.
*/
public final class ElevationGrid extends FaceSetNode implements Geometrical {

  //region    Fields
  /**Incoming <b>set_height</b> MFFloat field. */
  public final MFFloat set_height = new MFFloat(1);
  
  /**<b>color</b> SFNode(Color) field. */
  public final SFNode color = new SFNode(3);

  /**<b>normal</b> SFNode(Normal) field. */
  public  final SFNode normal = new SFNode(3);
  
  /**<b>texCoord</b> SFNode(TextureCoordinate) field. */
  public  final SFNode texCoord = new SFNode(3);
  
  /**<b>height</b> MFFloat field. */
  public  final MFFloat height = new MFFloat(0);
  
  /**<b>ccw</b> SFBool field. */
  public  final SFBool ccw = new SFBool(0, true);
  
  /**<b>colorPerVertex</b> SFBool field. */
  public  final SFBool colorPerVertex = new SFBool(0, true);
  
  /**<b>creaseAngle</b> SFFloat field. */
  public  final SFFloat creaseAngle = new SFFloat(0);
  
  /**<b>normalPerVertex</b> SFBool field. */
  public  final SFBool normalPerVertex = new SFBool(0, true);
  
  /**<b>solid</b> SFBool field. */
  public  final SFBool solid = new SFBool(0, true);
  
  /**<b>xDimension</b> SFInt32 field. */
  public  final SFInt32 xDimension = new SFInt32(0);
  
  /**<b>xSpacing</b> SFFloat field. */
  public  final SFFloat xSpacing = new SFFloat(0, 1f);
  
  /**<b>zDimension</b> SFInt32 field. */
  public  final SFInt32 zDimension = new SFInt32(0);
  
  /**<b>zSpacing</b> SFFloat field. */
  public  final SFFloat zSpacing = new SFFloat(0, 1f);

  /**
   * Renderer-side sets are created lazily by composeGeometry and are set back to null by
   * whenRendererChanged so that they are rebuilt for a new renderer.
   */
  private RobCoordSet m_robCoord;
  private RobTexCoordSet m_robTexCoord;
  private RobNormSet m_robNormal;
  
  /**
   * Holds xyz per grid vertex in row-major order, so vertex (row i, column j) sits at 3 * (i *
   * xDim + j).
   */
  private final FloatArray m_coords = new FloatArray();
  /**
   * Holds 8 ints per grid cell: two triangles of three vertex indices, each followed by -1.
   */
  private final IntArray m_coordIndices = new IntArray();
  private final FloatArray m_texCoords = new FloatArray();
  /**
   * Stays null whenever creaseAngle is not positive and no generated normals exist.
   */
  private FloatArray m_autoNormals;
  private IntArray m_autoNormalIndices;
  /**
   * Set to null in per-vertex color mode, so getColorIndices can return null.
   */
  private IntArray m_colorIndices = new IntArray();
  //endregion
  
  private static final int HasColor = 0x01;
  /**
   * The Has bits (HasColor included) record whether the linked node has the expected type; the
   * Push bits mark data that composeGeometry must send to the renderer again.
   */
  private static final int HasNormal = 0x02;
  private static final int HasTexCoord = 0x04;
  private static final int PushHeight = 0x08;
  private static final int PushColor = 0x10;
  private static final int PushNormal = 0x20;
  private static final int PushTexCoord = 0x40;

  /**
   * Combines the Has and Push flags; composeGeometry clears the Push bits after taking a snapshot.
   */
  private int m_state;
  /**
   * Hold the last getLastModified stamp seen from each linked node and start at 0, so edits made
   * inside a linked node are still detected when the field itself did not change.
   */
  private int m_labelTexCoord;
  private int m_labelNormal;
  private int m_labelColor;

  /**
   * Static, so initFixedTypeInfo overwrites one instance shared by every ElevationGrid.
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

  public ElevationGrid(Context context) {
    super(context);
    m_labelTexCoord = 0;
    m_labelNormal = 0;
    m_labelColor = 0;
  }

  /**
   * Sets PushColor even when the presence test gives the same result, so any reassignment of the
   * field is pushed again.
   */
  private void whenColorChanged() {
    if (color.getUnwrappedValue() instanceof Color) {
      m_state |= HasColor;
    } else {
      m_state &= ~HasColor;
    }
    m_state |= PushColor;
  }

  private void whenNormalChanged() {
    if (normal.getUnwrappedValue() instanceof Normal) {
      m_state |= HasNormal;
    } else {
      m_state &= ~HasNormal;
    }
    m_state |= PushNormal;
  }

  private void whenTexCoordChanged() {
    if (texCoord.getUnwrappedValue() instanceof TextureCoordinate) {
      m_state |= HasTexCoord;
    } else {
      m_state &= ~HasTexCoord;
    }
    m_state |= PushTexCoord;
  }

  /**
   * Only height and the three node fields set bits here; changes to the other fields just queue
   * completeChanges.
   */
  @Override
  protected void whenFieldChanged(Field field) {
    if (field == set_height) {
      // Copies the incoming value into height; completeChanges then empties set_height.
      height.assign(field);
    } else if (field == color) {
      whenColorChanged();
    } else if (field == normal) {
      whenNormalChanged();
    } else if (field == texCoord) {
      whenTexCoordChanged();
    } else if (field == height) {
      m_state |= PushHeight;
    }
    enqueueCompleteChanges();
  }

  @Override
  public void whenRendererChanged() {
    super.whenRendererChanged();
    // Stops early when enterTraverse0 refuses entry, and exitTraverse in finally pairs every
    // successful entry, even when a child throws.
    if (!enterTraverse0()) {
      return;
    }

    try {
      color.whenRendererChanged();
      normal.whenRendererChanged();
      texCoord.whenRendererChanged();
    } finally {
      exitTraverse();
    }

    // Everything must be sent again because the old renderer objects are being discarded.
    m_state |= PushColor | PushNormal | PushTexCoord | PushHeight;
    if (m_robCoord != null) {
      m_robCoord = null;
      m_robTexCoord = null;
      m_robNormal = null;
    }
  }

  /**
   * Sets the flags before super.initialize, so the first composeGeometry builds everything.
   */
  @Override
  public void initialize() {
    m_state |= PushHeight;
    whenColorChanged();
    whenNormalChanged();
    whenTexCoordChanged();
    super.initialize();
  }

  @Override
  protected void completeChanges() {
    set_height.value().clear();
    setNeedRedraw();
  }

  @Override
  public boolean composeGeometry() {
    // All three checks run before the early return because each one updates its label stamp as a
    // side effect.
    boolean hasColorChanged = hasColorChanged();
    boolean hasNormalChanged = hasNormalChanged();
    boolean hasTexCoordChanged = hasTexCoordChanged();
    if (!hasColorChanged && !hasNormalChanged && !hasTexCoordChanged && (m_state & PushHeight) == 0) {
      return true;
    }

    // Snapshots the flags, since the Push bits are cleared before any of the rebuild steps run.
    int state = m_state;
    m_state &= ~(PushHeight | PushColor | PushNormal | PushTexCoord);

    RobFaceSet rob = (RobFaceSet)getRobThing();
    if (m_robCoord == null) {
      RenderKit workshop = getContext().getRenderWorkshop();
      m_robCoord = workshop.newCoordSet3D();
      m_robNormal = workshop.newNormSet();
      m_robTexCoord = workshop.newTexCoordSet();
    }

    // A bad grid makes setHeight return false, so the method returns before normals, colors or
    // texture coordinates are touched.
    if ((state & PushHeight) != 0) {
      if (!setHeight(rob)) {
        return false;
      }
      if (!validateFaceSet(m_coords, m_coordIndices)) {
        return false;
      }
    }

    // Coordinates are sent again even when heights did not change, so a color-only or normal-only
    // update still sees the current coordinate set.
    m_robCoord.setCoords(m_coords.data(), m_coords.size() / 3);
    rob.setCoordSet(m_robCoord);
    rob.setCoordIndex(m_coordIndices.data(), m_coordIndices.size());
    if (hasColorChanged) {
      setColor(rob);
    }
    // Recompute normals on height change when no explicit Normal node is set.
    if (hasNormalChanged || (state & (HasNormal | PushHeight)) == PushHeight) {
      setNormal(rob);
    }
    if (hasTexCoordChanged) {
      setTexCoord(rob);
    }
    rob.setCreaseAngle(creaseAngle.value());

    // Maps ccw to bit 2, colorPerVertex to 8 and solid to 1; for example ccw true, colorPerVertex
    // true and solid false give 10. Mask 11 limits the update to those three bits, leaving bit 4
    // to the normal code.
    int hints = ccw.value() ? 2 : 0;
    if (colorPerVertex.value()) {
      hints |= 8;
    }
    if (solid.value()) {
      hints |= 1;
    }
    rob.setHints(hints, 11);
    return true;
  }

  /**
   * Reports a change when the linked Color node has a new modification stamp, or when PushColor is
   * set. The other two has*Changed methods follow the same pattern.
   */
  private boolean hasColorChanged() {
    if ((m_state & HasColor) != 0) {
      Color c = (Color)color.getUnwrappedValue();
      if (m_labelColor != c.getLastModified()) {
        m_labelColor = c.getLastModified();
        return true;
      }
    }
    return (m_state & PushColor) != 0;
  }

  private boolean hasNormalChanged() {
    if ((m_state & HasNormal) != 0) {
      Normal n = (Normal)normal.getUnwrappedValue();
      if (m_labelNormal != n.getLastModified()) {
        m_labelNormal = n.getLastModified();
        return true;
      }
    }
    return (m_state & PushNormal) != 0;
  }

  private boolean hasTexCoordChanged() {
    if ((m_state & HasTexCoord) != 0) {
      TextureCoordinate tc = (TextureCoordinate)texCoord.getUnwrappedValue();
      if (m_labelTexCoord != tc.getLastModified()) {
        m_labelTexCoord = tc.getLastModified();
        return true;
      }
    }
    return (m_state & PushTexCoord) != 0;
  }

  @Override
  public FloatArray getCoords() {
    return m_coords;
  }

  @Override
  public IntArray getCoordIndices() {
    return m_coordIndices;
  }

  /**
   * Generated texture coordinates line up one-to-one with vertices, which is why
   * getTexCoordIndices returns the coordinate indices.
   */
  @Override
  public FloatArray getTexCoords() {
    if ((m_state & HasTexCoord) != 0) {
      return ((TextureCoordinate)texCoord.getUnwrappedValue()).point.value();
    }
    return m_texCoords;
  }

  @Override
  public IntArray getTexCoordIndices() {
    return m_coordIndices;
  }

  @Override
  public FloatArray getNormals() {
    if ((m_state & HasNormal) != 0) {
      return ((Normal)normal.getUnwrappedValue()).vector.value();
    }
    return m_autoNormals;
  }

  @Override
  public IntArray getNormalIndices() {
    // Falls back to the coordinate indices when explicit per-vertex normals cleared the generated
    // index list, or when no generated normals exist.
    return m_autoNormalIndices != null && !m_autoNormalIndices.isEmpty() ? m_autoNormalIndices : m_coordIndices;
  }

  @Override
  public FloatArray getColors() {
    if ((m_state & HasColor) != 0) {
      return ((Color)color.getUnwrappedValue()).color.value();
    }
    return null;
  }

  @Override
  public IntArray getColorIndices() {
    return m_colorIndices;
  }

  @Override
  public boolean isCCW() {
    return ccw.value();
  }

  @Override
  public boolean isSolid() {
    return solid.value();
  }

  @Override
  public boolean is2D() {
    return false;
  }

  @Override
  public boolean isNPV() {
    return normalPerVertex.value();
  }

  @Override
  public boolean isCPV() {
    return colorPerVertex.value();
  }

  @Override
  public float getCreaseAngle() {
    return creaseAngle.getValue();
  }

  private boolean setHeight(RobFaceSet rob) {
    int xDim = xDimension.value();
    int zDim = zDimension.value();
    float xSpac = xSpacing.value();
    float zSpac = zSpacing.value();
    FloatArray heightVal = height.value();
    float[] height = heightVal.data();
    int heightCount = heightVal.size();
    // Needs at least a 2 by 2 grid, exactly xDim*zDim heights and positive spacing; otherwise both
    // arrays are emptied and the caller stops.
    if (xDim < 2 || zDim < 2 || heightCount != xDim * zDim || xSpac <= 0 || zSpac <= 0) {
      m_coords.clear();
      m_coordIndices.clear();
      return false;
    }

    // Puts x = xSpacing * column, y = height and z = zSpacing * row; with xSpacing 2, vertex (1,2)
    // becomes (4, h[k], zSpacing).
    m_coords.resize(xDim * zDim * 3);
    float[] coords = m_coords.data();
    for (int i = 0; i < zDim; i++) {
      for (int j = 0, k = i * xDim; j < xDim; j++, k++) {
        coords[3 * k] = xSpac * j;
        coords[3 * k + 1] = k < heightCount? height[k] : 0;
        coords[3 * k + 2] = zSpac * i;
      }
    }

    // Two triangles per grid cell, each terminated by -1.
    m_coordIndices.resize(8 * (xDim - 1) * (zDim - 1));
    int[] indices = m_coordIndices.data();
    int k = 0;
    for (int i = 0; i < zDim - 1; i++) {
      for (int j = 0; j < xDim - 1; j++) {
        // For a 3 by 2 grid, cell (0,0) gives triangle A = 1,0,3 and triangle B = 1,3,4. Triangle
        // A of cell c is number 2c and triangle B is 2c+1, which the normal helpers rely on.
        indices[k++] = i * xDim + j + 1;
        indices[k++] = i * xDim + j;
        indices[k++] = (i + 1) * xDim + j;
        indices[k++] = -1;

        indices[k++] = i * xDim + j + 1;
        indices[k++] = (i + 1) * xDim + j;
        indices[k++] = (i + 1) * xDim + j + 1;
        indices[k++] = -1;
      }
    }

    m_robCoord.setCoords(m_coords.data(), m_coords.size() / 3);
    rob.setCoordSet(m_robCoord);
    rob.setCoordIndex(m_coordIndices.data(), m_coordIndices.size());
    return true;
  }

  /**
   * Gives the angle in radians between two stored vectors. A zero-length vector yields NaN, which
   * never compares below creaseAngle, so it always ends a smoothing run.
   */
  private static float getAngle(float[] v, int offset1, int offset2) {
    return (float)Math.abs(
      Math.acos(
        Vec3f.dot(v, offset1, v, offset2) / (Vec3f.length(v, offset1) * Vec3f.length(v, offset2))
      )
    );
  }

  /**
   * Takes the triangles around one vertex, listed in fan order in face, and groups neighbours
   * whose face normals differ by less than creaseAngle. It sums each group's normals, normalizes
   * the sum into slot count of normals, and writes that slot into the vertex's corner of every
   * triangle in the group, at normalIndices[tri*4 + offset]. It returns the next free slot.
   */
  private static int creaseNormals(
    int faceSize, float[] normalToFace, int[] face, int[] offsets,
    float creaseAngle, float[] normals, int[] normalIndices, int count
  )
  {
    int to = faceSize;
    for (int i = 0; i < to;) {
      int normIndex = 3 * face[i % faceSize];
      float[] midNormal = {
        normalToFace[normIndex],
        normalToFace[normIndex + 1],
        normalToFace[normIndex + 2]
      };
      int k = i;
      // normIndex is reassigned to the next triangle here, so an accepted neighbour adds its own
      // normal. For example, if the angle from triangle 0 to 1 is small but from 1 to 2 is large,
      // triangles 0 and 1 share one slot and triangle 2 gets the next.
      while (k < to - 1 && getAngle(normalToFace, 3 * face[k % faceSize], normIndex = 3 * face[(k + 1) % faceSize]) < creaseAngle) {
        midNormal[0] += normalToFace[normIndex];
        midNormal[1] += normalToFace[normIndex + 1];
        midNormal[2] += normalToFace[normIndex + 2];
        k++;
      }
      // A six-triangle fan is cyclic. If the first run breaks early, scanning restarts just after
      // the break and covers a full turn using % faceSize, so a group that wraps from the last
      // triangle to the first is not split.
      if (i == 0 && k < to - 1 && faceSize == 6) {
        i = k + 1;
        to = i + faceSize;
      } else {
        // The last group of a fan, and any group that does not wrap, is finalized here.
        Vec3f.normalize(midNormal, 0, normals, count * 3);
        for (int n = i; n < k + 1; n++) {
          normalIndices[face[n % faceSize] * 4 + offsets[n % faceSize]] = count;
        }
        i = k + 1;
        ++count;
      }
    }
    return count;
  }

  /**
   * Handles vertices on row 0 from column 1 to xDim-2. Each touches triangles A and B of the cell
   * to the left at corner 0 and triangle A of the cell to the right at corner 1, which gives
   * offsets {0,0,1}.
   */
  private static int normalsBottom(int xDim, float[] normalToFace, float creaseAngle, float[] normals, int[] normalIndices, int count) {
    int[] bottomOffset = {0, 0, 1};
    int[] face = new int[3];
    for (int j = 1; j < xDim - 1; j++) {
      face[0] = 2 * (j - 1);
      face[1] = 2 * (j - 1) + 1;
      face[2] = 2 * j;
      count = creaseNormals(3, normalToFace, face, bottomOffset, creaseAngle, normals, normalIndices, count);
    }
    // Handles the bottom-right corner vertex, which lies only in both triangles of the last bottom
    // cell, each at corner 0.
    face[0] = 2 * (xDim - 2);
    face[1] = 2 * (xDim - 2) + 1;
    count = creaseNormals(2, normalToFace, face, bottomOffset, creaseAngle, normals, normalIndices, count);
    return count;
  }

  /**
   * Handles the interior vertices of the top row. Each uses triangle B of the left top cell at
   * corner 2, and triangles A and B of the right cell at corners 2 and 1.
   */
  private static int normalsTop(int xDim, int zDim, float[] normalToFace, float creaseAngle, float[] normals, int[] normalIndices, int count)
  {
    int[] topOffset = {2, 2, 1};
    int[] face = new int[3];
    for (int j = 1; j < xDim - 1; j++) {
      face[0] = (zDim - 2) * (xDim - 1) * 2 + 2 * (j - 1) + 1;
      face[1] = (zDim - 2) * (xDim - 1) * 2 + 2 * j;
      face[2] = (zDim - 2) * (xDim - 1) * 2 + 2 * j + 1;
      count = creaseNormals(3, normalToFace, face, topOffset, creaseAngle, normals, normalIndices, count);
    }
    return count;
  }

  /**
   * Handles the interior vertices of column 0. Each uses triangles A and B of the cell below at
   * corners 2 and 1, and triangle A of the cell above at corner 1.
   */
  private static int normalsLeft(int xDim, int zDim, float[] normalToFace, float creaseAngle, float[] normals, int[] normalIndices, int count) {
    int[] leftOffset = {2, 1, 1};
    int[] face = new int[3];
    for (int j = 1; j < zDim - 1; j++) {
      face[0] = 2 * (j - 1) * (xDim - 1);
      face[1] = 2 * (j - 1) * (xDim - 1) + 1;
      face[2] = 2 * j * (xDim - 1);
      count = creaseNormals(3, normalToFace, face, leftOffset, creaseAngle, normals, normalIndices, count);
    }
    // Handles the top-left corner vertex, found at corner 2 of triangle A and corner 1 of triangle
    // B of the last left cell.
    face[0] = 2 * (zDim - 2) * (xDim - 1);
    face[1] = 2 * (zDim - 2) * (xDim - 1) + 1;
    count = creaseNormals(2, normalToFace, face, leftOffset, creaseAngle, normals, normalIndices, count);
    return count;
  }

  /**
   * Handles the interior vertices of the last column. Each uses triangle B of the cell below at
   * corner 2, and both triangles of the cell above at corner 0.
   */
  private static int normalsRight(int xDim, int zDim, float[] normalToFace, float creaseAngle, float[] normals, int[] normalIndices, int count) {
    int[] rightOffset = {2, 0, 0};
    int[] face = new int[3];
    for (int j = 1; j < zDim - 1; j++) {
      face[0] = 2 * (j - 1) * (xDim - 1) + (xDim - 2) * 2 + 1;
      face[1] = 2 * j * (xDim - 1) + (xDim - 2) * 2;
      face[2] = 2 * j * (xDim - 1) + (xDim - 2) * 2 + 1;
      count = creaseNormals(3, normalToFace, face, rightOffset, creaseAngle, normals, normalIndices, count);
    }
    return count;
  }

  /**
   * Lists the six triangles around an interior vertex (i,j) in turning order: B of cell (i-1,j-1),
   * A and B of (i,j-1), A of (i,j), then B and A of (i-1,j).
   */
  private static int normalsCenter(int xDim, int zDim, float[] normalToFace, float creaseAngle, float[] normals, int[] normalIndices, int count) {
    int[] centerOffset = {2, 0, 0, 1, 1, 2};
    int[] nFace = new int[6];
    for (int i = 1; i < zDim - 1; i++) {
      for (int j = 1; j < xDim - 1; j++) {
        nFace[0] = 2 * (i - 1) * (xDim - 1) + 2 * (j - 1) + 1;
        nFace[1] = 2 * i * (xDim - 1) + 2 * (j - 1);
        nFace[2] = 2 * i * (xDim - 1) + 2 * (j - 1) + 1;
        nFace[3] = 2 * i * (xDim - 1) + 2 * j;
        nFace[4] = 2 * (i - 1) * (xDim - 1) + 2 * j + 1;
        nFace[5] = 2 * (i - 1) * (xDim - 1) + 2 * j;
        count = creaseNormals(6, normalToFace, nFace, centerOffset, creaseAngle, normals, normalIndices, count);
      }
    }
    return count;
  }

  /**
   * Smooths normals only when creaseAngle is positive: it builds one normal per face, then sends
   * each vertex through one helper covering the four corners, the edges and the interior.
   */
  private void setDefaultNormals(RobFaceSet rob) {
    int xDim = xDimension.value();
    int zDim = zDimension.value();
    float creaseAng = creaseAngle.value();
    if (creaseAng > 0.) {
      if (m_autoNormalIndices == null) {
        m_autoNormalIndices = new IntArray();
      }
      m_autoNormalIndices.resize(8 * (xDim - 1) * (zDim - 1));
      int[] normalIndices = m_autoNormalIndices.data();
      // Starting with -1 everywhere also leaves the fourth slot of each triangle as its -1
      // terminator.
      for (int k = 0; k < normalIndices.length; k++) {
        normalIndices[k] = -1;
      }
      // Holds two normals per cell: triangle A at 6*cell and triangle B at 6*cell+3.
      float[] srcNormals = new float[(xDim - 1) * (zDim - 1) * 2 * 3];
      int count = 0;
      boolean cw = !ccw.value();
      float[] v = new float[6];
      float[] coords = m_coords.data();
      for (int i = 0; i < zDim - 1; i++) {
        for (int j = 0; j < xDim - 1; j++) {
          // Both triangles take their edge vectors from vertex (i,j+1), the corner they share.
          int i0 = (i * xDim + j + 1) * 3;
          int i1 = ((i + 1) * xDim + j) * 3;
          v[0] = coords[i1] - coords[i0];
          v[1] = coords[i1 + 1] - coords[i0 + 1];
          v[2] = coords[i1 + 2] - coords[i0 + 2];
          i1 = (i * xDim + j) * 3;
          v[3] = coords[i1] - coords[i0];
          v[4] = coords[i1 + 1] - coords[i0 + 1];
          v[5] = coords[i1 + 2] - coords[i0 + 2];
          Vec3f.cross(v, 3, v, 0, srcNormals, count);
          i1 = ((i + 1) * xDim + j + 1) * 3;
          v[3] = coords[i1] - coords[i0];
          v[4] = coords[i1 + 1] - coords[i0 + 1];
          v[5] = coords[i1 + 2] - coords[i0 + 2];
          Vec3f.cross(v, 0, v, 3, srcNormals, count + 3);
          // Clockwise grids get all six components negated, so normals keep facing the same side
          // as the winding.
          if (cw) {
            int m = 6;
            while (--m >= 0) {
              srcNormals[count] = -srcNormals[count];
              count++;
            }
          } else {
            count += 6;
          }
        }
      }

      // Sized for one normal per triangle corner, the largest count grouping can produce; only the
      // first count normals are kept.
      float[] normals = new float[(xDim - 1) * (zDim - 1) * 6 * 3];
      Vec3f.normalize(srcNormals, 0, normals, 0);
      // The bottom-left vertex lies only in triangle 0, at corner 1, so it takes the normalized
      // triangle-0 normal in slot 0 and numbering continues from 1.
      normalIndices[1] = 0;
      count = 1;
      count = normalsBottom(xDim, srcNormals, creaseAng, normals, normalIndices, count);
      count = normalsTop(xDim, zDim, srcNormals, creaseAng, normals, normalIndices, count);
      count = normalsLeft(xDim, zDim, srcNormals, creaseAng, normals, normalIndices, count);
      count = normalsRight(xDim, zDim, srcNormals, creaseAng, normals, normalIndices, count);
      count = normalsCenter(xDim, zDim, srcNormals, creaseAng, normals, normalIndices, count);
      // The top-right vertex lies only in the last triangle, at corner 2, which is index length-2
      // of the index list.
      Vec3f.normalize(srcNormals, ((xDim - 1) * (zDim - 1) * 2 - 1) * 3, normals, count * 3);
      normalIndices[normalIndices.length - 2] = count;
      count += 1;

      if (m_autoNormals == null) {
        m_autoNormals = new FloatArray();
      }
      m_autoNormals.assign(normals, count * 3);
      m_robNormal.setNormals(m_autoNormals.data(), m_autoNormals.size() / 3);
      rob.setNormSet(m_robNormal);
      rob.setNormalIndex(m_autoNormalIndices.data(), m_autoNormalIndices.size());
      rob.setHints(4, 4);
    } else {
      // With no crease angle, generated normals are dropped and bit 4 is cleared.
      m_autoNormalIndices = null;
      m_autoNormals = null;
      m_robNormal.setNormals(null, 0);
      rob.setNormSet(null);
      rob.setNormalIndex(null, 0);
      rob.setHints(0, 4);
    }
  }

  /**
   * An explicit Normal node is used directly; otherwise normals are generated from the current
   * heights.
   */
  private void setNormal(RobFaceSet rob) {
    if ((m_state & HasNormal) != 0) {
      if (m_autoNormalIndices == null) {
        m_autoNormalIndices = new IntArray();
      }
      Normal n = (Normal)normal.getUnwrappedValue();
      if (normalPerVertex.value()) {
        // Clearing the generated indices makes getNormalIndices return the coordinate indices,
        // giving one normal per grid vertex.
        m_autoNormalIndices.clear();
        rob.setNormalIndex(m_coordIndices.data(), m_coordIndices.size());
        rob.setHints(4, 4);
      } else {
        int xDim = xDimension.value();
        int zDim = zDimension.value();
        // Per-face mode repeats each cell number twice, so both triangles of cell i use normal i.
        m_autoNormalIndices.resize((xDim - 1) * (zDim - 1) * 2);
        int[] indices = m_autoNormalIndices.data();
        for (int i = 0; i < (xDim - 1) * (zDim - 1); i++) {
          indices[i * 2] = i;
          indices[i * 2 + 1] = i;
        }
        rob.setNormalIndex(m_autoNormalIndices.data(), m_autoNormalIndices.size());
        rob.setHints(0, 4);
      }
      rob.setNormSet(n.getRobThing());
    } else {
      setDefaultNormals(rob);
    }
  }

  /**
   * The texture-coordinate index list is always the coordinate index list, whichever source is
   * used.
   */
  private void setTexCoord(RobFaceSet rob) {
    if ((m_state & HasTexCoord) != 0) {
      TextureCoordinate tc = (TextureCoordinate)texCoord.getUnwrappedValue();
      m_texCoords.clear();
      m_robTexCoord.setTexCoords(null, 0);
      rob.setTexCoordSet(tc.getRobThing());
    } else { // Set automatic texture coordinates for vertices.
      int xDim = xDimension.value();
      int zDim = zDimension.value();
      if (xDim < 2 || zDim < 2 || height.size() != xDim * zDim || xSpacing.value() <= 0 || zSpacing.value() <= 0) {
        m_texCoords.clear();
      } else {
        // Sets u = column/(xDim-1) and v = row/(zDim-1); with xDim 3 the u values are 0, 0.5 and
        // 1.
        m_texCoords.resize(xDim * zDim * 2);
        float[] txc = m_texCoords.data();
        xDim--;
        zDim--;
        for (int i = 0, k = 0; i <= zDim; i++) {
          for (int j = 0; j <= xDim; j++) {
            txc[k++] = (float)j / xDim;
            txc[k++] = (float)i / zDim;
          }
        }
      }
      m_robTexCoord.setTexCoords(m_texCoords.data(), m_texCoords.size() / 2);
      rob.setTexCoordSet(m_robTexCoord);
    }
    rob.setTexCoordIndex(m_coordIndices.data(), m_coordIndices.size());
  }

  /**
   * Colors are linked only when the Color node holds enough entries for the mode; otherwise the
   * color set is unlinked.
   */
  private void setColor(RobFaceSet rob) {
    boolean colorCountIsValid;
    if ((m_state & HasColor) != 0) {
      Color c = (Color)color.getUnwrappedValue();
      int xDim = xDimension.value();
      int zDim = zDimension.value();
      if (colorPerVertex.value()) {
        // Per-vertex colors need no index list, so the renderer gets null indices.
        m_colorIndices = null;
        colorCountIsValid = c.color.size() >= xDim * zDim;
      } else {
        colorCountIsValid = c.color.size() >= (xDim - 1) * (zDim - 1);
        if (colorCountIsValid) {
          if (m_colorIndices == null) {
            m_colorIndices = new IntArray();
          }
          // Rebuilds the repeated cell indices only when the grid size changed, since the pattern
          // depends on nothing else.
          if (m_colorIndices.size() != (xDim - 1) * (zDim - 1) * 2) {
            m_colorIndices.resize((xDim - 1) * (zDim - 1) * 2);
            int[] indices = m_colorIndices.data();
            for (int i = 0, k = 0; i < (xDim - 1) * (zDim - 1); i++) {
              indices[k++] = i;
              indices[k++] = i;
            }
          }
        }
      }
      rob.setColorSet(colorCountIsValid ? c.getRobThing() : null);
      if (colorCountIsValid && m_colorIndices != null) {
        rob.setColorIndex(m_colorIndices.data(), m_colorIndices.size());
      } else {
        rob.setColorIndex(null, 0);
      }
    } else {
      m_colorIndices = null;
      rob.setColorSet(null);
      rob.setColorIndex(null, 0);
    }
  }

  /**
   * Narrows the candidates by name length and first character, then confirms with a full
   * comparison. For example, "cow" has length 3, so it is tested against "ccw" and gives null.
   */
  @Override
  public Field field(String name) {
    Field f = null;
    String knownName = null;
    char firstChar;
    switch (name.length()) {
      case 3:
        knownName = "ccw";
        f = ccw;
        break;
      case 5:
        firstChar = name.charAt(0);
        if (firstChar == 'c') {
          knownName = "color";
          f = color;
        } else if (firstChar == 's') {
          knownName = "solid";
          f = solid;
        }
        break;
      case 6:
        firstChar = name.charAt(0);
        if (firstChar == 'h') {
          knownName = "height";
          f = height;
        } else if (firstChar == 'n') {
          knownName = "normal";
          f = normal;
        }
        break;
      case 8:
        firstChar = name.charAt(0);
        if (firstChar == 't') {
          knownName = "texCoord";
          f = texCoord;
        } else if (firstChar == 'x') {
          knownName = "xSpacing";
          f = xSpacing;
        } else if (firstChar == 'z') {
          knownName = "zSpacing";
          f = zSpacing;
        }
        break;
      case 10:
        firstChar = name.charAt(0);
        if (firstChar == 's') {
          knownName = "set_height";
          f = set_height;
        } else if (firstChar == 'x') {
          knownName = "xDimension";
          f = xDimension;
        } else if (firstChar == 'z') {
          knownName = "zDimension";
          f = zDimension;
        }
        break;
      case 11:
        knownName = "creaseAngle";
        f = creaseAngle;
        break;
      case 14:
        knownName = "colorPerVertex";
        f = colorPerVertex;
        break;
      case 15:
        knownName = "normalPerVertex";
        f = normalPerVertex;
        break;
      default:
        break;
    }
    // The reference comparison accepts an identical string object without calling equals.
    if (knownName != null && knownName != name && !knownName.equals(name)) {
      f = null;
    }
    return f;
  }

  /**
   * The boolean result of composeGeometry is ignored here.
   */
  @Override
  public void validate() {
    super.validate();
    composeGeometry();
  }

}
