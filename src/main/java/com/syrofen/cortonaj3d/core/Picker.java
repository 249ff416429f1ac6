package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.core.behaviours.Geometry;
import com.syrofen.cortonaj3d.core.behaviours.PickInfo;
import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.core.util.IntArray;
import com.syrofen.cortonaj3d.core.util.Pos;
import com.syrofen.cortonaj3d.core.util.Vec3f;
import com.syrofen.cortonaj3d.vrml.nodes.Layer3D;
import com.syrofen.cortonaj3d.vrml.nodes.Panel;

import java.util.HashSet;

/**
 * The <code>Picker</code> class is used to identify the geometry that was <code>pick</code>ed. An object
 * of this class has the information about intersection of the pick ray and face, that is returned while traversing its
 * scene.
 */
public final class Picker extends GeometryTraversalState
{
    private static final int COORD_INDEXES_IN_BOX = 30;
    private HashSet<Node> m_skipNodes = new HashSet<Node>();
    private float m_pickedDistance;
    private final int[] m_pickedTriangle = new int[3];
    private float[] m_pickedBary = new float[3];
    private final float[] m_pickedPos = new float[12];
    private final ArrayT<Node> m_pickedChain = new ArrayT<Node>();
    private Geometry m_pickedGeometry;
    private float[] m_rayOrig = new float[3];
    private float[] m_rayDir = new float[3];
    private boolean m_solid;
    private byte[] m_flags;

    private final Ray m_ray = new Ray();
    private float m_distanceScale = 1.0f;
    private final ArrayT<float[]> m_rayStack = new ArrayT<float[]>();

    private int m_lastPickedIndex = -1;
    private Layer m_lastPickedLayer = null;

    private static final class Ray
    {
        private final float[] org = new float[3];
        private final float[] dir = new float[3];
        private final float[] right = new float[3];
        private final float[] up = new float[3];
        private float u;
        private float r;
        private float o;

        public Ray()
        {
        }

        public void set(float[] rayOrig, float[] rayDir)
        {
            Vec3f.copy(rayOrig, org);
            Vec3f.copy(rayDir, dir);
            update();
        }

        private void update()
        {
            Vec3f.makeOrthogonal(dir, up);
            Vec3f.cross(up, dir, right);

            u = Vec3f.dot(org, up);
            r = Vec3f.dot(org, right);
            o = Vec3f.dot(org, dir);
        }

        public float getProjection(float x, float y, float z)
        {
            return x * dir[0] + y * dir[1] + z * dir[2] - o;
        }

        public float getProjection(float[] v)
        {
            return Vec3f.dot(v, dir) - o;
        }

        public float getUpDistance(float[] v)
        {
            return Vec3f.dot(v, up) - u;
        }

        public float getRightDistance(float[] v)
        {
            return Vec3f.dot(v, right) - r;
        }
    }

    /**
     * Create a <code>Picker</code> with a zero pick ray.
     */
    public Picker()
    {
        super(5);
        reset();
    }

    /**
     * Create a <code>Picker</code> with the specified pick ray.
     * 
     * @param rayOrig
     *            the origin of ray in world coordinates.
     * @param rayDir
     *            the pointing direction of ray.
     */
    public Picker(float[] rayOrig, float[] rayDir)
    {
        super(5);
        setPickRay(rayOrig, rayDir);
    }

    /**
     * Adds the node <code>n</code> in the skip set.
     * 
     * @param n
     *            the node that is to be skipped by <code>Picker</code>.
     */
    public void addSkipNode(Node n)
    {
        m_skipNodes.add(n);
    }

    /**
     * Removes the node <code>n</code> from the skip set.
     * 
     * @param n
     *            the node that is to be removed from skip set.
     */
    public boolean removeSkipNode(Node n)
    {
        return m_skipNodes.remove(n);
    }

    /**
     * Removes all the element in the skip set.
     */
    public void clearSkipNodes()
    {
        m_skipNodes.clear();
    }

    /**
     * Returns an array of nodes to be skipped.
     * 
     * @return the array of nodes to be skipped.
     */
    public Object[] getSkipNodesArray()
    {
        return m_skipNodes.toArray();
    }

    /**
     * Query whether a node is in the skip set or not.
     * 
     * @param n
     *            the node whose state on query set is asked.
     * @return true if node is in query set, false otherwise.
     */
    public boolean isSkipNode(Node n)
    {
        return m_skipNodes.contains(n);
    }

