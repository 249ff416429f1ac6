package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.renderer.api.RobColorSet;
import com.syrofen.cortonaj3d.renderer.api.RobCoordSet;
import com.syrofen.cortonaj3d.renderer.api.RobGeometry;
import com.syrofen.cortonaj3d.renderer.api.RobNormSet;
import com.syrofen.cortonaj3d.renderer.api.RobTexCoordSet;
import com.syrofen.cortonaj3d.renderer.util.Util;
import com.syrofen.cortonaj3d.renderer.util.Vec2d;
import com.syrofen.cortonaj3d.renderer.util.Vec3d;

import java.util.Comparator;
import java.util.TreeMap;

/**
 * Base class of renderable geometry.
 */
public abstract class Geometry extends Dimension implements RobGeometry, Client, Renderable {

    /**
     * Attibutes of a coordinate.
     */
    public static class CoordAtom {
        public final static int LEFT_BORDER = 0x01;     /*!< Left screen border flag. */
        public final static int RIGHT_BORDER = 0x02;    /*!< Right screen border flag. */
        public final static int TOP_BORDER = 0x04;      /*!< Upper screen border flag. */
        public final static int BOTTOM_BORDER = 0x08;   /*!< Lower screen border flag. */

        final static int TRANSFORMED = 0x10;     /*!< Flag for transformed in the camera space. */
        final static int PROJECTED = 0x20;     /*!< Flag for transformed in the device space. */

        // Coordinate in the camera space.
        public double[] cam;

        // Discretized device coordinates.
        public int u;
        public int v;
        public int w;

        // Attribute flags.
        // Masked clip flags.
        public int flags;
        // Complete clip flags.
        public int clipFlags;

        /**
         * Checks if the coord crosses the left border of the scissor rectangle.
         *
         * @return true - if the coord crosses the left border.
         */
        public final boolean isLeftBorder() {
            return (flags & LEFT_BORDER) != 0;
        }

        /**
         * Checks if the coord crosses the right border of the scissor rectangle.
         *
         * @return true - if the coord crosses the right border.
         */
        public final boolean isRightBorder() {
            return (flags & RIGHT_BORDER) != 0;
        }

        /**
         * Checks if the coord crosses the top border of the scissor rectangle.
         *
         * @return true - if the coord crosses the top border.
         */
        public final boolean isTopBorder() {
            return (flags & TOP_BORDER) != 0;
        }

        /**
         * Checks if the coord crosses the bottom border of the scissor rectangle.
         *
         * @return true - if the coord crosses the bottom border.
         */
        public final boolean isBottomBorder() {
            return (flags & BOTTOM_BORDER) != 0;
        }

        /**
         * The low four bits hold the screen border flags; TRANSFORMED and PROJECTED sit above them
         * and are masked out here.
         */
        public final int border() {
            return flags & 0x000F;
        }

        public final boolean isBoundary() {
            return border() != 0;
        }

        /**
         * Computes the camera-space position and the clip flags once per frame use; the
         * TRANSFORMED bit makes later calls no-ops until the flags are cleared by the owner.
         */
        public final void transform(final Geometry geom, final int coordIndex, final View view, final int clipMask) {
            if ((flags & TRANSFORMED) != 0) {
                return;
            }
            // Plain assignment, not |=, so any stale border and PROJECTED bits from earlier use
            // are dropped together.
            flags = TRANSFORMED;
            // Cleared first because coord() copies only dim() components; for 2D geometry z stays
            // 0.
            cam[2] = 0;
            geom.coord(cam, coordIndex);
            final Layer layer = view.layer();
            layer.posMath().pntToBas(cam, layer.modelPos(), cam);
            // clipMask selects which frustum planes are tested; the full result is kept apart from
            // the masked border bits in flags.
            clipFlags = view.frustum().clipPnt(cam, clipMask);
        }

        public final void project(final View view) {
            if ((flags & PROJECTED) != 0) {
                return;
            }
            // Set before calling the camera so the projection runs once per atom even if the
            // camera reads the flags.
            flags |= PROJECTED;
            final Camera camera = (Camera) view.layer().camera();
            camera.project(this);
        }

