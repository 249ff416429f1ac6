/*
 * Builds a 24-sided cone as an indexed face set and hands it to the renderer. composeGeometry
 * fills this instance's vertex and normal arrays from height and bottomRadius. It then passes
 * them, with texture coordinates and index lists shared by every Cone, to renderer objects from
 * the context's RenderKit. getIndices picks the side-only, bottom-only or combined index list
 * according to the side and bottom flags, cutting and caching the single-part lists from the
 * combined one. A field or renderer change clears the cached coordinate set, so the next
 * composeGeometry, which validate also calls, rebuilds everything.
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
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;

/**
 * VRML node "Cone". A very simple geometry template.
 */
public class Cone extends FaceSetNode implements Geometrical {
	/**
	 * The size of the bottom of the cone.
	 */
	public final SFFloat bottomRadius = new SFFloat(0, 1.0f);
	/**
	 * The height of the cone along its y-axis.
	 */
	public final SFFloat height = new SFFloat(0, 2.0f);
	/**
	 * Specifies whether to fill the side polygons.
	 */
	public final SFBool side = new SFBool(0, true);
	/**
	 * Specifies whether to fill the bottom circle.
	 */
	public final SFBool bottom = new SFBool(0, true);

	/**
	 * Holds 25 vertices: rim points 0 to 23 on the base circle, then the apex at index 24 (floats
	 * 72 to 74).
	 */
	private final FloatArray m_coords = new FloatArray(24 * 3 + 3);
	private final FloatArray m_normals = new FloatArray(24 * 3 + 3);
	/**
	 * Static, so one set of texture coordinates serves every Cone: 50 side pairs (two per column u
	 * = k/24 for k = 0..24), then 24 pairs for the bottom disc.
	 */
	private static final FloatArray m_texCoords = new FloatArray();
	/**
	 * Three groups of three slots at offsets 0, 3 and 6 (coord, texcoord, normal); within a group,
	 * slot 0 is side only, slot 1 is bottom only and slot 2 is both parts.
	 */
	private static final IntArray m_indicesStore[] = new IntArray[9];

	/**
	 * @see com.syrofen.cortonaj3d.core.Node#initFixedTypeInfo()
	 */
	public void initFixedTypeInfo() {
		// _ti is static, so each call replaces the type info seen by all Cone instances.
		_ti = new NodeTypeInfo(this);
	}

	/**
	 * @see com.syrofen.cortonaj3d.core.Node#getTypeInfo()
	 */
	public NodeTypeInfo getTypeInfo() {
		return _ti;
	}

	private RobCoordSet m_robCoord;
	private RobTexCoordSet m_robTexCoord;
	private RobNormSet m_robNorm;
	private static NodeTypeInfo _ti;

	/**
	 * Constructor.
	 * 
	 * @param context -
	 *            execution context.
	 */
	public Cone(Context context) {
		super(context);
		m_coords.resize(24 * 3 + 3);
		m_normals.resize(24 * 3 + 3);
	}

	/** @see com.syrofen.cortonaj3d.core.Node#whenFieldChanged */
	public void whenFieldChanged(Field field) {
		// Only the coordinate set is dropped; composeGeometry tests it alone and replaces all
		// three renderer sets when it rebuilds.
		m_robCoord = null;
		setNeedRedraw();
		super.whenFieldChanged(field);
	}

	/**
	 * @see com.syrofen.cortonaj3d.core.Node#whenRendererChanged()
	 */
	public void whenRendererChanged() {
		super.whenRendererChanged();
		// The old renderer sets belong to the previous renderer, so all three are dropped to force
		// composeGeometry to rebuild them from the new RenderKit.
		if (m_robCoord != null) {
			m_robCoord = null;
			m_robTexCoord = null;
			m_robNorm = null;
		}
	}

