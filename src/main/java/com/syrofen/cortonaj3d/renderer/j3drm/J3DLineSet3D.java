/*
 * Builds and caches a Java 3D indexed line strip array from the inherited coordinate set,
 * coordinate index, color set and color index, which are read through coordSet(), coordIndex(),
 * colorSet() and colorIndex(). The setters only mark coordinates or colors as pending. The next
 * geometry() call runs construct(), which converts the -1-separated coordinate index into strip
 * lengths and a packed index, then works out per-vertex or per-strip color indices. Only the parts
 * still pending are recomputed; the rest is read back from the previous array, and a new array is
 * always created.
 */
package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.renderer.api.RobColorSet;
import com.syrofen.cortonaj3d.renderer.api.RobCoordSet;
import com.syrofen.cortonaj3d.renderer.core.Appearance;
import com.syrofen.cortonaj3d.renderer.core.LightInfo;
import com.syrofen.cortonaj3d.renderer.core.View;

import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.IndexedGeometryArray;
import javax.media.j3d.IndexedLineStripArray;

import java.util.Arrays;

final class J3DLineSet3D extends J3DLineSet {
    private static final int NOTHING_TO_UPDATE = 0;
    private static final int UPDATE_COORDS = 1;
    private static final int UPDATE_COLORS = 2;
    /**
     * Bit flags combined in m_needToUpdate; each setter ORs in the parts its change invalidates.
     */
    private static final int UPDATE_EVERYTHING = UPDATE_COORDS | UPDATE_COLORS;

    private IndexedLineStripArray ilsa;

    /**
     * Starts with every bit set, so the first geometry() call builds the whole array.
     */
    private int m_needToUpdate = UPDATE_EVERYTHING;

    /**
     * Float coordinates handed to the array by reference, as xyz triples for the 3-component
     * format this class reports through dim().
     */
    private float[] m_coords;
    private int[] m_coordIndex;
    private float[] m_colors;
    private int[] m_colorIndex;
    /**
     * One entry per kept strip, giving how many indices of m_coordIndex it uses, in order.
     */
    private int[] m_lengths;

    private int m_coordCount;
    private int m_coordIndexCount;
    private int m_colorCount;
    private int m_faceCount;

    J3DLineSet3D() {
        m_needToUpdate = UPDATE_EVERYTHING;
    }

    @Override
    public int dim() {
        return 3;
    }

    @Override
    public void setColorIndex(int[] index, int count) {
        super.setColorIndex(index, count);
        m_needToUpdate |= UPDATE_COLORS;
    }

    @Override
    public void setColorSet(RobColorSet colorSet) {
        super.setColorSet(colorSet);
        m_needToUpdate |= UPDATE_COLORS;
    }

    @Override
    public void setCoordIndex(int[] index, int count) {
        super.setCoordIndex(index, count);
        // A new coordinate index also invalidates colors, because updateColors() walks the
        // coordinate index to place each color index and to number the strips.
        m_needToUpdate |= UPDATE_COORDS | UPDATE_COLORS;
    }

    @Override
    public void setCoordSet(RobCoordSet coordSet) {
        super.setCoordSet(coordSet);
        m_needToUpdate |= UPDATE_COORDS;
    }

    private boolean needToUpdateCoords() {
        return (m_needToUpdate & UPDATE_COORDS) != 0;
    }

    private boolean needToUpdateColors() {
        return (m_needToUpdate & UPDATE_COLORS) != 0;
    }