        /**
         * Linear blend cam = cam0 + t*(cam1 - cam0); t = 0.25 with x0 = 0, x1 = 8 gives x = 2.
         */
        public static void interpolate(
                final CoordAtom atom, final CoordAtom atom0, final CoordAtom atom1, final double t) {
            // Only the flags both ends share survive, and PROJECTED is cleared so the new point is
            // projected again; device u, v, w are not interpolated here.
            atom.flags = atom0.flags & atom1.flags & ~PROJECTED;
            Vec3d.sub(atom.cam, atom1.cam, atom0.cam);
            Vec3d.mul(atom.cam, atom.cam, t);
            Vec3d.add(atom.cam, atom.cam, atom0.cam);
        }

        /**
         * Returns the same instance when both ends are one atom, so the caller must not change the
         * result in place.
         */
        public static CoordAtom interpolate(
                final CoordAtom atom0, final CoordAtom atom1, final double t) {
            if (atom0 == atom1) {
                return atom0;
            }
            final CoordAtom atom = new CoordAtom();
            interpolate(atom, atom0, atom1, t);
            return atom;
        }

        public CoordAtom() {
            flags = 0;
            u = 0;
            v = 0;
            w = 0;
            clipFlags = 0;
            cam = Vec3d.newVec();
        }
    }

    /**
     * Helper providing mapping from vertices to arbitrary geometry data.
     *
     * @param <T> The type of the data.
     */
    public final static class VertexMap<T> {

        // Data item keeping information used to build vertices map.
        private static class Item {
            public int vertexIndex; // vertex index
            public int faceIndex;   // face index of corresponding vertex

            Item(final int vertexIndex, final int faceIndex) {
                this.vertexIndex = vertexIndex;
                this.faceIndex = faceIndex;
            }
        }


        // Compares two items by coord, texCoord, normal or color index.
        private static class ItemComparator implements Comparator<Item> {

            private Geometry m_geom = null;
            private boolean m_byCoords = false;
            private boolean m_byTexCoords = false;
            private boolean m_byNormals = false;
            private boolean m_byColors = false;

            ItemComparator(
                    final Geometry geom,
                    final boolean byCoords,
                    final boolean byTexCoords,
                    final boolean byNormals,
                    final boolean byColors) {
                m_geom = geom;
                m_byCoords = byCoords;
                m_byTexCoords = byTexCoords;
                m_byNormals = byNormals;
                m_byColors = byColors;
            }

            @Override
            public int compare(final Item o1, final Item o2) {
                if (m_byCoords) {
                    final int i1 = m_geom.coordIndex(o1.vertexIndex);
                    final int i2 = m_geom.coordIndex(o2.vertexIndex);
                    if (i1 < i2) {
                        return -1;
                    }
                    if (i1 > i2) {
                        return 1;
                    }
                }

                if (m_byTexCoords) {
                    final int i1 = m_geom.actualTexCoordIndex(o1.vertexIndex);
                    final int i2 = m_geom.actualTexCoordIndex(o2.vertexIndex);
                    if (i1 < i2) {
                        return -1;
                    }
                    if (i1 > i2) {
                        return 1;
                    }
                }

                // Normals and colors take part only when the geometry holds them; without them
                // vertices differing only there merge.
                if (m_byNormals && m_geom.hasNormals()) {
                    // Uses the face index too, because per-face normals depend on the face, not
                    // the vertex.
                    final int i1 = m_geom.actualNormalIndex(o1.faceIndex, o1.vertexIndex);
                    final int i2 = m_geom.actualNormalIndex(o2.faceIndex, o2.vertexIndex);
                    if (i1 < i2) {
                        return -1;
                    }
                    if (i1 > i2) {
                        return 1;
                    }
                }

                if (m_byColors && m_geom.hasColors()) {
                    final int i1 = m_geom.actualColorIndex(o1.faceIndex, o1.vertexIndex);
                    final int i2 = m_geom.actualColorIndex(o2.faceIndex, o2.vertexIndex);
                    if (i1 < i2) {
                        return -1;
                    }
                    if (i1 > i2) {
                        return 1;
                    }
                }

                return 0;
            }
        }