	/**
	 * @see com.syrofen.cortonaj3d.core.behaviours.Geometrical#composeGeometry
	 */
	public boolean composeGeometry() {
		// Geometry is cached; whenRendererChanged and whenFieldChanged clear m_robCoord so the next
		// call rebuilds it.
		if (m_robCoord != null) return true;

		RenderKit workshop = getContext().getRenderWorkshop();
		m_robCoord = workshop.newCoordSet3D();
		m_robTexCoord = workshop.newTexCoordSet();
		m_robNorm = workshop.newNormSet();
		// The static texture coordinates never change, so they are set before the empty-geometry
		// check; 148 floats / 2 = 74 pairs.
		m_robTexCoord.setTexCoords(m_texCoords.data(), m_texCoords.size() / 2);

		// With neither part enabled, getIndices would return null, so the geometry is reset and
		// false is returned instead.
		if (!side.value() && !bottom.value()) {
			resetGeometry();
			return false;
		}
		// 2π / 24 = 15 degrees between neighbouring rim vertices.
		final float angleStep = (float) ((2 * Math.PI) / 24);
		float v[] = { 0f, -height.value() / 2, -bottomRadius.value() };
		// For the default radius 1 and height 2, angle = atan(0.5) ≈ 0.464, so normalY ≈ 0.447 and
		// cos ≈ 0.894; the side normal (0.894·sin, 0.447, 0.894·cos) is unit length and tilts
		// upward by the cone's slope.
		final float angle = (float) Math.atan2(bottomRadius.value(), height.value());
		final float normalY = (float) Math.sin(angle);
		final float cos = (float) Math.cos(angle);
		float[] coords = m_coords.data(), normals = m_normals.data();
		float curAngle = 0.0f;
		boolean hasSide = side.value();
		int i = 0;
		// Each pass writes v rotated by curAngle at coords[i] and advances i by exactly 3, with or
		// without normals, so the loop ends after 24 rim vertices with i = 72.
		do {
			Vec3f.rotateZX(v, 0, curAngle, coords, i);
			if (hasSide) {
				// At curAngle 0 this gives (0, 0.447, -0.894) for the defaults, pointing outward
				// toward the first rim vertex at z = -bottomRadius.
				normals[i++] = (float) Math.sin(curAngle + Math.PI) * cos;
				normals[i++] = normalY;
				normals[i++] = (float) Math.cos(curAngle + Math.PI) * cos;
			}
			else i += 3;
			curAngle += angleStep;
		}
		while (i < 24 * 3);
		// The apex sits at (0, height/2, 0), above the rim plane at -height/2, so the cone is
		// centred on the origin.
		coords[i] = 0;
		coords[i + 1] = height.value() / 2;
		coords[i + 2] = 0;
		// With sides, the downward bottom normal goes to slot 24, the slot the bottom face's
		// normal indices use; without sides it goes to slot 0 and no normal index is passed.
		if (!hasSide) i = 0;
		normals[i] = 0;
		normals[i + 1] = -1;
		normals[i + 2] = 0;
		// validateFaceSet comes from the base class and checks the fresh vertices against the
		// current coordinate indices; on false nothing is sent to the renderer.
		if (!validateFaceSet(getCoords(), getCoordIndices())) {
			return false;
		}
		m_robCoord.setCoords(coords, coords.length / 3);
		m_robNorm.setNormals(m_normals.data(), m_normals.size() / 3);
		RobFaceSet rob = (RobFaceSet) getRobThing();
		rob.setCoordSet(m_robCoord);
		IntArray indices = getIndices(CoordIndicesOffset);
		rob.setCoordIndex(indices.data(), indices.size());
		rob.setTexCoordSet(m_robTexCoord);
		indices = getIndices(TexCoordIndicesOffset);
		rob.setTexCoordIndex(indices.data(), indices.size());
		rob.setNormSet(m_robNorm);
		// render hint flags; 4 is added when per-vertex normals are supplied
		int hints = 3;
		// Per-vertex normal indices and hint bit 4 are set only when sides exist; the bottom-only
		// case gets a null normal index.
		if (hasSide) {
			indices = getIndices(NormalIndicesOffset);
			rob.setNormalIndex(indices.data(), indices.size());
			hints |= 4;
		}
		else rob.setNormalIndex(null, 0);
		rob.setHints(hints);
		return true;
	}

	public FloatArray getCoords() {
		return m_coords;
	}

	public IntArray getCoordIndices() {
		return getIndices(CoordIndicesOffset);
	}

	public FloatArray getTexCoords() {
		return m_texCoords;
	}

	public IntArray getTexCoordIndices() {
		return getIndices(TexCoordIndicesOffset);
	}

	public FloatArray getNormals() {
		return m_normals;
	}

	public IntArray getNormalIndices() {
		return getIndices(NormalIndicesOffset);
	}

	public FloatArray getColors() {
		return null;
	}

	public IntArray getColorIndices() {
		return null;
	}

	public boolean isCCW() {
		return true;
	}

	public boolean isSolid() {
		return true;
	}

	public boolean is2D() {
		return false;
	}

	public boolean isNPV() {
		return true;
	}

	public boolean isCPV() {
		return true;
	}

