/*
 * Builds the triangle-free polygon mesh of a cylinder with 24 slices and hands it to the
 * renderer's face-set objects. composeGeometry computes 48 vertices per instance from height and
 * radius, then picks shared index, normal and texture tables according to the bottom, side and top
 * flags through the getter methods and passes them all to the RobFaceSet. The static tables are
 * shared by every instance, because they depend only on the three flags, not on size. Clearing
 * m_robCoord, on a field change or a renderer change, is what makes the next composeGeometry call
 * rebuild the mesh.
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

public final class Cylinder extends FaceSetNode implements Geometrical {

    /**
     * Defaults give a cylinder 2 units tall with radius 1 and both caps and the side shown; the
     * three boolean flags select which static tables the getters return.
     */
    public final SFBool bottom = new SFBool(0, true);
    public final SFFloat height = new SFFloat(0, 2.0f);
    public final SFFloat radius = new SFFloat(0, 1.0f);
    public final SFBool side = new SFBool(0, true);
    public final SFBool top = new SFBool(0, true);
    /**
     * Kept per instance because the vertex positions depend on this node's height and radius,
     * unlike the static tables below.
     */
    private final FloatArray m_coords = new FloatArray();
    /**
     * Lazily filled cache of coordinate index lists, one slot per non-empty combination of the
     * bottom, side and top flags (bitmask value minus one).
     */
    private static final IntArray[] m_coordIndices = new IntArray[7];
    private static final FloatArray m_texCoords = new FloatArray();
    /**
     * Slot 0 holds bottom, side and top; slot 2 holds top then bottom; slot 1 is derived lazily
     * from slot 0.
     */
    private static final IntArray[] m_texCoordIndices = new IntArray[3];
    /**
     * Slot 0 holds the side normals plus the up and down cap normals; slots 1 and 2 are built
     * lazily for cap-only meshes.
     */
    private static final FloatArray[] m_normals = new FloatArray[3];
    private static final IntArray[] m_normalIndices = new IntArray[2];

    /** Robust component */
    private RobCoordSet m_robCoord;
    private RobTexCoordSet m_robTexCoord;
    private RobNormSet m_robNorm;

    /**
     * Static, so the value from the latest initFixedTypeInfo call is shared by all Cylinder nodes.
     */
    private static NodeTypeInfo typeInfo;

    @Override
    public void initFixedTypeInfo() {
        typeInfo = new NodeTypeInfo(this);
    }

    @Override
    public NodeTypeInfo getTypeInfo() {
        return typeInfo;
    }

    public Cylinder(Context context) {
        super(context);
    }

    @Override
    public void whenFieldChanged(Field field) {
        // Dropping the coordinate set marks the geometry as stale, so the next composeGeometry
        // call skips its early return and rebuilds everything from the new field values.
        m_robCoord = null;
        setNeedRedraw();
        super.whenFieldChanged(field);
    }

    @Override
    public void whenRendererChanged() {
        super.whenRendererChanged();
        // Only a node that was already composed needs its render objects dropped, so they get
        // recreated from the new renderer's RenderKit on the next compose.
        if (m_robCoord != null) { // has robust component
            // re-compose
            m_robCoord = null;
            m_robTexCoord = null;
            m_robNorm = null;
        }
    }

    @Override
    public boolean composeGeometry() {
        // already composed ?
        if (m_robCoord != null) {
            return true;
        }
        // create robust component
        RenderKit workshop = getContext().getRenderWorkshop();
        // Fresh coordinate, texture coordinate and normal sets are requested on every rebuild; the
        // non-null m_robCoord is also the "already composed" marker checked above.
        m_robCoord = workshop.newCoordSet3D();
        m_robTexCoord = workshop.newTexCoordSet();
        m_robNorm = workshop.newNormSet();
        // validate parameters
        if (height.value() < 0 || radius.value() < 0) {
            // A negative height or radius clears the geometry and reports failure; zero values
            // pass and give a degenerate mesh.
            resetGeometry();
            return false;
        }
        // 2π / 24 gives a step of 15 degrees between slices.
        float angleStep = (float) ((2 * Math.PI) / SLICES);
        float curAngle = 0;
        // create coordinates (24 slices, bottom ring then mirrored top ring)
        float[] vertex = new float[]{0, -height.value() / 2, -radius.value()};
        // 24 vertices times 3 floats times 2 rings gives 144 floats: indices 0 to 23 form the
        // bottom ring and 24 to 47 the top ring.
        m_coords.resize(SLICES * 3 * 2);
        float[] coords = m_coords.data();
        // i walks the bottom ring and j the matching top-ring vertex 24 positions later. With the
        // defaults the starting vertex is (0, -1, -1), rotated 15 degrees further on each pass.
        for (int i = 0, j = SLICES * 3; i < SLICES * 3; i += 3, j += 3) {
            Vec3f.rotateZX(vertex, 0, curAngle, coords, i);
            coords[j] = coords[i];
            // Negating y copies the bottom vertex up to y = +height / 2, so vertex k + 24 sits
            // directly above vertex k.
            coords[j + 1] = -coords[i + 1];
            coords[j + 2] = coords[i + 2];
            curAngle += angleStep;
        }
        // validate coordinates
        if (!validateFaceSet(m_coords, getCoordIndices())) {
            // Validation runs against the index list picked by the current flags, so the check
            // matches exactly the faces that will be drawn.
            return false;
        }

        // pass coordinates to robust component
        m_robCoord.setCoords(m_coords.data(), m_coords.size() / 3);
        // pass tex coordinates to robust component
        m_robTexCoord.setTexCoords(m_texCoords.data(), m_texCoords.size() / 2);
        // pass normals to robust component
        FloatArray normals = getNormals();
        m_robNorm.setNormals(normals.data(), normals.size() / 3);
        // pass topology to robust component
        IntArray coordIdx = getCoordIndices();
        IntArray texCoordIdx = getTexCoordIndices();
        IntArray normalIdx = getNormalIndices();
        // Starts with the two low hint bits; bit 4 is added only when a normal index array is
        // supplied.
        int hints = 3;
        // The node's render object is expected to be a RobFaceSet, which receives the sets and all
        // index arrays.
        RobFaceSet faceSet = (RobFaceSet) getRobThing();
        faceSet.setCoordSet(m_robCoord);
        faceSet.setCoordIndex(coordIdx.data(), coordIdx.size());
        faceSet.setTexCoordSet(m_robTexCoord);
        faceSet.setTexCoordIndex(texCoordIdx.data(), texCoordIdx.size());
        faceSet.setNormSet(m_robNorm);
        // Without the side there are no normal indices, so the cap normals are used in face order,
        // top first, as getNormals arranges.
        if (normalIdx != null) {
            faceSet.setNormalIndex(normalIdx.data(), normalIdx.size());
            hints |= 4;
        } else {
            faceSet.setNormalIndex(null, 0);
        }
        faceSet.setHints(hints);
        return true;
    }

    @Override  // Coordinated
    public FloatArray getCoords() {
        return m_coords;
    }

    @Override  // IndexedFaceSet
    public IntArray getCoordIndices() {
        // Encodes the flags as a bitmask: bottom 1, side 2, top 4. For example bottom and top
        // without side gives 5, which is cached in slot 4.
        int type = (bottom.value() ? 1 : 0)
                + (side.value() ? 2 : 0)
                + (top.value() ? 4 : 0);
        if (type == 0) {
            return null;   // None
        }
        // Shifting down by one maps the seven non-zero masks onto slots 0 to 6.
        type--;
        if (m_coordIndices[type] == null) {
            IntArray indices = new IntArray();
            // With the side present the order is bottom, side, top, matching slot 0 of the texture
            // and normal index tables.
            if (side.value()) {
                if (bottom.value()) {
                    indices.add(m_coordInidicesSeed[0]);   // bottom
                }
                indices.add(m_coordInidicesSeed[1]); // side
                if (top.value()) {
                    indices.add(m_coordInidicesSeed[2]);   // top
                }
            } else {
                // Without the side the caps come top first, matching the order of the cap-only
                // normals {up, down} and texture index slot 2.
                if (top.value()) {
                    indices.add(m_coordInidicesSeed[2]);   // top
                }
                if (bottom.value()) {
                    indices.add(m_coordInidicesSeed[0]);   // bottom
                }
            }
            m_coordIndices[type] = indices;
        }
        return m_coordIndices[type];
    }

    @Override  // IndexedFaceSet
    public FloatArray getTexCoords() {
        return m_texCoords;
    }

    @Override  // IndexedFaceSet
    public IntArray getTexCoordIndices() {
        // Slot 1 comes from slot 0 by assign with 25, which is the length of the bottom face block
        // (24 indices plus its -1 terminator).
        if (!bottom.value() && side.value()) {
            if (m_texCoordIndices[1] == null) {
                m_texCoordIndices[1] = new IntArray();
                m_texCoordIndices[1].assign(m_texCoordIndices[0].data(), 25,
                        -1);
            }
            return m_texCoordIndices[1];
        }
        // Top without side uses slot 2 (top then bottom); every other case uses slot 0, which
        // begins with the bottom block.
        return m_texCoordIndices[(top.value() && !side.value()) ? 2 : 0];
    }

    @Override  // IndexedFaceSet
    public FloatArray getNormals() {
        // With the side shown, the full table of 26 normals is used; cap-only meshes get small
        // tables holding just the cap normals in face order.
        if (side.value()) {
            return m_normals[0];
        }
        if (top.value()) {
            if (m_normals[1] == null) {
                m_normals[1] = new FloatArray();
                m_normals[1].attach(new float[]{0, 1, 0, 0, -1, 0});
            }
            return m_normals[1];
        }
        if (bottom.value()) {
            if (m_normals[2] == null) {
                m_normals[2] = new FloatArray();
                m_normals[2].attach(new float[]{0, -1, 0});
            }
            return m_normals[2];
        }
        return null;
    }

    @Override  // IndexedFaceSet
    public IntArray getNormalIndices() {
        // Cap-only meshes return null here, so composeGeometry sends no normal indices and sets no
        // bit 4 in the hints.
        if (!side.value()) {
            return null;
        }
        if (bottom.value()) {
            return m_normalIndices[0];
        }
        if (m_normalIndices[1] == null) {
            m_normalIndices[1] = new IntArray();
            // Skips the 25-entry bottom block of slot 0 so the list matches a side-and-top mesh.
            m_normalIndices[1].assign(m_normalIndices[0].data(), 25, -1);
        }
        return m_normalIndices[1];
    }

    @Override // IndexedFaceSet
    public FloatArray getColors() {
        return null;
    }

    @Override // IndexedFaceSet
    public IntArray getColorIndices() {
        return null;
    }

    @Override // FaceSet
    public boolean isCCW() {
        return true;
    }

    @Override // FaceSet
    public boolean isSolid() {
        return true;
    }

    @Override // FaceSet
    public boolean is2D() {
        return false;
    }

    @Override // FaceSet
    public boolean isNPV() {
        // Normals are per vertex only when the side is present, so the curved wall can share
        // normals between neighbouring quads.
        return side.value();
    }

    @Override // FaceSet
    public boolean isCPV() {
        return true;
    }

    @Override // FaceSet
    public float getCreaseAngle() {
        return 0;
    }
    private static final int SLICES = 24;
    /**
     * The bottom cap lists vertices 23 down to 0 and the top cap 24 up to 47, so the two caps wind
     * in opposite directions. Each side quad is bottom k+1, top k+1, top k, bottom k; the last
     * quad wraps to {0, 24, 47, 23}.
     */
    private static final int[][] m_coordInidicesSeed = {
        // bottom:
        {23, 22, 21, 20, 19, 18, 17, 16, 15, 14, 13, 12,
            11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, -1},
        // side:
        {1, 25, 24, 0, -1, 2, 26, 25, 1, -1, 3, 27, 26, 2, -1, 4, 28, 27,
            3, -1, 5, 29, 28, 4, -1, 6, 30, 29, 5, -1, 7, 31, 30, 6, -1, 8, 32, 31,
            7, -1, 9, 33, 32, 8, -1, 10, 34, 33, 9, -1, 11, 35, 34, 10, -1, 12, 36,
            35, 11, -1, 13, 37, 36, 12, -1, 14, 38, 37, 13, -1, 15, 39, 38, 14, -1,
            16, 40, 39, 15, -1, 17, 41, 40, 16, -1, 18, 42, 41, 17, -1, 19, 43, 42,
            18, -1, 20, 44, 43, 19, -1, 21, 45, 44, 20, -1, 22, 46, 45, 21, -1, 23,
            47, 46, 22, -1, 0, 24, 47, 23, -1},
        // top:
        {24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36,
            37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, -1}
    };

    static {
        // create normals (side, then top and bottom)
        m_normals[0] = new FloatArray();
        // The first 24 normals are unit vectors with y equal to 0, one per slice; index 24 is up
        // and index 25 is down.
        m_normals[0].attach(new float[]{
            0.0f, 0.0f, -1.0f, -0.258819f, 0.0f, -0.965926f, -0.5f,
            0.0f, -0.866025f, -0.707107f, 0.0f, -0.707107f, -0.866025f,
            0.0f, -0.5f, -0.965926f, 0.0f, -0.258819f, -1.0f, 0.0f, -0.0f,
            -0.965926f, 0.0f, 0.258819f, -0.866026f, 0.0f, 0.5f, -0.707107f,
            0.0f, 0.707107f, -0.5f, 0.0f, 0.866025f, -0.258819f, 0.0f,
            0.965926f, -0.0f, 0.0f, 1.0f, 0.258819f, 0.0f, 0.965926f,
            0.5f, 0.0f, 0.866026f, 0.707106f, 0.0f, 0.707107f, 0.866025f,
            0.0f, 0.5f, 0.965926f, 0.0f, 0.258819f, 1.0f, 0.0f, 0.0f,
            0.965926f, 0.0f, -0.258819f, 0.866026f, 0.0f, -0.499999f,
            0.707107f, 0.0f, -0.707106f, 0.500001f, 0.0f, -0.866025f,
            0.25882f, 0.0f, -0.965926f, 0.0f, 1.0f, 0.0f, 0.0f, -1.0f, 0.0f,});

        m_normalIndices[0] = new IntArray();
        // Bottom face vertices all use normal 25 (down) and top face vertices normal 24 (up); each
        // side quad uses the normals of its two slices, such as {1, 1, 0, 0} for the first quad.
        m_normalIndices[0].attach(new int[]{
            25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25,
            25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, -1,
            1, 1, 0, 0, -1, 2, 2, 1, 1, -1, 3, 3, 2, 2, -1,
            4, 4, 3, 3, -1, 5, 5, 4, 4, -1, 6, 6, 5, 5, -1,
            7, 7, 6, 6, -1, 8, 8, 7, 7, -1, 9, 9, 8, 8, -1,
            10, 10, 9, 9, -1, 11, 11, 10, 10, -1, 12, 12, 11, 11, -1,
            13, 13, 12, 12, -1, 14, 14, 13, 13, -1, 15, 15, 14, 14, -1,
            16, 16, 15, 15, -1, 17, 17, 16, 16, -1, 18, 18, 17, 17, -1,
            19, 19, 18, 18, -1, 20, 20, 19, 19, -1, 21, 21, 20, 20, -1,
            22, 22, 21, 21, -1, 23, 23, 22, 22, -1, 0, 0, 23, 23, -1,
            24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24,
            24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, -1,});
        // create texture coordinates (side, then caps)
        m_texCoords.attach(new float[]{
                    0.0f, 0.0f, 0.0f, 1.0f, 0.041667f, 0.0f, 0.041667f, 1.0f, 0.083333f, 0.0f, 0.083333f, 1.0f, 0.125f, 0.0f,
                    0.125f, 1.0f, 0.166667f, 0.0f, 0.166667f, 1.0f, 0.208333f, 0.0f, 0.208333f, 1.0f, 0.25f, 0.0f, 0.25f, 1.0f,
                    0.291667f, 0.0f, 0.291667f, 1.0f, 0.333333f, 0.0f, 0.333333f, 1.0f, 0.375f, 0.0f, 0.375f, 1.0f, 0.416667f,
                    0.0f, 0.416667f, 1.0f, 0.458333f, 0.0f, 0.458333f, 1.0f, 0.5f, 0.0f, 0.5f, 1.0f, 0.541667f, 0.0f, 0.541667f, 1.0f,
                    0.583333f, 0.0f, 0.583333f, 1.0f, 0.625f, 0.0f, 0.625f, 1.0f, 0.666667f, 0.0f, 0.666667f, 1.0f, 0.708333f, 0.0f,
                    0.708333f, 1.0f, 0.75f, 0.0f, 0.75f, 1.0f, 0.791667f, 0.0f, 0.791667f, 1.0f, 0.833333f, 0.0f, 0.833333f, 1.0f,
                    0.875f, 0.0f, 0.875f, 1.0f, 0.916667f, 0.0f, 0.916667f, 1.0f, 0.958333f, 0.0f, 0.958333f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f,
                    0.5f, 0.0f, 0.37059f, 0.017037f, 0.25f, 0.066987f, 0.146447f, 0.146447f, 0.066987f, 0.25f, 0.017037f, 0.37059f, 0.0f, 0.5f,
                    0.017037f, 0.629409f, 0.066987f, 0.75f, 0.146447f, 0.853553f, 0.25f, 0.933013f, 0.37059f, 0.982963f, 0.5f, 1.0f, 0.629409f,
                    0.982963f, 0.75f, 0.933013f, 0.853553f, 0.853554f, 0.933013f, 0.75f, 0.982963f, 0.62941f, 1.0f, 0.5f, 0.982963f, 0.370591f, 0.933013f,
                    0.25f, 0.853554f, 0.146447f, 0.75f, 0.066988f, 0.62941f, 0.017037f, 0.5f, 1.0f, 0.37059f, 0.982963f, 0.25f, 0.933013f, 0.146447f,
                    0.853553f, 0.066987f, 0.75f, 0.017037f, 0.62941f, 0.0f, 0.5f, 0.017037f, 0.370591f, 0.066987f, 0.25f, 0.146447f, 0.146447f, 0.25f, 0.066987f,
                    0.37059f, 0.017037f, 0.5f, 0.0f, 0.629409f, 0.017037f, 0.75f, 0.066987f, 0.853553f, 0.146446f, 0.933013f, 0.25f, 0.982963f, 0.37059f, 1.0f,
                    0.5f, 0.982963f, 0.629409f, 0.933013f, 0.75f, 0.853554f, 0.853553f, 0.75f, 0.933012f, 0.62941f, 0.982963f});
        // The texture coordinates hold 50 side pairs, 25 columns with u stepping by 1/24 and v at
        // 0 and 1, followed by the bottom cap pairs at 50 to 73 and the top cap pairs at 74 to 97.
        // The last side quad uses columns 48 and 49 at u = 1 rather than reusing u = 0, so the
        // texture does not wrap across the seam.
        m_texCoordIndices[0] = new IntArray();
        m_texCoordIndices[0].attach(new int[]{
            // bottom:
            73, 72, 71, 70, 69, 68, 67, 66, 65, 64, 63, 62,
            61, 60, 59, 58, 57, 56, 55, 54, 53, 52, 51, 50, -1,
            // side:
            2, 3, 1, 0, -1, 4, 5, 3, 2, -1, 6, 7, 5, 4, -1, 8, 9, 7, 6, -1,
            10, 11, 9, 8, -1, 12, 13, 11, 10, -1, 14, 15, 13, 12, -1,
            16, 17, 15, 14, -1, 18, 19, 17, 16, -1, 20, 21, 19, 18, -1,
            22, 23, 21, 20, -1, 24, 25, 23, 22, -1, 26, 27, 25, 24, -1,
            28, 29, 27, 26, -1, 30, 31, 29, 28, -1, 32, 33, 31, 30, -1,
            34, 35, 33, 32, -1, 36, 37, 35, 34, -1, 38, 39, 37, 36, -1,
            40, 41, 39, 38, -1, 42, 43, 41, 40, -1, 44, 45, 43, 42, -1,
            46, 47, 45, 44, -1, 48, 49, 47, 46, -1,
            // top:
            74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85,
            86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97, -1});
        // Same cap blocks as slot 0 but top first, for meshes without a side.
        m_texCoordIndices[2] = new IntArray();
        m_texCoordIndices[2].attach(new int[]{
            // top:
            74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85,
            86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97, -1,
            // bottom:
            73, 72, 71, 70, 69, 68, 67, 66, 65, 64, 63, 62,
            61, 60, 59, 58, 57, 56, 55, 54, 53, 52, 51, 50, -1});
    }

    @Override
    public Field field(String name) {
        Field field = null;
        String id = null;
        int len = name.length();
        // Narrows the candidate by name length and, for six letters, by the first character, then
        // confirms the full name below. For example "radios" reaches "radius" and fails the
        // equality check, returning null.
        if (len == 3) {
            id = "top";
            field = top;
        } else if (len == 4) {
            id = "side";
            field = side;
        } else if (len == 6) {
            switch (name.charAt(0)) {
            case 'b':
                id = "bottom";
                field = bottom;
                break;
            case 'h':
                id = "height";
                field = height;
                break;
            case 'r':
                id = "radius";
                field = radius;
                break;
            }
        }
        // The identity test is a shortcut for names that are the same String object as the
        // literal; equals covers every other matching name.
        if (id != null && (id == name || id.equals(name))) {
            return field;
        }
        return null;
    }

    @Override
    public void validate() {
        super.validate();
        // Composing during validation builds the mesh immediately, instead of waiting for the
        // first draw.
        composeGeometry();
    } // validate
}