        /**
         * Constructs mapping utility.
         *
         * @param itemClass Item class object.
         * @param geometry  The source geometry.
         * @param byCoords  Create set by coord indices.
         * @param byTexCoords   Create set by texCoord indices.
         * @param byNormals Create set by normal indices.
         * @param byColors  Create set by color indices.
         */
        @SuppressWarnings("unchecked")
        public VertexMap(
                final Class<T> itemClass,
                final Geometry geometry,
                final boolean byCoords,
                final boolean byTexCoords,
                final boolean byNormals,
                final boolean byColors) {
            // One slot per entry of the coord index, delimiters included, so vertexItem can be
            // called with any coordIndex position.
            m_map = new Object[geometry.coordIndexCount()];

            final ArrayT<T> set = new ArrayT<T>(geometry.coordIndexCount());
            final TreeMap<Item, T> itemMap =
                    new TreeMap<Item, T>(new ItemComparator(geometry, byCoords, byTexCoords, byNormals, byColors));

            int faceIndex = 0;
            for (int i = 0; i < geometry.coordIndexCount(); i++) {
                // A negative coord index ends a face; it gets no item and advances the face
                // counter used for per-face attributes.
                if (geometry.coordIndex(i) < 0) {
                    m_map[i] = null;
                    faceIndex++;
                    continue;
                }

                final Item item = new Item(i, faceIndex);
                // Vertices whose compared indices match receive the same shared element.
                T element = itemMap.get(item);
                if (element == null) {
                    try {
                        // If T cannot be created the element is null; then the next equal vertex
                        // finds null in the map and makes a new entry, so nulls may repeat in the
                        // set.
                        element = itemClass.newInstance();
                    } catch (final InstantiationException e) {
                        element = null;
                    } catch (final IllegalAccessException e) {
                        element = null;
                    }

                    itemMap.put(item, element);
                    set.add(element);
                }
                m_map[i] = element;
            }

            m_set = set.toArray();
        }

        /**
         * @return number of unique items
         */
        public final int itemCount() {
            return m_set.length;
        }

        /**
         * @param index Item index.
         * @return the item.
         */
        @SuppressWarnings("unchecked")
        public final T item(final int index) {
            return (T) m_set[index];
        }

        /**
         * @param vertexIndex The vertex index.
         * @return the item mapped to the vertex.
         */
        @SuppressWarnings("unchecked")
        public final T vertexItem(final int vertexIndex) {
            return (T) m_map[vertexIndex];
        }

        // List of unique items.
        private Object[] m_set = null;
        // Array of items, where each element corresponds to vertex index.
        private Object[] m_map = null;
    }

    static class ColorAtom {

        public final static byte TRANSLATED = 0x01;

        public byte flags;
        public double dr;
        public double dg;
        public double db;
        public byte mr;
        public byte mg;
        public byte mb;

        ColorAtom() {
            flags = 0;
            dr = 0;
            dg = 0;
            db = 0;
            mr = 0;
            mg = 0;
            mb = 0;
        }

        static void interpolate(
                final ColorAtom atom, final ColorAtom atom0, final ColorAtom atom1, final double t) {
            // Clears TRANSLATED so translate() recomputes the byte color from the new doubles;
            // other flag bits of the target are kept.
            atom.flags &= ~TRANSLATED;
            atom.dr = atom0.dr + t * (atom1.dr - atom0.dr);
            atom.dg = atom0.dg + t * (atom1.dg - atom0.dg);
            atom.db = atom0.db + t * (atom1.db - atom0.db);
        }

        /**
         * Converts the double components to bytes once; later calls return early until interpolate
         * clears the flag.
         */
        public final void translate() {
            if ((flags & TRANSLATED) != 0) {
                return;
            }
            flags |= TRANSLATED;
            mr = Util.translateColor(dr);
            mg = Util.translateColor(dg);
            mb = Util.translateColor(db);

        }
    }

    /**
     * Checks 3D geometry hints.
     *
     * @return true if solid geometry hint specified.
     */
    public final boolean isSolid(final Layer layer) {
        // For 2D geometry the solid flag comes from the layer, not from bit 0 of the hints.
        return is2D() ? layer.is2D() : (m_hints & 1) != 0;
    }

    /**
     * Checks hints.
     */
    public final boolean isCCW() {
        return (m_hints & 2) != 0;
    }

    public final boolean isNPV() {
        return (m_hints & 4) != 0;
    }

    public final boolean isCPV() {
        return (m_hints & 8) != 0;
    }