    /**
     * Picks an element from the scene graph under a given point. Layers are tried from the topmost one down, then the
     * scene itself.
     * 
     * @param scene
     *            the scene which is to be searched for an object.
     * @param view
     *            the view into the <code>scene</code> in which the pick was made.
     * @param x
     *            the screen <code>X</code> coordinate of the point that corresponds to the location of <code>pick</code>
     *            ed object.
     * @param y
     *            the screen <code>Y</code> coordinate of the point that corresponds to the location of <code>pick</code>
     *            ed object.
     * @param pickInfo
     *            a <code>PickInfo</code> object to be filled in for the <code>pick</code>ed object.
     * @return true if something was <code>pick</code>ed, false otherwise.
     * @see com.syrofen.cortonaj3d.core.behaviours.PickInfo
     * 
     */
    public boolean pick(Scene scene, View view, int x, int y, PickInfo pickInfo)
    {
        int i = scene.getLayerCount();
        while (--i >= 0)
        {
            m_lastPickedIndex = i;
            m_lastPickedLayer = scene.getLayer(i);

            if (pickLayer(m_lastPickedLayer, scene.getLayerPath(i), view, x, y, false, pickInfo))
            {
                return true;
            }
        }
        return pickScene(scene, view, x, y, pickInfo);
    }

    /**
     * Picks an element from the scene graph under a given point. Assumes that a layer under cursor is the same as it was
     * during the last traversal, so the layer hit test is skipped. If that layer is no longer in the scene, the scene
     * itself is picked.
     * 
     * @param scene
     *            the scene which is to be searched for an object.
     * @param view
     *            the view into the <code>scene</code> in which the pick was made.
     * @param x
     *            the screen <code>X</code> coordinate of the point that corresponds to the location of <code>pick</code>
     *            ed object.
     * @param y
     *            the screen <code>Y</code> coordinate of the point that corresponds to the location of <code>pick</code>
     *            ed object.
     * @param pickInfo
     *            a <code>PickInfo</code> object to be filled in for the <code>pick</code>ed object.
     * @return true if something was <code>pick</code>ed, false otherwise.
     * @see com.syrofen.cortonaj3d.core.behaviours.PickInfo
     * 
     */
    public boolean pickLastSuccessfulLayer(Scene scene, View view, int x, int y, PickInfo pickInfo)
    {
        // The stored layer is used only when it is still at the same index, so a layer removed or
        // reordered since the last pick falls back to the scene pick.
        if (m_lastPickedLayer != null && m_lastPickedIndex < scene.getLayerCount())
        {
            Layer layer = scene.getLayer(m_lastPickedIndex);
            if (m_lastPickedLayer == layer)
            {
                return pickLayer(m_lastPickedLayer, scene.getLayerPath(m_lastPickedIndex), view, x, y, true, pickInfo);
            }
        }
        return pickScene(scene, view, x, y, pickInfo);
    }

    /**
     * Resets information about last successful pick.
     */
    public void resetLastSuccessfulLayer()
    {
        m_lastPickedIndex = -1;
        m_lastPickedLayer = null;
    }

    private boolean pickPanels(Layer layer, int x, int y, PickInfo pickInfo)
    {
        final ArrayT<Node[]> panels = layer.getPanels();
        for (int i = 0; i < panels.size(); ++i)
        {
            Node[] chain = panels.getAt(i);
            Panel panel = (Panel)chain[chain.length - 1];
            if (!isSkippedNode(panel) && panel.hitTest(x, y) != null)
            {
                // Texture coordinates run from 0 to 1 across the panel, with v flipped so the top
                // edge is 1. A panel of width 200 at left 100 clicked at x 150 gives 0.25.
                pickInfo.texCoord[0] = (x - panel.getPixelLeft()) / (float)panel.getPixelWidth();
                pickInfo.texCoord[1] = 1.0f - (y - panel.getPixelTop()) / (float)panel.getPixelHeight();
                Vec3f.set(0, 0, 1, pickInfo.normal);
                pickInfo.path.assign(chain);
                pickInfo.pointer[0] = x;
                pickInfo.pointer[1] = y;
                // Panel picks report no layer and no 3D hit; only the panel chain, pointer and
                // planar values are set.
                pickInfo.layer = null;
                return true;
            }
        }
        return false;
    }

    private boolean pickScene(Scene scene, View view, int x, int y, PickInfo pickInfo)
    {
        final Layer3D layer = scene.getLayer();
        if (pickPanels(layer, x, y, pickInfo))
        {
            return true;
        }
        layer.getPointingRay(view, x, y, m_rayOrig, m_rayDir);
        // A scene pick clears the remembered layer so the next pickLastSuccessfulLayer starts at
        // the scene.
        m_lastPickedIndex = -1;
        m_lastPickedLayer = null;
        reset();
        setViewPos(layer.getCameraPosition());
        layer.traverseLayerGeometry(this);
        pickInfo.layer = layer;
        return getPickInfo(pickInfo);
    }