    /**
     * Recomputes only the pending parts, then creates a fresh IndexedLineStripArray and clears the
     * pending flags. When the coordinate update fails or there are no coordinates, it returns
     * early and leaves the previous array in place.
     */
    private void construct() {

        if (m_needToUpdate == NOTHING_TO_UPDATE) {
            return;
        }

        validate();

        // Without a previous array there is nothing to read back, so everything is rebuilt.
        if (ilsa == null)
            m_needToUpdate |= UPDATE_EVERYTHING;

        if (needToUpdateCoords()) {
            if (!updateCoords()) {
                // Clearing every flag here makes isChanged() report false, even though no new
                // array was built.
                m_needToUpdate = NOTHING_TO_UPDATE;
                return;
            }
        } else {
            // Coordinates are unchanged, so the packed data is read back from the previous array.
            // This relies on the read capabilities granted below.
            m_coords = ilsa.getCoordRefFloat();
            ilsa.getCoordinateIndices(0, m_coordIndex);
            ilsa.getStripIndexCounts(m_lengths);
            m_coordCount = ilsa.getVertexCount();
        }

        int vertexFormat = GeometryArray.COORDINATES | GeometryArray.BY_REFERENCE;

        // m_colors is reset first so that an early false return from updateColors() leaves the
        // array without colors.
        if (needToUpdateColors()) {
            m_colors = null;
            updateColors();
        } else {
            m_colors = ilsa.getColorRefFloat();
            if (m_colors != null)
                ilsa.getColorIndices(0, m_colorIndex);
        }

        if (m_colors != null)
            vertexFormat |= GeometryArray.COLOR_3;

        if (m_coords == null) {
            m_needToUpdate = NOTHING_TO_UPDATE;
            return;
        }

        // Lengths holds one entry per strip of at least two points. Its sum must equal
        // m_coordIndex.length for the array to accept it.
        ilsa = new IndexedLineStripArray(m_coordCount, vertexFormat, m_coordIndex.length, m_lengths);
        // The read capabilities let a later construct() read back coordinates, indices and counts
        // from this array. The write capabilities allow its by-reference data and indices to be
        // replaced.
        ilsa.setCapability(GeometryArray.ALLOW_REF_DATA_WRITE);
        ilsa.setCapability(GeometryArray.ALLOW_COORDINATE_WRITE);
        ilsa.setCapability(GeometryArray.ALLOW_COLOR_WRITE);
        ilsa.setCapability(IndexedGeometryArray.ALLOW_COORDINATE_INDEX_WRITE);
        ilsa.setCapability(IndexedGeometryArray.ALLOW_COLOR_INDEX_WRITE);
        ilsa.setCapability(GeometryArray.ALLOW_COUNT_READ);
        ilsa.setCapability(IndexedGeometryArray.ALLOW_COORDINATE_INDEX_READ);
        ilsa.setCapability(IndexedGeometryArray.ALLOW_COLOR_INDEX_READ);
        ilsa.setCapability(GeometryArray.ALLOW_REF_DATA_READ);

        ilsa.setCoordRefFloat(m_coords);
        ilsa.setCoordinateIndices(0, m_coordIndex);
        // Color indices are set only when colors are in use. Without colors the array has no
        // color binding.
        if (m_colors != null) {
            ilsa.setColorRefFloat(m_colors);
            ilsa.setColorIndices(0, m_colorIndex);
        }

        m_needToUpdate = NOTHING_TO_UPDATE;
    }

    /**
     * Converts the -1-separated index into m_coordIndex and m_lengths, dropping strips of one
     * point. Example: {0,1,2,-1,3,-1,4,5} gives m_faceCount 3 and first allocates 6 indices. The
     * strip {3} is dropped, and both arrays are then trimmed to lengths {3,2} and indices
     * {0,1,2,4,5}.
     */
    private boolean updateCoords() {

        RobCoordSet coordSet = coordSet();
        if (coordSet == null && needToUpdateCoords())
            return false;

        m_coords = coordSet.coords();
        m_coordCount = coordSet.coordCount();
        int[] cdIndex = coordIndex();
        m_coordIndexCount = coordIndexCount();

        if (m_coordCount == 0 || m_coordIndexCount == 0) {
            if (needToUpdateCoords())
                return false;
        }

        // Calculate the number of facets
        m_faceCount = 0;
        for (int i = 0; i < m_coordIndexCount; i++) {
            if (cdIndex[i] < 0) {
                m_faceCount++;
            }
        }
        // A last strip without a trailing negative separator still counts as a face.
        if (cdIndex[m_coordIndexCount - 1] >= 0)
            m_faceCount++;

        int nIndicesToDelete;
        if (cdIndex[m_coordIndexCount - 1] >= 0) {
            // Every negative entry is a separator that is not copied. That is faceCount-1 of them
            // when the index does not end with one, and faceCount when it does.
            nIndicesToDelete = m_faceCount - 1;
        } else {
            nIndicesToDelete = m_faceCount;
        }

        m_coordIndex = new int[m_coordIndexCount - nIndicesToDelete];
        m_lengths = new int[m_faceCount];

        // Populate the index array
        int nCoordToAdd = 0;
        int nLengthToAdd = 0;
        int j = -1;
        int stripIndex = 0;

        // The loop runs one step past the end so that a final strip without a separator is flushed
        // through the else branch.
        for (int i = 0; i <= coordIndexCount(); i++) {

            if (i < coordIndexCount() && cdIndex[i] >= 0) {
                if (j < 0) {
                    j = i;
                }
            } else {
                if (j >= 0) {
                    // Only runs of two or more indices become strips, since a line strip needs at
                    // least two points.
                    if (i - j > 1) {
                        m_lengths[nLengthToAdd++] = i - j;
                        for (int k = j; k < i; k++) {
                            m_coordIndex[nCoordToAdd++] = cdIndex[k];
                        }
                    }
                    j = -1;
                }
                stripIndex++;
            }
        }

        // Dropped single-point strips leave unused slots, so both arrays are shrunk to the counts
        // actually written.
        if (nLengthToAdd < m_lengths.length)
            m_lengths = Arrays.copyOf(m_lengths, nLengthToAdd);
        if (nCoordToAdd < m_coordIndex.length)
            m_coordIndex = Arrays.copyOf(m_coordIndex, nCoordToAdd);

        return true;
    }