	public float getCreaseAngle() {
		return 0.0f;
	}

	private static int CoordIndicesOffset = 0;
	private static int TexCoordIndicesOffset = 3;
	private static int NormalIndicesOffset = 6;
	static {
		// Side face k uses texture pairs 2k+2, 2k+3, 2k+1, 2k, so the two apex copies get u =
		// (k+1)/24 and k/24 at v = 1 and each face maps to its own strip column.
		m_texCoords.attach(new float[] { 0f, 0f, 0f, 1f, 0.041667f, 0f, 0.041667f, 1f, 0.083333f,
				0f, 0.083333f, 1f, 0.125f, 0f, 0.125f, 1f, 0.166667f, 0f, 0.166667f, 1f, 0.208333f,
				0f, 0.208333f, 1f, 0.25f, 0f, 0.25f, 1f, 0.291667f, 0f, 0.291667f, 1f, 0.333333f,
				0f, 0.333333f, 1f, 0.375f, 0f, 0.375f, 1f, 0.416667f, 0f, 0.416667f, 1f, 0.458333f,
				0f, 0.458333f, 1f, 0.5f, 0f, 0.5f, 1f, 0.541667f, 0f, 0.541667f, 1f,
				0.583333f, 0f, 0.583333f, 1f, 0.625f, 0f, 0.625f, 1f, 0.666667f, 0f, 0.666667f,
				1f, 0.708333f, 0f, 0.708333f, 1f, 0.75f, 0f, 0.75f, 1f, 0.791667f, 0f,
				0.791667f, 1f, 0.833333f, 0f, 0.833333f, 1f, 0.875f, 0f, 0.875f, 1f, 0.916667f,
				0f, 0.916667f, 1f, 0.958333f, 0f, 0.958333f, 1f, 1f, 0f, 1f, 1f,
				0.5f, 0f, // for bottomFaceSet
				0.37059f, 0.017037f, 0.25f, 0.066987f, 0.146447f, 0.146447f,
				0.066987f, 0.25f, 0.017037f, 0.37059f, 0f, 0.5f,
				0.017037f, 0.629409f, 0.066987f, 0.75f, 0.146446f, 0.853553f,
				0.25f, 0.933013f, 0.37059f, 0.982963f, 0.5f, 1f,
				0.629409f, 0.982963f, 0.75f, 0.933013f, 0.853553f, 0.853554f,
				0.933013f, 0.75f, 0.982963f, 0.62941f, 1f, 0.5f,
				0.982963f, 0.370591f, 0.933013f, 0.25f, 0.853554f, 0.146447f, 0.75f,
				0.066987f, 0.62941f, 0.017037f
		});
		IntArray coordIndices = new IntArray();
		// Each side face (k+1, 24, 24, k) repeats the apex, making a quad of a triangle: 24 × 5 =
		// 120 entries. The bottom polygon lists rims 23 down to 0 plus -1, giving 25 more.
		coordIndices
				.attach(new int[] { 1, 24, 24, 0, -1, 2, 24, 24, 1, -1, 3, 24, 24, 2, -1,
						4, 24, 24, 3, -1, 5, 24, 24, 4, -1, 6, 24, 24, 5, -1, 7, 24, 24, 6, -1, 8,
						24, 24, 7, -1, 9, 24, 24, 8, -1, 10, 24, 24, 9, -1, 11, 24, 24, 10, -1,
						12, 24, 24, 11, -1, 13, 24, 24, 12, -1, 14, 24, 24, 13, -1, 15, 24, 24, 14,
						-1, 16, 24, 24, 15, -1, 17, 24, 24, 16, -1, 18, 24, 24, 17, -1, 19, 24, 24, 18,
						-1, 20, 24, 24, 19, -1, 21, 24, 24, 20, -1, 22, 24, 24, 21, -1, 23, 24, 24, 22,
						-1, 0, 24, 24, 23, -1, 23, 22, 21, 20, 19, 18, 17, 16, 15, 14, 13, 12, 11, 10,
						9, 8, 7, 6, 5, 4, 3, 2, 1, 0, -1 });
		m_indicesStore[CoordIndicesOffset + 2] = coordIndices;
		IntArray texIndices = new IntArray();
		// Bottom rim vertex k maps to texture pair 50 + k, after the 50 side pairs.
		texIndices
				.attach(new int[] { 2, 3, 1, 0, -1, 4, 5, 3, 2, -1, 6, 7, 5, 4, -1, 8, 9, 7,
						6, -1, 10, 11, 9, 8, -1, 12, 13, 11, 10, -1, 14, 15, 13, 12, -1, 16, 17, 15,
						14, -1, 18, 19, 17, 16, -1, 20, 21, 19, 18, -1, 22, 23, 21, 20, -1, 24, 25,
						23, 22, -1, 26, 27, 25, 24, -1, 28, 29, 27, 26, -1, 30, 31, 29, 28, -1, 32, 33,
						31, 30, -1, 34, 35, 33, 32, -1, 36, 37, 35, 34, -1, 38, 39, 37, 36, -1, 40, 41,
						39, 38, -1, 42, 43, 41, 40, -1, 44, 45, 43, 42, -1, 46, 47, 45, 44, -1, 48, 49,
						47, 46, -1, 73, 72, 71, 70, 69, 68, 67, 66, 65, 64, 63, 62, 61, 60, 59, 58,
						57, 56, 55, 54, 53, 52, 51, 50, -1 });
		m_indicesStore[TexCoordIndicesOffset + 2] = texIndices;
		IntArray normalIndices = new IntArray();
		// In side face k the two apex copies take the normals of rims k+1 and k, so the apex
		// shading follows the face; every bottom vertex uses normal 24.
		normalIndices
				.attach(new int[] { 1, 1, 0, 0, -1, 2, 2, 1, 1, -1, 3, 3, 2, 2, -1, 4, 4, 3,
						3, -1, 5, 5, 4, 4, -1, 6, 6, 5, 5, -1, 7, 7, 6, 6, -1, 8, 8, 7, 7, -1, 9, 9,
						8, 8, -1, 10, 10, 9, 9, -1, 11, 11, 10, 10, -1, 12, 12, 11, 11, -1, 13, 13,
						12, 12, -1, 14, 14, 13, 13, -1, 15, 15, 14, 14, -1, 16, 16, 15, 15, -1, 17, 17,
						16, 16, -1, 18, 18, 17, 17, -1, 19, 19, 18, 18, -1, 20, 20, 19, 19, -1, 21, 21,
						20, 20, -1, 22, 22, 21, 21, -1, 23, 23, 22, 22, -1, 0, 0, 23, 23, -1, 24, 24,
						24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24,
						24, 24, 24, -1 });
		m_indicesStore[NormalIndicesOffset + 2] = normalIndices;
	}