    /**
     * Checks if the geometry has coords.
     *
     * @return true if there are coords..
     */
    public final boolean hasCoords() {
        return m_coordSet != null && m_coordSet.coordCount() > 0;
    }

    /**
     * Checks if the geometry has texture coords.
     *
     * @return true if there are tex coords.
     */
    public final boolean hasTexCoords() {
        return m_texCoordSet != null && m_texCoordSet.texCoordCount() > 0;
    }

    /**
     * Checks if the geometry has normals.
     *
     * @return true if there are normals.
     */
    public final boolean hasNormals() {
        return m_normSet != null && m_normSet.normalCount() > 0;
    }

    /**
     * Checks if the geometry has colors.
     *
     * @return true if there are colors.
     */

    public final boolean hasColors() {
        return m_colorSet != null && m_colorSet.colorCount() > 0;
    }

    public final float[] coords() {
        return hasCoords() ? m_coordSet.coords() : null;
    }

    public final float[] texCoords() {
        return hasTexCoords() ? m_texCoordSet.texCoords() : null;
    }

    public final float[] normals() {
        return hasNormals() ? m_normSet.normals() : null;
    }

    public final float[] colors() {
        return hasColors() ? m_colorSet.colors() : null;
    }

    public final void coord(final double[] coord, final int index) {
        vecMath().copy(coord, m_coordSet.coords(), index * dim());
    }

    public final void texCoord(final double[] texCoord, final int index) {
        Vec2d.copy(texCoord, m_texCoordSet.texCoords(), index * 2);
    }

    public final void normal(final double[] normal, final int index) {
        Vec3d.copy(normal, m_normSet.normals(), index * 3);
    }

    public final void color(final double[] color, final int index) {
        Vec3d.copy(color, m_colorSet.colors(), index * 3);
    }

    /**
     * Gets coord indices.
     *
     * @return coord indices.
     */
    public final int[] coordIndex() {
        return m_coordIndex;
    }

    /**
     * Gets number of coord indices.
     *
     * @return number of coord indices.
     */
    public final int coordIndexCount() {
        return m_coordIndexCount;
    }

    /**
     * Gets texCoord indices.
     *
     * @return texCoord indices.
     */
    public final int[] texCoordIndex() {
        return m_texCoordIndex;
    }

    /**
     * Gets number of texCoord indices.
     *
     * @return number of texCoord indices.
     */
    public final int texCoordIndexCount() {
        return m_texCoordIndexCount;
    }

    /**
     * Gets normal indices.
     *
     * @return normal indices.
     */
    public final int[] normalIndex() {
        return m_normalIndex;
    }

    /**
     * Gets number of normal indices.
     *
     * @return number of normal indices.
     */
    public final int normalIndexCount() {
        return m_normalIndexCount;
    }

    /**
     * Gets color indices.
     *
     * @return color indices.
     */
    public final int[] colorIndex() {
        return m_colorIndex;
    }

    /**
     * Gets number of color indices.
     *
     * @return number of color indices.
     */
    public final int colorIndexCount() {
        return m_colorIndexCount;
    }

    /**
     * Gets coord index by index.
     *
     * @param index the index.
     * @return coord index.
     */
    public final int coordIndex(final int index) {
        return m_coordIndex[index];
    }

    /**
     * Gets texCoord index by index.
     *
     * @param index the index.
     * @return texCoord index.
     */
    public final int texCoordIndex(final int index) {
        return m_texCoordIndex[index];
    }

    public final int normalIndex(final int index) {
        return m_normalIndex[index];
    }

    /**
     * Gets color index by index.
     *
     * @param index the index.
     * @return color index.
     */
    public final int colorIndex(final int index) {
        return m_colorIndex[index];
    }

    /**
     * Returns actual index of texCoord by index in coord index.
     *
     * @param coordIndex  index in coord index.
     * @return  texture coord index.
     */
    public final int actualTexCoordIndex(final int coordIndex) {
        // With no texCoord index the coord index is reused, so texture coordinates line up with
        // coords.
        return m_texCoordIndexCount > 0 ? m_texCoordIndex[coordIndex] : m_coordIndex[coordIndex];
    }

