/*
 * Holds the fields of an indexed polygon mesh node and turns them into calls on a renderer
 * face-set object. Field events and child-node replacements set bits in m_state: Has bits record
 * which child slots hold the expected node type, and Push bits record which arrays or child sets
 * must be resent. composeGeometry reads those bits together with each child's modification stamp,
 * validates and if needed tessellates the polygons, builds a planar texture mapping when no
 * texture coordinates are given, and pushes only what changed. The data getters serve the
 * tessellated geometry when one exists and the raw fields otherwise.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.TessellatedFaceSetNode;
import com.syrofen.cortonaj3d.core.behaviours.Geometrical;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.core.util.IntArray;
import com.syrofen.cortonaj3d.renderer.api.RobFaceSet;
import com.syrofen.cortonaj3d.renderer.api.RobTexCoordSet;
import com.syrofen.cortonaj3d.vrml.fields.MFInt32;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;
import com.syrofen.cortonaj3d.vrml.fields.SFNode;

/** IndexedFaceSet geometry node. */
public final class IndexedFaceSet extends TessellatedFaceSetNode 
	  implements Geometrical
{
	/**
	 * Incoming index events; whenFieldChanged copies each into its matching index field, and
	 * completeChanges empties the event buffer afterwards.
	 */
	public final MFInt32 set_colorIndex = new MFInt32(1);
	public final MFInt32 set_coordIndex = new MFInt32(1);
	public final MFInt32 set_normalIndex = new MFInt32(1);
	public final MFInt32 set_texCoordIndex = new MFInt32(1);
	public final SFNode color = new SFNode(3);
	public final SFNode coord = new SFNode(3);
	public final SFNode normal = new SFNode(3);
	public final SFNode texCoord = new SFNode(3);
	public final SFBool ccw = new SFBool(0, true);
	public final MFInt32 colorIndex = new MFInt32(0);
	public final SFBool colorPerVertex = new SFBool(0, true);
	public final SFBool convex = new SFBool(0, true);
	public final MFInt32 coordIndex = new MFInt32(0);
	public final SFFloat creaseAngle = new SFFloat(0);
	public final MFInt32 normalIndex = new MFInt32(0);
	public final SFBool normalPerVertex = new SFBool(0, true);
	public final SFBool solid = new SFBool(0, true);
	public final MFInt32 texCoordIndex = new MFInt32(0);

	/**
	 * Has bits mirror whether a child slot currently holds the node type that the getters and
	 * composeGeometry cast it to, so those casts run only when the bit is set.
	 */
	private static final int HasColor = 0x00000001;
	private static final int HasCoord = 0x00000002;
	private static final int HasTexCoord = 0x00000004;
	private static final int HasNormal = 0x00000008;
	/**
	 * Push bits mark data that composeGeometry must resend to the face-set object; composeGeometry
	 * clears all of them at once through PushAnything.
	 */
	private static final int PushColor = 0x00000010;
	private static final int PushColorIndex = 0x00000020;
	private static final int PushCoord = 0x00000040;
	private static final int PushCoordIndex = 0x00000080;
	private static final int PushNormal = 0x00000100;
	private static final int PushNormalIndex = 0x00000200;
	private static final int PushTexCoord = 0x00000400;
	private static final int PushTexCoordIndex = 0x00000800;

	/**
	 * Combined Has and Push bits, shared by the change handlers, the getters and composeGeometry.
	 */
	private int m_state;

	/**
	 * Last modification stamp seen on each child node; a differing stamp reports that child as
	 * changed even when no Push bit is set.
	 */
	private int m_labelColor = 0;
	private int m_labelCoord = 0;
	private int m_labelNormal = 0;
	private int m_labelTexCoord = 0;

	/**
	 * Generated planar texture coordinates and their renderer set, present only while no
	 * TextureCoordinate child exists; a non-null m_defaultRobTexCoord is the signal that the
	 * default mapping is in use.
	 */
	private FloatArray m_defaultTexCoords;
	private IntArray m_defaultTexCoordIndices; // Used only when not every point is referenced
	private RobTexCoordSet m_defaultRobTexCoord;

	public IndexedFaceSet(Context context) {
		super(context);
	}

	/**
	 * Recomputes HasColor from the slot's current content and always requests a resend, so
	 * clearing the slot also resends a null color set.
	 */
	private void whenColorChanged() {
		if (color.getUnwrappedValue() instanceof Color) {
			m_state |= HasColor;
		} else {
			m_state &= ~HasColor;
		}

		m_state |= PushColor;
	}

	private void whenCoordChanged() {
		if (coord.getUnwrappedValue() instanceof Coordinate) {
			m_state |= HasCoord;
		} else {
			m_state &= ~HasCoord;
		}

		m_state |= PushCoord;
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

	@Override
	protected void whenFieldChanged(Field field) {
		if (field == set_colorIndex) {
			colorIndex.assign(field);
			m_state |= PushColorIndex;
		} else if (field == set_coordIndex) {
			coordIndex.assign(field);
			m_state |= PushCoordIndex;
		} else if (field == set_normalIndex) {
			normalIndex.assign(field);
			m_state |= PushNormalIndex;
		} else if (field == set_texCoordIndex) {
			texCoordIndex.assign(field);
			m_state |= PushTexCoordIndex;
		} else if (field == color) {
			whenColorChanged();
		} else if (field == coord) {
			whenCoordChanged();
		} else if (field == normal) {
			whenNormalChanged();
		} else if (field == texCoord) {
			whenTexCoordChanged();
		}

		enqueueCompleteChanges();
	}

	@Override
	public void whenRendererChanged() {
		super.whenRendererChanged();

		if (!enterTraverse0()) {
			return;
		}

		try {
			color.whenRendererChanged();
			coord.whenRendererChanged();
			normal.whenRendererChanged();
			texCoord.whenRendererChanged();
		} finally {
			exitTraverse();
		}

		// Dropping the default set and marking everything makes the next compose treat points as
		// changed, which rebuilds the default mapping through getRenderWorkshop() when no
		// TextureCoordinate child exists.
		m_defaultRobTexCoord = null;
		m_state |= PushAnything;
	}

	@Override
	public void initialize() {
		m_state |= PushColorIndex;
		m_state |= PushCoordIndex | PushNormalIndex | PushTexCoordIndex;
		whenColorChanged();
		whenCoordChanged();
		whenNormalChanged();
		whenTexCoordChanged();
		super.initialize();
	}

	@Override
	protected void completeChanges() {
		// The chain stops at the first set Push index bit, so one call empties at most one event
		// buffer before requesting a redraw.
		if ((m_state & PushColorIndex) != 0) {
			set_colorIndex.value().clear();
		} else if ((m_state & PushCoordIndex) != 0) {
			set_coordIndex.value().clear();
		} else if ((m_state & PushNormalIndex) != 0) {
			set_normalIndex.value().clear();
		} else if ((m_state & PushTexCoordIndex) != 0) {
			set_texCoordIndex.value().clear();
		}

		setNeedRedraw();
	}

	@Override
	public FloatArray getCoords() {
		// Tessellated geometry takes precedence; without it the raw point list of the Coordinate
		// child is returned, or null when the slot holds no Coordinate.
		TessellatedFaceSetNode.RealGeometry g = getTessellatedGeometry();
		if (g != null) {
			return g.getCoords();
		}

		if ((m_state & HasCoord) != 0) {
			Coordinate c = (Coordinate)coord.getUnwrappedValue();
			return c.point.value();
		}

		return null;
	}

	@Override
	public IntArray getCoordIndices() {
		TessellatedFaceSetNode.RealGeometry g = getTessellatedGeometry();
		return g == null ? coordIndex.value() : g.getCoordIndices();
	}

	@Override
	public FloatArray getTexCoords() {
		TessellatedFaceSetNode.RealGeometry g = getTessellatedGeometry();
		if (g != null) {
			return g.getTexCoords();
		}

		// While the default mapping exists its generated array is returned instead of any child
		// data.
		if (m_defaultRobTexCoord != null) {
			return m_defaultTexCoords;
		}

		if ((m_state & HasTexCoord) != 0) {
			TextureCoordinate tc = (TextureCoordinate)texCoord.getUnwrappedValue();
			return tc.point.value();
		}

		return null;
	}

	@Override
	public IntArray getTexCoordIndices() {
		final TessellatedFaceSetNode.RealGeometry g = getTessellatedGeometry();
		if (g != null) {
			return g.getTexCoordIndices();
		}

		// The default index list is null when every point received its own texture coordinate, so
		// callers get null in that case.
		return m_defaultRobTexCoord != null ? m_defaultTexCoordIndices : texCoordIndex.value();
	}

	@Override
	public FloatArray getNormals() {
		TessellatedFaceSetNode.RealGeometry g = getTessellatedGeometry();
		if (g != null) {
			return g.getNormals();
		}

		if ((m_state & HasNormal) != 0) {
			Normal n = (Normal)normal.getUnwrappedValue();
			return n.vector.value();
		}

		return null;
	}

	@Override
	public IntArray getNormalIndices() {
		TessellatedFaceSetNode.RealGeometry g = getTessellatedGeometry();
		return g == null ? normalIndex.value() : g.getNormalIndices();
	}

	@Override
	public FloatArray getColors() {
		TessellatedFaceSetNode.RealGeometry g = getTessellatedGeometry();
		if (g != null) {
			return g.getColors();
		}
		if ((m_state & HasColor) != 0) {
			Color c = (Color)color.getUnwrappedValue();
			return c.color.value();
		}

		return null;
	}

	@Override
	public IntArray getColorIndices() {
		TessellatedFaceSetNode.RealGeometry g = getTessellatedGeometry();
		return g == null ? colorIndex.value() : g.getColorIndices();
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
		return  normalPerVertex.value();
	}

	@Override
	public boolean isCPV() {
		return colorPerVertex.value();
	}

	@Override
	public float getCreaseAngle() {
		return creaseAngle.getValue();
	}

	private boolean hasColorChanged() {
		// Reading the stamp also stores it, so each of these checks reports a given modification
		// once; calling it twice in one compose would see no change the second time.
		if ((m_state & HasColor) != 0) {
			Color c = (Color)color.getUnwrappedValue();

			if (m_labelColor != c.getLastModified()) {
				m_labelColor = c.getLastModified();
				return true;
			}
		}

		return (m_state & PushColor) != 0;
	}

	private boolean hasCoordChanged() {
		if ((m_state & HasCoord) != 0) {
			Coordinate c = (Coordinate)coord.getUnwrappedValue();
			if (m_labelCoord != c.getLastModified()) {
				m_labelCoord = c.getLastModified();
				return true;
			}
		}

		return (m_state & PushCoord) != 0;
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

	/**
	 * Every Push bit, used both to test for pending work and to clear or force all resends.
	 */
	private static int PushAnything = 
			PushColor | PushCoord | PushNormal | PushTexCoord |
			PushColorIndex | PushCoordIndex | PushNormalIndex | PushTexCoordIndex;

	@Override
	public boolean composeGeometry() {
		boolean hasColorChanged 	= hasColorChanged();
		boolean hasCoordChanged 	= hasCoordChanged();
		boolean hasNormalChanged 	= hasNormalChanged();
		boolean hasTexCoordChanged 	= hasTexCoordChanged();

		int state = m_state;
		if ((state & PushAnything) == 0
				&& !hasColorChanged
				&& !hasCoordChanged
				&& !hasNormalChanged
				&& !hasTexCoordChanged) {
			// Returns true when nothing is pending; false is returned only when there is no
			// Coordinate child or validation rejects the points.
			return true;
		}

		// Push bits are cleared from the field while the local copy keeps them, so bits added
		// below affect only this call; a failed validation is not retried until something changes
		// again.
		m_state &= ~PushAnything;

		if ((state & HasCoord) == 0) {
			resetFaceset();
			return false;
		}

		// Points count as changed when the Coordinate child changed or a new coordIndex arrived;
		// only then are they validated.
		final boolean hasPointsChanged = hasCoordChanged || ((state & PushCoordIndex) != 0);

		final Coordinate c = (Coordinate)coord.getUnwrappedValue();
		if (hasPointsChanged) {
			if (!validateFaceSet(c.point.value(), coordIndex.value())) {
				return false;
			}
		}

		// Tessellation is redone for new points, or, if the mesh was tessellated before, for any
		// change in per-vertex data or their indices, since the tessellated arrays are derived
		// from them.
		final boolean mightNeedTessellation = hasPointsChanged
				|| (wasTessellated() && (hasTexCoordChanged || hasNormalChanged || hasColorChanged
					|| (state & (PushTexCoordIndex | PushColorIndex | PushNormalIndex)) != 0));

		// Without a TextureCoordinate child a planar mapping is generated on point changes; once a
		// child appears, the default data is discarded; both cases force texture set and index
		// resends.
		if ((state & HasTexCoord) == 0) {
			if (hasPointsChanged) {
				createDefaultTextureMapping(c.point.value(), coordIndex.value());
				state |= PushTexCoord | PushTexCoordIndex;
			}
		} else {
			if (m_defaultRobTexCoord != null) {
				clearDefaultTexCoords();
				state |= PushTexCoord | PushTexCoordIndex;
			}
		}

		if (!isTriangulated()) {
			if (mightNeedTessellation) {
				// A failed tessellation forces every resend in this call so the untessellated data
				// goes to the face set in full.
				if (!performTessellation()) {
					state |= PushAnything;
				}
			}
		}

		final RobFaceSet rob = (RobFaceSet)getRobThing();
		// The raw arrays and child sets are pushed only for untessellated meshes.
		if (!wasTessellated()) {
			if (hasPointsChanged) {
				rob.setCoordSet(c.getRobThing());
				final IntArray ci = coordIndex.value();
				rob.setCoordIndex(ci.data(), ci.size());
			}

			if ((state & PushTexCoord) != 0) {
				if ((state & HasTexCoord) != 0) {
					final TextureCoordinate tc = (TextureCoordinate)texCoord.getUnwrappedValue();
					rob.setTexCoordSet(tc.getRobThing());
				} else {
					rob.setTexCoordSet(m_defaultRobTexCoord);
				}
			}

			if ((state & PushTexCoordIndex) != 0) {
				final IntArray tci = m_defaultRobTexCoord != null
						? m_defaultTexCoordIndices
						: texCoordIndex.value();
				rob.setTexCoordIndex(tci.data(), tci.size());
			}

			if ((state & PushNormal) != 0) {
				if ((m_state & HasNormal) != 0) {
					final Normal n = (Normal)normal.getUnwrappedValue();
					rob.setNormSet(n.getRobThing());
				} else {
					rob.setNormSet(null);
				}
			}

			if ((state & PushNormalIndex) != 0) {
				final IntArray ni = normalIndex.value();
				rob.setNormalIndex(ni.data(), ni.size());
			}

			if ((state & PushColor) != 0) {
				if ((state & HasColor) != 0) {
					final Color co = (Color)color.getUnwrappedValue();
					rob.setColorSet(co.getRobThing());
				} else {
					rob.setColorSet(null);
				}
			}

			if ((state & PushColorIndex) != 0) {
				final IntArray ni = colorIndex.value();
				rob.setColorIndex(ni.data(), ni.size());
			}
		}

		rob.setCreaseAngle(creaseAngle.value());

		// Hint bits: 2 = ccw, 8 = color per vertex, 4 = normal per vertex, 1 = solid
		int hints = ccw.value() ? 2 : 0;

		if (colorPerVertex.value()) {
			hints |= 8;
		}

		if (normalPerVertex.value()) {
			hints |= 4;
		}

		if (solid.value()) {
			hints |= 1;
		}

		rob.setHints(hints);
		return true;
	}

	private void createDefaultTextureMapping(FloatArray coordsArray, IntArray coordIndexValue) {
		// Builds one texture coordinate per referenced point from the two widest bounding-box
		// axes, both divided by the widest extent.
		final int[] coordIndex = coordIndexValue.data();
		final int coordIndexCount = coordIndexValue.size();
		final float[] coords = coordsArray.data();
		final int coordsCount = coordsArray.size();

		// Map point index to texture coordinate index
		final int[] idxMap = new int[coordsCount + 1];
		for (int i = 0; i < idxMap.length; i++) {
			idxMap[i] = -1;
		}

		int i;
		// Leading separators are skipped so the first real point gets texture index 0.
		for (i = 0; i < coordIndexCount; i++) {
			if (coordIndex[i] != -1) {
				break;
			}
		}

		// Slot 0 is preset to a non-negative value so separators never take a texture index; it is
		// reset to -1 after numbering so separators map to -1.
		idxMap[0] = 0;
		int vertexUsed = 0;
		// Points get texture indices in first-use order; for coordIndex 2,0,-1,2,3 the points 2, 0
		// and 3 receive 0, 1 and 2, and vertexUsed ends at 3.
		for (; i < coordIndexCount; i++) {
			int pointIndex = coordIndex[i];
			if (idxMap[pointIndex + 1] == -1) {
				idxMap[pointIndex + 1] = vertexUsed;
				vertexUsed++;
			}
		}

		if (m_defaultTexCoords == null) {
			m_defaultTexCoords = new FloatArray();
		}

		//  Two floats for one point index
		m_defaultTexCoords.resize(2 * vertexUsed);

		// When vertexUsed equals coordsArray.size(), coordinates are stored at each point's own
		// index and no separate index list is kept.
		final boolean defTCIndex = (vertexUsed == coordsCount);

		idxMap[0] = -1;
		if (!defTCIndex) {
			if (m_defaultTexCoordIndices == null) {
				m_defaultTexCoordIndices = new IntArray();
			}

			m_defaultTexCoordIndices.resize(coordIndexCount);
			final int[] indices = m_defaultTexCoordIndices.data();
			// Each entry is the mapped texture index of its point, with -1 kept for separators.
			for (i = 0; i < coordIndexCount; i++) {
				indices[i] = idxMap[coordIndex[i] + 1];
			}
		} else {
        	m_defaultTexCoordIndices = null;
		}

		// The box is read as minimum x, y, z in slots 0 to 2 and maximum in 3 to 5, as the
		// subtractions use it.
		final float[] bbox = getBoundingBox();
		final float xSize = bbox[3] - bbox[0];
		final float ySize = bbox[4] - bbox[1];
		final float zSize = bbox[5] - bbox[2];
		int si, ti;
		// The largest extent becomes s and the next largest t; with extents x 4, y 2, z 1, s uses
		// x and t uses y.
		if (xSize >= ySize && xSize >= zSize) {
			si = 0;
			ti = ySize >= zSize ? 1 : 2;
		} else if (ySize >= xSize && ySize >= zSize) {
			si = 1;
			ti = xSize >= zSize ? 0 : 2;
		} else {
			si = 2;
			ti = xSize >= ySize ? 0 : 1;
		}

		// Both axes are divided by the s extent, so s spans 0 to 1 and t keeps the box
		// proportions; in the example above, a point 2 along x and 1 along y from the minimum gets
		// 0.5 and 0.25.
		final float scale = bbox[si + 3] - bbox[si];
		final float[] orig = new float[]{bbox[0], bbox[1], bbox[2]};

		final float[] texCoords = m_defaultTexCoords.data();
		for (i = 0; i < coordIndexCount; i++) {
			int pointIndex = coordIndex[i];
			// Resetting the map entry after writing makes each point written once even when it
			// appears in several faces.
			if (idxMap[pointIndex + 1] != -1) {
				int k = 2 * (defTCIndex ? pointIndex : idxMap[pointIndex + 1]);
				idxMap[pointIndex + 1] = -1;
				texCoords[k] = (coords[3 * pointIndex + si] - orig[si]) / scale;
				texCoords[k + 1] = (coords[3 * pointIndex + ti] - orig[ti]) / scale;
			}
		}

		if (m_defaultRobTexCoord == null) {
			m_defaultRobTexCoord = getRenderWorkshop().newTexCoordSet();
		}

		// The renderer set is created once and refilled on later calls.
		m_defaultRobTexCoord.setTexCoords(texCoords, texCoords.length / 2);
	}

	private void clearDefaultTexCoords() {
		m_defaultRobTexCoord = null;
		m_defaultTexCoords = null;
		m_defaultTexCoordIndices = null;
	}

	@Override
	public Field field(String name) {
		Field f = null;
		String expected = null;
		int c;

		// Pick the candidate by name length and a distinguishing character, then confirm the full name
		switch(name.length()) {
		case 3:
			expected = "ccw"; f = ccw; break;
		case 5:
			c = name.charAt(3);
			if (c == 'i') {
				expected = "solid"; f = solid;
			} else if (c == 'o') {
				expected = "color"; f = color;
			} else if (c == 'r') {
				expected = "coord"; f = coord;
			}
			break;
		case 6:
			c = name.charAt(0);
	 		if (c == 'c') {
				expected = "convex"; f = convex;
			} else if (c == 'n') {
				expected = "normal"; f = normal;
			}
			break;
		case 8:
			expected = "texCoord"; f = texCoord;
			break;
		case 10:
			c = name.charAt(2);
			if (c == 'l') {
				expected = "colorIndex"; f = colorIndex;
			} else if (c == 'o') {
				expected = "coordIndex"; f = coordIndex;
			}
			break;
		case 11:
			c = name.charAt(0);
			if (c == 'c') {
				expected = "creaseAngle"; f = creaseAngle;
			} else if (c == 'n') {
				expected = "normalIndex"; f = normalIndex;
			}
			break;
		case 13:
			expected = "texCoordIndex"; f = texCoordIndex;
			break;
		case 14:
			c = name.charAt(6);
			if (c == 'e') {
				expected = "colorPerVertex"; f = colorPerVertex;
			} else if (c == 'l') {
				expected = "set_colorIndex"; f = set_colorIndex;
			} else if (c == 'o') {
				expected = "set_coordIndex"; f = set_coordIndex;
			}
			break;
		case 15:
			c = name.charAt(0);
			if (c == 'n') {
				expected = "normalPerVertex"; f = normalPerVertex;
			} else if (c == 's') {
				expected = "set_normalIndex"; f = set_normalIndex;
			}
			break;
		case 17:
			expected = "set_texCoordIndex"; f = set_texCoordIndex;
			break;
		}

		if (expected != null && expected != name && !expected.equals(name)) { // !!! Is name ever interned ?
			f = null;
		}

		return f;
	}

	@Override
	public void initFixedTypeInfo() {
		// The type info is static, so this call replaces the one shared by every instance.
		_ti = new NodeTypeInfo(this);
	}

	@Override
	public void validate() {
		// Marking everything before composing makes validation resend the whole mesh regardless of
		// recorded changes.
		m_state |= PushAnything;
		super.validate();
		composeGeometry();
	}

	@Override
	public NodeTypeInfo getTypeInfo() {
		return _ti;
	}

	private static NodeTypeInfo _ti;

}