	/**
	 * Maps the side bit (1) and bottom bit (2) to a slot: side only gives 1 - 1 = 0, bottom only 2
	 * - 1 = 1, both 3 - 1 = 2. Missing single-part slots are cut from the combined list in slot 2
	 * and cached in the static store, so every Cone shares them.
	 */
	private IntArray getIndices(int offset) {
		int type = 0;
		if (side.value()) type |= 1;
		if (bottom.value()) type |= 2;
		if (type == 0) return null;
		type--;
		if (m_indicesStore[offset + type] != null) return m_indicesStore[offset + type];
		// Side only copies entries 0 to 119; bottom only copies the 25 entries starting at 120,
		// which the combined list lays out in that order.
		int count = type == 0 ? 30 * 4 : 25;
		int first = type == 0 ? 0 : 30 * 4;
		IntArray indices = new IntArray(count);
		indices.assign(m_indicesStore[offset + 2].data(), first, count);
		m_indicesStore[offset + type] = indices;
		return indices;
	}

	/** @see com.syrofen.cortonaj3d.core.Node#field */
	public Field field(String name) {
		Field result = null;
		String expected = null;
		// Names are sorted first by length and first letter; the final check drops any name that
		// matched only by its shape, such as a four-letter name other than "side".
		switch (name.length()) {
		case 4:
			expected = "side";
			result = side;
			break;
		case 6: {
			char ch = name.charAt(0);
			if (ch == 'b') {
				expected = "bottom";
				result = bottom;
			}
			else if (ch == 'h') {
				expected = "height";
				result = height;
			}
		}
			break;
		case 12:
			expected = "bottomRadius";
			result = bottomRadius;
			break;
		}
		// The identity test lets an interned name skip equals; any unknown length leaves expected
		// null, so result stays null.
		if (expected != null && expected != name && !expected.equals(name)) result = null;
		return result;
	}

	/** @see com.syrofen.cortonaj3d.core.Node#validate() */
	public void validate() {
		super.validate();
		// The geometry is built during validation; later calls reuse the cache until a field or
		// renderer change clears it.
		composeGeometry();
	}
}