    private boolean pickLayer(Layer layer, Node[] path, View view, int x, int y, boolean skipHitTest, PickInfo pickInfo)
    {
        if (layer.isPickerDisabled() || isSkippedNode(layer))
        {
            return false;
        }
        if (pickPanels(layer, x, y, pickInfo))
        {
            return true;
        }

        if (!layer.getPointingRay(path, view, x, y, skipHitTest, m_rayOrig, m_rayDir))
        {
            return false;
        }
        reset();
        setViewPos(layer.getCameraPosition());
        layer.traverseLayerGeometry(this);
        pickInfo.layer = layer;
        if (getPickInfo(pickInfo))
        {
            // Prepend path with the layer path and the layer itself
            ArrayT<Node> pickPath = pickInfo.path;
            // The picked path is shifted right by m + 1 slots, copying from the end so no entry is
            // overwritten before it is moved; the layer path then fills the front and the layer
            // itself sits at index m.
            final int n = pickPath.size();
            final int m = (path != null) ? path.length : 0;
            pickPath.resize(m + 1 + n);
            for (int i = n, j = m + 1 + n; --i >= 0;)
            {
                pickPath.setAt(--j, pickPath.getAt(i));
            }
            for (int i = 0; i != m; ++i)
            {
                pickPath.setAt(i, path[i]);
            }
            pickPath.setAt(m, layer);
            return true;
        }
        // An opaque layer that was hit but had no geometry under the ray still ends the search, so
        // layers and scene beneath it are not picked.
        return layer.isOpaque();
    }

    private static float[] getPlaneNormal(float[] p1, float[] p2, float[] p3)
    {
        final float x21 = p2[0] - p1[0];
        final float x31 = p3[0] - p1[0];
        final float y21 = p2[1] - p1[1];
        final float y31 = p3[1] - p1[1];
        final float z21 = p2[2] - p1[2];
        final float z31 = p3[2] - p1[2];

        final float a = (y21 * z31 - z21 * y31);
        final float b = (z21 * x31 - x21 * z31);
        final float c = (x21 * y31 - y21 * x31);

        float[] normal = {a, b, c};
        Vec3f.normalize(normal);
        return normal;
    }

    /**
     * Sets the origin and direction of the pick ray.
     * 
     * @param origin
     *            the origin of pick ray in world coordinates.
     * @param direction
     *            the pointing direction of ray.
     */
    public void setPickRay(float[] origin, float[] direction)
    {
        Vec3f.copy(origin, m_rayOrig);
        Vec3f.copy(direction, m_rayDir);
        reset();
    }

    /**
     * Resets the information of previously <code>pick</code>ed object and initializes the <code>Picker</code> for next
     * <code>pick</code> attempt.
     */
    public void reset()
    {
        m_pickedDistance = Float.MAX_VALUE;
        m_pickedChain.flush();
        m_pickedGeometry = null;
        m_distanceScale = 1;
        // The direction is normalized here so distances along the ray are in world units; a zero
        // direction gives no usable ray.
        Vec3f.normalize(m_rayDir);
        m_ray.set(m_rayOrig, m_rayDir);
    }

    /**
     * Returns true if something in the scene was <code>pick</code>ed, false otherwise.
     * 
     * @return true if something in the scene was pick, else false.
     */
    public boolean hasPickedObject()
    {
        return (m_pickedGeometry != null);
    }

    /**
     * Meaningful only if hasPickedObject() returns true. Returns the distance of <code>pick</code>ed object from the
     * viewer in world coordinates.
     * 
     * @return the distance to the picked point.
     */
    public float getPickedDistance()
    {
        return m_pickedDistance;
    }

    /**
     * Meaningful only if hasPickedObject() returns true.
     * 
     * @return an array of Node objects beginning after the root node and ending with the picked Geometry node.
     */
    public Node[] getPickedChainCopy()
    {
        // The first entry of the chain is the root and is left out; a chain of fewer than two
        // nodes gives an empty array.
        return (m_pickedChain.size() < 2) ? new Node[0] : m_pickedChain.toArray(Node.class, 1, -1);
    }

    /**
     * Meaningful only if hasPickedObject() returns true. Returns the picked geometry node.
     * 
     * @return the geometry node that was picked.
     */
    public Geometry getPickedGeometry()
    {
        return m_pickedGeometry;
    }

    /**
     * Meaningful only if hasPickedObject() returns true. This returns an array of three integers, the positions of the
     * picked triangle's vertices in the coordinate index array.
     * 
     * @return the triangle that was picked.
     */
    public int[] getPickedTriangle()
    {
        // The returned array is the internal one and is overwritten by the next pick.
        return m_pickedTriangle;
    }