    /**
     * Per vertex (NPV) reads the index at the vertex position; per face reads it at the face
     * number, and without an index the face number itself picks the normal.
     */
    public final int actualNormalIndex(final int faceIndex, final int coordIndex) {
        if (isNPV()) {
            return m_normalIndexCount > 0 ? m_normalIndex[coordIndex] : m_coordIndex[coordIndex];
        } else {
            return m_normalIndexCount > 0 ? m_normalIndex[faceIndex] : faceIndex;
        }
    }

    public final int actualColorIndex(final int faceIndex, final int coordIndex) {
        if (isCPV()) {
            return m_colorIndexCount > 0 ? m_colorIndex[coordIndex] : m_coordIndex[coordIndex];
        } else {
            return m_colorIndexCount > 0 ? m_colorIndex[faceIndex] : faceIndex;
        }
    }

    @Override
    public void reset() {
        setCoordSet(null);
        setTexCoordSet(null);
        setNormSet(null);
        setColorSet(null);

        m_coordIndex = null;
        m_texCoordIndex = null;
        m_normalIndex = null;
        m_colorIndex = null;

        m_coordIndexCount = 0;
        m_texCoordIndexCount = 0;
        m_normalIndexCount = 0;
        m_colorIndexCount = 0;

        // Solid, CCW, normals per vertex, colors per vertex.
        m_hints = 15;

        m_boundSphere = null;
        m_boundBox = null;
    }

    public void setCoordSet(final RobCoordSet coordSet) {
        // Dimension must match since coord() copies dim() values starting at index * dim().
        if (coordSet != null && ((CoordSet) coordSet).dim() != dim()) {
            throw new IllegalArgumentException("Coordinate set dimension should be equal to geometry dimension.");
        }
        // The client link moves from the old set to the new one so only the current set notifies
        // this geometry.
        if (m_coordSet != coordSet) {
            if (m_coordSet != null) {
                m_coordSet.removeClient(this);
            }
            m_coordSet = (CoordSet) coordSet;
            if (m_coordSet != null) {
                m_coordSet.addClient(this);
            }
        }
        // Bounds are dropped even when the same set is passed again, because notify() calls this
        // after the set's data changes.
        m_boundSphere = null;
        m_boundBox = null;
    }

    public final RobCoordSet coordSet() {
        return m_coordSet;
    }

    public void setTexCoordSet(final RobTexCoordSet texCoordSet) {
        if (m_texCoordSet == texCoordSet) {
            return;
        }
        if (m_texCoordSet != null) {
            m_texCoordSet.removeClient(this);
        }
        m_texCoordSet = (TexCoordSet) texCoordSet;
        if (m_texCoordSet != null) {
            m_texCoordSet.addClient(this);
        }
    }

    public final RobTexCoordSet texCoordSet() {
        return m_texCoordSet;
    }

    public void setNormSet(final RobNormSet normSet) {
        if (normSet != null && !is3D()) {
            throw new IllegalArgumentException("2D geometry does not support normals.");
        }
        if (m_normSet == normSet) {
            return;
        }
        if (m_normSet != null) {
            m_normSet.removeClient(this);
        }
        m_normSet = (NormSet) normSet;
        if (m_normSet != null) {
            m_normSet.addClient(this);
        }
    }

    public final RobNormSet normSet() {
        return m_normSet;
    }

    public void setColorSet(final RobColorSet colorSet) {
        if (m_colorSet == colorSet) {
            return;
        }
        if (m_colorSet != null) {
            m_colorSet.removeClient(this);
        }
        m_colorSet = (ColorSet) colorSet;
        if (m_colorSet != null) {
            m_colorSet.addClient(this);
        }
    }

    public final RobColorSet colorSet() {
        return m_colorSet;
    }

    public void setCoordIndex(final int[] coordIndex, final int count) {
        // The count is compared too, so reusing one array with a new length still takes effect and
        // drops bounds.
        if (m_coordIndex == coordIndex && m_coordIndexCount == count) {
            return;
        }
        m_coordIndex = coordIndex;
        m_coordIndexCount = count;

        m_boundSphere = null;
        m_boundBox = null;
    }

    public void setTexCoordIndex(final int[] coordIndex, final int count) {
        if (m_texCoordIndex == coordIndex && m_texCoordIndexCount == count) {
            return;
        }
        m_texCoordIndex = coordIndex;
        m_texCoordIndexCount = count;
    }

    public void setNormalIndex(final int[] normalIndex, final int count) {
        if (m_normalIndex == normalIndex && m_normalIndexCount == count) {
            return;
        }
        m_normalIndex = normalIndex;
        m_normalIndexCount = count;
    }