    /**
     * Fills m_colorIndex, one entry per packed coordinate. A supplied color index is used only if
     * it passes the checks below; otherwise colors are taken per vertex by coordinate index or per
     * strip by strip number. If there are not enough colors for that, m_colors is set to null and
     * the lines are drawn without colors.
     */
    private boolean updateColors() {

        RobColorSet colorSet = colorSet();
        if (colorSet == null)
            return false;

        m_colors = colorSet.colors();
        m_colorCount = colorSet.colorCount();
        boolean isCPV = isCPV();

        if (m_colors == null)
            return false;

        int[] coordIndex = coordIndex();
        int[] colorIndex = colorIndex();

        if (colorIndex != null) {
            if (isCPV) {
                if (colorIndexCount() >= m_coordIndexCount) {
                    for (int i = 0; i < m_coordIndexCount; i++) {
                        // For per-vertex colors, the color index must put its separators in the
                        // same places as the coordinate index, and each entry must address an
                        // existing color.
                        if ((colorIndex[i] < 0) != (coordIndex[i] < 0) || colorIndex[i] >= m_colorCount) {
                            colorIndex = null;
                            break;
                        }
                    }
                } else {
                    colorIndex = null;
                }
            } else {
                if (colorIndexCount() >= m_faceCount) {
                    for (int i = 0; i < m_faceCount; i++) {
                        // For per-strip colors, the first m_faceCount entries must all be valid
                        // color numbers.
                        if (colorIndex[i] < 0 || colorIndex[i] >= m_colorCount) {
                            colorIndex = null;
                            break;
                        }
                    }
                } else {
                    colorIndex = null;
                }
            }
        }

        if (colorIndex == null) {
            // Without a usable index, per-vertex colors need one color per coordinate and
            // per-strip colors need one per face.
            if (m_colorCount < (isCPV ? m_coordCount : m_faceCount)) {
                m_colors = null;
            }
        }

        if (m_colors != null) {

            m_colorIndex = new int[m_coordIndex.length];

            int stripIndex = 0;
            int k = 0;

            for (int j = 0; j < m_coordIndexCount; j++) {

                if (coordIndex[j] >= 0) {
                    // Single-point strips are skipped exactly as in updateCoords(), so that k
                    // stays aligned with m_coordIndex. Per-strip example: {0,1,2,-1,3,-1,4,5}
                    // gives {0,0,0,2,2}.
                    if ((j == 0 || coordIndex[j - 1] < 0) && (j + 1 == m_coordIndexCount || coordIndex[j + 1] < 0))
                        continue;
                    if (!isCPV) {
                        m_colorIndex[k] = (colorIndex != null) ? colorIndex[stripIndex] : stripIndex;
                    } else {
                        m_colorIndex[k] = (colorIndex != null) ? colorIndex[j] : coordIndex[j];
                    }
                    k++;
                } else {
                    stripIndex++;
                }
            }
        }

        return true;
    }

    @Override
    final public Geometry geometry(J3DView view, J3DLayer layer, boolean back) {
        construct();

        return back ? null : ilsa;
    }

    @Override
    public final boolean isChanged() {
        // True between a setter call and the next construct().
        return m_needToUpdate != NOTHING_TO_UPDATE;
    }

    @Override
    public void render(View view, Appearance appearance, LightInfo lightInfo, int clipFlags) {
    }
}