    /**
     * Meaningful only if hasPickedObject() returns true. Returns the normal to the <code>pick</code>ed triangle.
     * 
     * @return the normal to the triangle that was picked.
     */
    public float[] getPickedNormal()
    {
        // Calling this with nothing picked fails because m_pickedGeometry is null.
        final boolean is3d = !m_pickedGeometry.is2D();
        final int dimension = is3d ? 3 : 2;
        int[] indices = m_pickedGeometry.getCoordIndices().data();
        int j0 = dimension * indices[m_pickedTriangle[0]];
        int j1 = dimension * indices[m_pickedTriangle[1]];
        int j2 = dimension * indices[m_pickedTriangle[2]];
        float[] normal = new float[3];
        float[] coords = m_pickedGeometry.getCoords().data();
        if (is3d)
        {
            Vec3f.copy(get3DFaceNormal(coords, j0, j1, j2), normal);
        }
        else
        {
            Vec3f.copy(get2DFaceNormal(coords, j0, j1, j2), normal);
        }
        return normal;
    }

    /**
     * Fills a PickInfo data structure with information concerning the <code>pick</code>ed object. If nothing was
     * picked, only the path, ray and world position are reset.
     * 
     * @param pi
     *            the <code>PickInfo</code> object to be filled.
     * @return true - if information added successfully to parameter, else false.
     */
    public boolean getPickInfo(PickInfo pi)
    {
        if (!hasPickedObject())
        {
            pi.path.flush();
            Vec3f.copy(m_rayOrig, pi.from);
            Vec3f.copy(m_rayDir, pi.dir);
            Pos.makeIdentity(pi.worldPos);
            return false;
        }

        final boolean is2d = m_pickedGeometry.is2D();
        final int dimension = is2d ? 2 : 3;

        final int i0 = m_pickedTriangle[0];
        final int i1 = m_pickedTriangle[1];
        final int i2 = m_pickedTriangle[2];

        final float u = m_pickedBary[0];
        final float v = m_pickedBary[1];
        final float w = m_pickedBary[2];

        int[] indices = m_pickedGeometry.getCoordIndices().data();
        int j0 = dimension * indices[i0];
        int j1 = dimension * indices[i1];
        int j2 = dimension * indices[i2];
        float[] coords = m_pickedGeometry.getCoords().data();

        pi.coord[0] = u * coords[j0    ] + v * coords[j1    ] + w * coords[j2    ];
        pi.coord[1] = u * coords[j0 + 1] + v * coords[j1 + 1] + w * coords[j2 + 1];
        if (!is2d)
        {
            pi.coord[2] = u * coords[j0 + 2] + v * coords[j1 + 2] + w * coords[j2 + 2];
            Vec3f.copy(get3DFaceNormal(coords, j0, j1, j2), pi.normal);
        }
        else
        {
            pi.coord[2] = 0;
            Vec3f.copy(get2DFaceNormal(coords, j0, j1, j2), pi.normal);
        }

        final FloatArray texCoords = m_pickedGeometry.getTexCoords();
        if (texCoords != null && !texCoords.isEmpty())
        {
            IntArray texCoordIndices = m_pickedGeometry.getTexCoordIndices();
            // Without separate texture coordinate indices the coordinate indices are reused.
            if (texCoordIndices != null)
            {
                indices = texCoordIndices.data();
            }
            try
            {
                j0 = 2 * indices[i0];
                j1 = 2 * indices[i1];
                j2 = 2 * indices[i2];
                coords = texCoords.data();
                pi.texCoord[0] = u * coords[j0] + v * coords[j1] + w * coords[j2];
                pi.texCoord[1] = u * coords[j0 + 1] + v * coords[j1 + 1] + w * coords[j2 + 1];
            }
            catch (Exception ex)
            {
                pi.texCoord[0] = -1.0f;
                pi.texCoord[1] = -1.0f;
            }
        }
        else
        {
            pi.texCoord[0] = -1.0f;
            pi.texCoord[1] = -1.0f;
        }

        pi.path.assign(m_pickedChain, 1, -1);
        Vec3f.copy(m_rayOrig, pi.from);
        Vec3f.copy(m_rayDir, pi.dir);
        Pos.copy(m_pickedPos, pi.worldPos);
        return true;
    }

    @Override
    protected boolean isSkippedNode(Node n)
    {
        return m_skipNodes.contains(n);
    }

    /**
     * The ray is moved into the new local space from the world ray each time, not from the
     * parent's local ray, so rounding does not build up with depth. The previous local ray is
     * pushed origin first, direction second; popTransform pops in the reverse order.
     */
    @Override
    protected void pushTransform(float[] pos)
    {
        m_rayStack.add(m_ray.org.clone());
        m_rayStack.add(m_ray.dir.clone());
        float[] posI = Pos.invert(getCurrentPos());
        Vec3f.copy(m_rayOrig, m_ray.org);
        Vec3f.copy(m_rayDir, m_ray.dir);
        Pos.pntToBas(posI, m_ray.org);
        Pos.vecToBas(posI, m_ray.dir);
        // Direction is normalized so local t values are lengths; m_distanceScale converts them
        // back.
        Vec3f.normalize(m_ray.dir);
        m_ray.update();
    }