    public void setColorIndex(final int[] colorIndex, final int count) {
        if (m_colorIndex == colorIndex && m_colorIndexCount == count) {
            return;
        }
        m_colorIndex = colorIndex;
        m_colorIndexCount = count;
    }

    public void setHints(final int hints) {
        m_hints = hints;
    }

    public void setHints(final int hints, final int mask) {
        // Bits inside mask come from hints, the rest stay; hints 0 with mask 2 clears only CCW.
        m_hints = hints & mask | m_hints & ~mask;
    }

    public final int hints() {
        return m_hints;
    }

    /**
     * A changed set is passed back to its setter, which drops cached bounds for coords; the other
     * setters return early for the same set.
     */
    @Override
    public final void notify(final Master master) {
        if (master == m_coordSet) {
            setCoordSet((CoordSet) master);
        } else if (master == m_texCoordSet) {
            setTexCoordSet((TexCoordSet) master);
        } else if (master == m_normSet) {
            setNormSet((NormSet) master);
        } else if (master == m_colorSet) {
            setColorSet((ColorSet) master);
        }
    }

    final BoundSphere boundSphere() {
        if (m_boundSphere == null) {
            adjustBounds();
        }
        return m_boundSphere;
    }

    final BoundBox boundBox() {
        if (m_boundBox == null) {
            adjustBounds();
        }
        return m_boundBox;
    }

    abstract boolean isEmpty();

    @Override
    public final boolean isBitmap() {
        return false;
    }

    @Override
    public final boolean reject(
            final View view, final Appearance appearance, final ClipInfo clipInfo) {
        if (isEmpty()) {
            return true;
        }

        clipInfo.invalidate();

        final Layer layer = view.layer();
        final PosMath pm = layer.posMath();

        final BoundSphere bs = boundSphere();
        pm.pntToBas(clipInfo.center, layer.modelPos(), bs.center);
        // The radius is scaled by the largest model scale so the sphere still covers the geometry
        // after non-uniform scaling.
        clipInfo.radius = bs.radius * layer.maxScale();

        return view.reject(clipInfo);
    }

    protected void validate() {
        // Check the index arrays and the data sets for consistency;
        // drop those that do not fit.
        int n = coordIndexCount();

        // Trailing face delimiters are not counted when comparing
        // the lengths of the other index arrays.
        while (n > 0 && coordIndex(n - 1) < 0) {
            --n;
        }

        // An index array shorter than the used vertex count is dropped, and the coord index then
        // stands in for it.
        if (0 < texCoordIndexCount() && texCoordIndexCount() < n) {
            setTexCoordIndex(null, 0);
        }

        if (isNPV() && 0 < normalIndexCount() && normalIndexCount() < n) {
            setNormalIndex(null, 0);
        }

        if (isCPV() && 0 < colorIndexCount() && colorIndexCount() < n) {
            setColorIndex(null, 0);
        }

        int faceIndex = 0;
        // Runs one step past the end so a last face without a closing delimiter is still checked
        // as a face.
        for (int coordIndex = 0; coordIndex <= coordIndexCount(); coordIndex++) {

            // Process the face delimiter.
            if ((coordIndex < coordIndexCount() && coordIndex(coordIndex) < 0) ||
                    (coordIndex > 0 && coordIndex == coordIndexCount() && coordIndex(coordIndex - 1) >= 0)) {
                if (hasNormals() && !isNPV()) {
                    // Per-face check: coordIndex here points at a delimiter or the end, but the
                    // per-face branch uses only faceIndex.
                    final int normalIndex = actualNormalIndex(faceIndex, coordIndex);
                    if (normalIndex < 0 || normalIndex >= normSet().normalCount()) {
                        setNormSet(null);
                    }
                }

                if (hasColors() && !isCPV()) {
                    final int colorIndex = actualColorIndex(faceIndex, coordIndex);
                    if (colorIndex < 0 || colorIndex >= colorSet().colorCount()) {
                        setColorSet(null);
                    }
                }

                faceIndex++;
                continue;
            }

            if (coordIndex >= coordIndexCount()) {
                break;
            }


            // Process face index.

            // Check coord index.
            if (hasCoords() && coordIndex(coordIndex) >= coordSet().coordCount()) {
                setCoordSet(null);
            }

            // Check texCoord index.
            if (hasTexCoords()) {
                final int texCoordIndex = actualTexCoordIndex(coordIndex);
                if (texCoordIndex < 0 || texCoordIndex >= texCoordSet().texCoordCount()) {
                    setTexCoordSet(null);
                }
            }

            // Check normal index (NPV).
            if (hasNormals() && isNPV()) {
                final int normalIndex = actualNormalIndex(faceIndex, coordIndex);
                if (normalIndex < 0 || normalIndex >= normSet().normalCount()) {
                    setNormSet(null);
                }
            }

            // Check color index (CPV).
            if (hasColors() && isCPV()) {
                final int colorIndex = actualColorIndex(faceIndex, coordIndex);
                if (colorIndex < 0 || colorIndex >= colorSet().colorCount()) {
                    setColorSet(null);
                }
            }
        }
    }

    /**
     * Constructor.
     */
    Geometry() {
    }

    private void adjustBounds() {
        final VecMath vm = vecMath();

        m_boundSphere = new BoundSphere(dim());
        m_boundBox = new BoundBox(dim());

        // Only the first m_coordIndexCount entries are used, so entries past the count do not
        // feed the bounds.
        final int coordCount = m_coordIndex != null ? m_coordIndexCount : m_coordSet.count();

        boolean ok = false;
        for (int i = 0; i < coordCount; i++) {
            int k = (m_coordIndex != null ? m_coordIndex[i] : i);
            if (k < 0) {  //check if  face separator
                continue;     //skip it
            }

            final double[] p = vm.newVec();
            m_coordSet.getCoord(p, k);
            // The first valid point seeds both sphere and box with zero size.
            if (ok) {
                double[] dp = vm.sub(p, m_boundSphere.center);
                double r = vm.modSq(dp);
                // When a point lies outside, the sphere grows by half the gap and its center moves
                // toward the point, so the new sphere covers both the old one and the point;
                // center 0, radius 1, point 3 give center 1, radius 2.
                if (r > (m_boundSphere.radius * m_boundSphere.radius)) {
                    r = Math.sqrt(r);
                    double dr = 0.5 * (r - m_boundSphere.radius);
                    vm.mul(dp, dp, dr / r);
                    vm.add(m_boundSphere.center, m_boundSphere.center, dp);
                    m_boundSphere.radius += dr;
                }

                for (k = 0; k < p.length; k++) {
                    if (m_boundBox.minBound[k] > p[k]) {
                        m_boundBox.minBound[k] = p[k];
                    }
                    if (m_boundBox.maxBound[k] < p[k]) {
                        m_boundBox.maxBound[k] = p[k];
                    }
                }
            } else {
                vm.copy(m_boundSphere.center, p);
                m_boundSphere.radius = 0;
                vm.copy(m_boundBox.minBound, p);
                vm.copy(m_boundBox.maxBound, p);
                ok = true;
            }
        }

        // With no valid point both bounds stay as freshly built.
        if (ok) {
            // Half the box diagonal; the sphere around the box center with this radius always
            // covers the box.
            final double r = 0.5 * vm.mod(vm.sub(m_boundBox.maxBound, m_boundBox.minBound));

            // Find out what sphere is better: a precise bounding sphere computed before or
            // the sphere with diameter equal to box's diagonal.

            if (m_boundSphere.radius > r) {
                vm.add(m_boundSphere.center, m_boundBox.minBound, m_boundBox.maxBound);
                vm.mul(m_boundSphere.center, m_boundSphere.center, 0.5);
                m_boundSphere.radius = r;
            }
        }

    }

    private CoordSet m_coordSet;
    private TexCoordSet m_texCoordSet;
    private NormSet m_normSet;
    private ColorSet m_colorSet;

    private int[] m_coordIndex;
    private int[] m_texCoordIndex;
    private int[] m_normalIndex;
    private int[] m_colorIndex;

    private int m_coordIndexCount;
    private int m_texCoordIndexCount;
    private int m_normalIndexCount;
    private int m_colorIndexCount;

    // Solid, CCW, normals per vertex, colors per vertex.
    protected int m_hints = 15;

    private BoundSphere m_boundSphere;
    private BoundBox m_boundBox;

}