    @Override
    protected void popTransform()
    {
        final float[] dir = m_rayStack.popBack();
        final float[] org = m_rayStack.popBack();
        m_ray.set(org, dir);
    }

    @Override
    public void processGeometry(Geometry geometry)
    {
        // Only face sets are tested for hits; other types are ignored.
        if (geometry.getGeometryType() != Geometry.FaceSet)
        {
            return;
        }
        final FloatArray coordArray = geometry.getCoords();
        if (coordArray == null || coordArray.isEmpty())
        {
            return;
        }

        final float[] bbox = geometry.getBoundingBox();
        final IntArray indexArray = geometry.getCoordIndices();
        final int indexCount = indexArray.size();
        // The ray direction is unit length in local space; mapping it back to world space gives
        // the scale factor between local and world distance. For example a parent scale of 2 gives
        // length 0.5, so a local t of 4 is a world distance of 2.
        float[] wdir = m_ray.dir.clone();
        Pos.vecToBas(getCurrentPos(), wdir);
        m_distanceScale = Vec3f.length(wdir);
        // Only geometries with more than COORD_INDEXES_IN_BOX indices get the box crossing test,
        // since for smaller ones testing the triangles is about as cheap.
        if (draftReject(bbox, indexCount > COORD_INDEXES_IN_BOX))
        {
            return;
        }

        final boolean is2d = geometry.is2D();
        final boolean ccw = geometry.isCCW();
        final int dimensions = is2d ? 2 : 3;

        m_solid = geometry.isSolid();

        final float[] coords = coordArray.data();
        final int coordCount = coordArray.size() / dimensions;

        // Flags are indexed by coordinate number and must start at zero for every geometry, since
        // cached results depend on the current local ray.
        if (m_flags == null || m_flags.length < coordCount)
        {
            m_flags = new byte[coordCount];
        }
        else
        {
            for (int i = 0; i < coordCount; ++i)
            {
                m_flags[i] = 0;
            }
        }

        final int[] indices = indexArray.data();
        int j;
        int v;
        final int[] triangle = new int[3];
        final float[][] face = new float[3][3];
        if (is2d)
        {
            face[0][2] = 0.0f;
            face[1][2] = 0.0f;
            face[2][2] = 0.0f;
        }

        // For clockwise geometry the second and third vertices swap places, so every triangle
        // reaches processTriangle with counter-clockwise winding and the sign of det means front
        // or back face.
        final int k1 = ccw ? 1 : 2;
        final int k2 = ccw ? 2 : 1;

        byte f0;
        byte f1;
        byte f2;

        // Saved so the catch below can undo any hits recorded from this geometry before the
        // exception.
        final float oldDistance = m_pickedDistance;
        final float[] oldBary = m_pickedBary.clone();
        final int[] oldTriangle = m_pickedTriangle.clone();
        boolean success = false;

        try
        {
            int i = 0;
            while (i < indexCount)
            {
                triangle[0] = i;
                j = indices[i++];
                // Each face starts with its first index and needs at least two more non-negative
                // indices; a negative index ends a face, so a face with fewer than three vertices
                // is skipped whole. triangle[0] holds the index position, not the coordinate
                // number.
                if (j < 0 || i >= indexCount || indices[i++] < 0 || i >= indexCount || indices[i++] < 0)
                {
                    continue;
                }

                v = j * dimensions;
                face[0][0] = coords[v];
                ++v;
                face[0][1] = coords[v];
                if (!is2d)
                {
                    ++v;
                    face[0][2] = coords[v];
                }
                f0 = getCoordFlags(face[0], j);

                j = indices[i - 2];
                triangle[k1] = i - 2;
                v = j * dimensions;
                face[k1][0] = coords[v];
                ++v;
                face[k1][1] = coords[v];
                if (!is2d)
                {
                    ++v;
                    face[k1][2] = coords[v];
                }
                f1 = getCoordFlags(face[k1], j);

                // Faces are split into a fan around the first vertex: for indices a b c d -1 the
                // tested triangles are (a,b,c) then (a,c,d).
                while (true)
                {
                    j = indices[i - 1];
                    triangle[k2] = i - 1;
                    v = j * dimensions;
                    face[k2][0] = coords[v];
                    ++v;
                    face[k2][1] = coords[v];
                    if (!is2d)
                    {
                        ++v;
                        face[k2][2] = coords[v];
                    }
                    f2 = getCoordFlags(face[k2], j);

                    // A triangle is rejected without the full test when all three vertices lie on
                    // the same side of the ray's right plane or of its up plane; the ray then
                    // cannot pass through it. Flags are cached per coordinate, so shared vertices
                    // are classified once per geometry.
                    if ((f0 & PointX) == (f1 & PointX) && (f0 & PointX) == (f2 & PointX)
                        || (f0 & PointY) == (f1 & PointY) && (f0 & PointY) == (f2 & PointY))
                    {
                        // miss
                    }
                    else if (processTriangle(face))
                    {
                        m_pickedTriangle[0] = triangle[0];
                        m_pickedTriangle[1] = triangle[1];
                        m_pickedTriangle[2] = triangle[2];
                        success = true;
                    }

                    if (i >= indexCount || indices[i++] < 0)
                    {
                        break;
                    }
                    // advance the fan: the last vertex becomes the middle one
                    triangle[k1] = triangle[k2];

                    float[] tmp = face[k1];
                    face[k1] = face[k2];
                    face[k2] = tmp;

                    f1 = f2;
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException ex)
        {
            m_pickedDistance = oldDistance;
            Vec3f.copy(oldBary, m_pickedBary);
            m_pickedTriangle[0] = oldTriangle[0];
            m_pickedTriangle[1] = oldTriangle[1];
            m_pickedTriangle[2] = oldTriangle[2];
            success = false;
        }

        // The path and position are taken only when this geometry produced a nearer hit, so the
        // recorded chain always matches m_pickedGeometry.
        if (success)
        {
            m_pickedGeometry = geometry;
            getPath(m_pickedChain);
            Pos.copy(getCurrentPos(), m_pickedPos);
        }
    }

    private boolean draftReject(float[] bbox, boolean needCrossingCheck)
    {
        if (m_pickedDistance != Float.MAX_VALUE)
        {
            // Stored distances are in world units; dividing by the scale brings the current best
            // into this geometry's local units before comparing with box projections.
            final float d = m_pickedDistance / m_distanceScale;
            boolean stopChecking = true;
            // The eight bounding box corners are built from the bit pattern of i, choosing min
            // (bbox[0..2]) or max (bbox[3..5]) per axis. If every corner projects at or beyond the
            // current best hit, nothing in the box can be nearer and the geometry is skipped.
            for (int i = 0; i < 8; i++)
            {
                final float p = m_ray.getProjection(bbox[(i & 1) == 0 ? 0 : 3], bbox[(i & 2) == 0 ? 1 : 4],
                    bbox[(i & 4) == 0 ? 2 : 5]);

                if (p < d)
                {
                    stopChecking = false;
                    break;
                }
            }
            if (stopChecking)
            {
                return true;
            }
        }
        if (needCrossingCheck)
        {
            return !processBoundBox(bbox);
        }
        return false;
    }

    private boolean processTriangle(float[][] face)
    {
        float[] orig = m_ray.org;
        float[] dir = m_ray.dir;

        float[] v0 = face[0];
        float[] v1 = face[1];
        float[] v2 = face[2];

        float[] edge1 = new float[3];
        float[] edge2 = new float[3];

        Vec3f.subtract(v1, v0, edge1);
        Vec3f.subtract(v2, v0, edge2);

        float[] pvec = Vec3f.cross(dir, edge2);

        float det = Vec3f.dot(edge1, pvec);

        // A zero determinant means the ray runs parallel to the triangle plane.
        if (Math.abs(det) == 0.0f)
        {
            return false;
        }

        float[] tvec = new float[3];
        // det > 0 means the front face is hit. For a back face the signs are flipped so the same
        // range tests apply; solid geometry discards back faces.
        if (det > 0)
        {
            Vec3f.subtract(orig, v0, tvec);
        }
        else
        {
            if (m_solid)
            {
                return false;
            }
            Vec3f.subtract(v0, orig, tvec);
            det = -det;
        }

        float u = Vec3f.dot(tvec, pvec);
        // u, v and t are still scaled by det here, so the barycentric bounds are compared against
        // det rather than 1 to avoid a division for rejected triangles.
        if (u < 0.0f || u > det)
        {
            return false;
        }
        float[] qvec = Vec3f.cross(tvec, edge1);

        float v = Vec3f.dot(dir, qvec);
        if (v < 0.0f || u + v > det)
        {
            return false;
        }

        float t = Vec3f.dot(edge2, qvec);

        det = 1.0f / det;
        t *= det;
        u *= det;
        v *= det;

        // Converts the local hit distance to world units so hits in differently scaled subtrees
        // can be compared.
        t *= m_distanceScale;

        // Hits behind the origin and hits no nearer than the current best are ignored; an equal
        // distance keeps the earlier hit.
        if (t < 0.0f || m_pickedDistance <= t)
        {
            return false;
        }
        m_pickedDistance = t;
        // Barycentric weights in the order of face: the first vertex gets 1 - (u + v). getPickInfo
        // interpolates coordinates and texture coordinates with these.
        m_pickedBary[0] = 1.0f - (u + v);
        m_pickedBary[1] = u;
        m_pickedBary[2] = v;
        return true;
    }

    private static final byte PointSeen = 4;
    private static final byte PointY = 2;
    private static final byte PointX = 1;
    /**
     * Flag 0 means not yet classified in this geometry; PointSeen keeps a classified point with
     * neither X nor Y set from being recomputed.
     */
    private byte getCoordFlags(float[] pt, int index)
    {
        byte f = m_flags[index];
        if (f == 0)
        {
            f = PointSeen;
            if (m_ray.getRightDistance(pt) >= 0.0f)
            {
                f |= PointX;
            }
            if (m_ray.getUpDistance(pt) >= 0.0f)
            {
                f |= PointY;
            }
            m_flags[index] = f;
        }
        return f;
    }

    /**
     * Both face normal methods write into this shared array and are not normalized; callers copy
     * the result right away.
     */
    private final float[] m_faceNormal = new float[3];
    private float[] get3DFaceNormal(float[] coords, int i0, int i1, int i2)
    {
        final float nx = coords[i0 + 0] - coords[i1 + 0];
        final float ny = coords[i0 + 1] - coords[i1 + 1];
        final float nz = coords[i0 + 2] - coords[i1 + 2];
        final float mx = coords[i0 + 0] - coords[i2 + 0];
        final float my = coords[i0 + 1] - coords[i2 + 1];
        final float mz = coords[i0 + 2] - coords[i2 + 2];

        m_faceNormal[0] = ny * mz - nz * my;
        m_faceNormal[1] = nz * mx - nx * mz;
        m_faceNormal[2] = nx * my - ny * mx;
        return m_faceNormal;
    }
    private float[] get2DFaceNormal(float[] coords, int i0, int i1, int i2)
    {
        final float nx = coords[i0 + 0] - coords[i1 + 0];
        final float ny = coords[i0 + 1] - coords[i1 + 1];
        final float mx = coords[i0 + 0] - coords[i2 + 0];
        final float my = coords[i0 + 1] - coords[i2 + 1];

        m_faceNormal[0] = 0;
        m_faceNormal[1] = 0;
        m_faceNormal[2] = nx * my - ny * mx;
        return m_faceNormal;
    }

    /**
     * Returns false only when the ray is shown to miss the box. If the origin is inside the box it
     * returns true. Otherwise it builds the silhouette corners seen from the origin (4 when the
     * origin is within the box's range on two axes, 6 otherwise) and checks that the ray points
     * inside every plane through the origin and a silhouette edge.
     */
    private boolean processBoundBox(float[] bbox)
    {
        final float[] minVals = {bbox[0], bbox[1], bbox[2]};
        final float[] maxVals = {bbox[3], bbox[4], bbox[5]};

        final boolean isInBoundsInX = (m_ray.org[0] >= minVals[0] && m_ray.org[0] <= maxVals[0]);
        final boolean isInBoundsInY = (m_ray.org[1] >= minVals[1] && m_ray.org[1] <= maxVals[1]);
        final boolean isInBoundsInZ = (m_ray.org[2] >= minVals[2] && m_ray.org[2] <= maxVals[2]);

        if (isInBoundsInX && isInBoundsInY && isInBoundsInZ)
        {
            return true;
        }

        final boolean isLessThanBBoxOnX = (m_ray.org[0] < minVals[0]);
        final boolean isLessThanBBoxOnY = (m_ray.org[1] < minVals[1]);
        final boolean isLessThanBBoxOnZ = (m_ray.org[2] < minVals[2]);

        int coord, len;
        final boolean[] coordMin = new boolean[3];

        // find coord, is second mode ? & part that is in coordMin, depending on camera's location
        if (isInBoundsInY && isInBoundsInZ)
        {
            coord = 0;
            len = 4 * 3; // 4 corners * 3 coords
            coordMin[0] = isLessThanBBoxOnX;
        }
        else if (isInBoundsInX && isInBoundsInZ)
        {
            coord = 1;
            len = 4 * 3;
            coordMin[0] = isLessThanBBoxOnY;
        }
        else if (isInBoundsInX && isInBoundsInY)
        {
            coord = 2;
            len = 4 * 3;
            coordMin[0] = isLessThanBBoxOnZ;
        }
        else if (isInBoundsInX)
        {
            coord = 0;
            len = 6 * 3; // 6 corners * 3 coords
            coordMin[0] = isLessThanBBoxOnY;
            coordMin[1] = isLessThanBBoxOnZ;
        }
        else if (isInBoundsInY)
        {
            coord = 1;
            len = 6 * 3;
            coordMin[0] = isLessThanBBoxOnZ;
            coordMin[1] = isLessThanBBoxOnX;
        }
        else if (isInBoundsInZ)
        {
            coord = 2;
            len = 6 * 3;
            coordMin[0] = isLessThanBBoxOnX;
            coordMin[1] = isLessThanBBoxOnY;
        }
        else
        {
            coord = -1;
            len = 6 * 3;
            coordMin[0] = isLessThanBBoxOnX;
            coordMin[1] = isLessThanBBoxOnY;
            coordMin[2] = isLessThanBBoxOnZ;
        }

        final boolean isSecondMode = (coord != -1);
        if (!isSecondMode)
        {
            coord = 0;
        }

        final int fCoord = (coord + 1) % 3;
        final int sCoord = (coord + 2) % 3;
        final float[] pointsToCheck = new float[len];

        for (int i = 0; i < len; i += 3)
        {
            if (len == 4 * 3)
            { // first mode, camera inside the box on two axes
                pointsToCheck[i + coord] = (coordMin[0]) ? minVals[coord] : maxVals[coord];
                pointsToCheck[i + fCoord] = (i < len / 2) ? maxVals[fCoord] : minVals[fCoord];
                pointsToCheck[i + sCoord] = (i == 3 || i == 6) ? maxVals[sCoord] : minVals[sCoord];
            }
            else if (len == 6 * 3)
            {
                if (isSecondMode)
                {
                    if (i < len / 2)
                    {
                        pointsToCheck[i + coord] = maxVals[coord];
                    }
                    else
                    {
                        pointsToCheck[i + coord] = minVals[coord];
                    }

                    if (i == 0 || i == len - 3)
                    {
                        pointsToCheck[i + fCoord] = (coordMin[0]) ? maxVals[fCoord] : minVals[fCoord];

                    }
                    else
                    {
                        pointsToCheck[i + fCoord] = (coordMin[0]) ? minVals[fCoord] : maxVals[fCoord];
                    }

                    if (i == len / 2 || i == len / 2 - 3)
                    {
                        pointsToCheck[i + sCoord] = (coordMin[1]) ? maxVals[sCoord] : minVals[sCoord];
                    }
                    else
                    {
                        pointsToCheck[i + sCoord] = (coordMin[1]) ? minVals[sCoord] : maxVals[sCoord];
                    }
                }

                else
                { // camera is outside the box on every axis

                    if (i == 0 || i == 3 || i == len - 3)
                    {
                        pointsToCheck[i + coord] = (coordMin[0]) ? minVals[coord] : maxVals[coord];
                    }
                    else
                    {
                        pointsToCheck[i + coord] = (coordMin[0]) ? maxVals[coord] : minVals[coord];
                    }

                    if (i < len / 2)
                    {
                        pointsToCheck[i + fCoord] = (coordMin[1]) ? maxVals[fCoord] : minVals[fCoord];
                    }
                    else
                    {
                        pointsToCheck[i + fCoord] = (coordMin[1]) ? minVals[fCoord] : maxVals[fCoord];
                    }

                    if (i == 3 || i == 6 || i == 9)
                    {
                        pointsToCheck[i + sCoord] = (coordMin[2]) ? minVals[sCoord] : maxVals[sCoord];
                    }
                    else
                    {
                        pointsToCheck[i + sCoord] = (coordMin[2]) ? maxVals[sCoord] : minVals[sCoord];
                    }
                }
            }
        }

        // check for intersection
        for (int i = 0; i < pointsToCheck.length; i += 3)
        { // go through points from pointToCheck

            // The silhouette is closed: the last corner pairs with the first.
            final int i2 = (i + 3) % pointsToCheck.length;

            final float[] point1 = {pointsToCheck[i], pointsToCheck[i + 1], pointsToCheck[i + 2]};
            final float[] point2 = {pointsToCheck[i2], pointsToCheck[i2 + 1], pointsToCheck[i2 + 2]};

            int crd = -1;
            for (int j = 0; j < 3; j++)
            {
                if (point1[j] == point2[j] && bbox[j] != bbox[j + 3])
                {
                    if (crd == -1) crd = j;
                    if (point1[j] == m_ray.org[j])
                    {
                        crd = j;
                        break;
                    }
                }
            }

            // No axis where the edge is constant could be found, so the side of the plane cannot
            // be decided and the box is kept.
            if (crd == -1) return true;

            boolean isMinCoord = (point1[crd] == bbox[crd]) ? true : false;
            float[] norm = getPlaneNormal(m_ray.org, point1, point2); // generate normal
            // The normal is turned to point out of the silhouette, so a positive dot with the ray
            // direction means the ray leaves past this edge.
            if ((norm[crd] > 0) == isMinCoord)
            { // change normal to opposite dir if needed
                norm[0] = -norm[0];
                norm[1] = -norm[1];
                norm[2] = -norm[2];
            }

            float cosAngle = Vec3f.dot(m_ray.dir, norm);
            if (cosAngle > 0) return false;
        }
        return true;
    }
}
