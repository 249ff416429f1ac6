/*
 * Keeps the shared state of face-set geometry nodes: a lazily created renderer face set, the face
 * count, a triangulation flag and an axis-aligned bounding box. validateFaceSet checks a
 * coordIndex list against its coordinate array and fills all three values in one pass.
 * resetFaceset clears them before validation and again on failure. Subclasses supply the crease
 * angle and the field lookup.
 */
package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.core.behaviours.Geometry;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.core.util.IntArray;
import com.syrofen.cortonaj3d.renderer.api.RobFaceSet;
import com.syrofen.cortonaj3d.renderer.api.RobGeometry;

/**
 * Abstract class which encapsulates common functionality of all
 * geometry nodes containing face set. Provides utils to handle and
 * validate the coordIndex field.
 */
public abstract class FaceSetNode
        extends Node
        implements Geometry
{
    /**
     * Set to null when the renderer changes and rebuilt on the next getRobThing call.
     */
    private RobFaceSet m_rob;

    /**
     * Laid out as min x, y, z followed by max x, y, z; getBoundingBox returns this same array,
     * which is refilled in place.
     */
    private final float m_bbox[] = {0f, 0f, 0f, 0f, 0f, 0f};
    private int m_faceCount = 0;
    private boolean m_isTriangulated = false;

    public FaceSetNode(final Context context)
    {
        super(context);
        m_rob = context.getRenderWorkshop().newFaceSet3D();
    }

    public final RobGeometry getRobThing()
    {
        // Recreates the face set after whenRendererChanged dropped it, so callers get a face set
        // rather than null.
        if (m_rob == null) {
            m_rob = getRenderWorkshop().newFaceSet3D();
        }
        return m_rob;
    }

    public final void resetGeometry()
    {
        getRobThing().reset();
    }

    @Override
    public void whenRendererChanged()
    {
        m_rob = null;
    }

    @Override
    public final int getGeometryType()
    {
        return Geometry.FaceSet;
    }

    @Override
    public final float[] getBoundingBox()
    {
        return m_bbox;
    }

    public abstract float getCreaseAngle();

    public final int getFaceCount()
    {
        return m_faceCount;
    }

    public final boolean isTriangulated()
    {
        return m_isTriangulated;
    }

    public void resetFaceset()
    {
        m_faceCount = 0;
        m_isTriangulated = false;

        ((RobFaceSet)getRobThing()).setCoordIndex(null, 0);
        // Zeroes the box so a failed or empty validation reports an empty box at the origin.
        for (int i = 0; i < 6; i++) {
            m_bbox[i] = 0;
        }
    }

    protected boolean validateFaceSet(final FloatArray coord, final IntArray coordIndex)
    {
        // Clears earlier results first, so every false return leaves the count, flag and box at
        // their reset values.
        resetFaceset();
        if (coord == null || coordIndex == null) {
            return false;
        }

        // Each vertex takes three floats; a trailing partial triple is dropped by the integer
        // division.
        final int numCoords = coord.size() / 3;
        final int num = coordIndex.size();
        // Only the first index is range-checked here; later ones are checked inside the loop.
        if (num == 0 || coordIndex.getAt(0) >= numCoords) {
            return false;
        }

        // Starts true and is ANDed for each counted face, so it stays true only if every counted
        // face has exactly three vertices.
        m_isTriangulated = true;
        boolean first = false;
        int face = 0;

        final int[] idx = coordIndex.data();
        final float[] cfData = coord.data();

        // Negative entries end a face, and face holds the start of the current one. Example:
        // [0,1,2,-1,0,2,3] counts a triangle at i=3, and the unterminated last face is counted
        // after the loop, giving 2 faces, triangulated.
        for (int i = 0; i < num; i++) {
            final int ii = idx[i];
            if (ii < 0) {
                final int n = i - face;
                // Runs shorter than three vertices, such as two indices or back-to-back
                // separators, are skipped without being counted and without failing.
                if (n >= 3) {
                    ++m_faceCount;
                    m_isTriangulated &= (n == 3);
                }
                face = i + 1;
            } else {
                if ((ii < numCoords) && (ii >= 0)) {

                    int vp = ii * 3;
                    // The first valid vertex seeds both min and max, and later ones widen them; a
                    // value cannot be below the min and above the max at once, so else-if is
                    // enough.
                    if (!first) {
                        first = true;
                        m_bbox[0] = m_bbox[3] = cfData[vp++];
                        m_bbox[1] = m_bbox[4] = cfData[vp++];
                        m_bbox[2] = m_bbox[5] = cfData[vp++];
                    } else {
                        float v;
                        v = cfData[vp++];
                        if (v < m_bbox[0]) {
                            m_bbox[0] = v;
                        } else if (v > m_bbox[3]) {
                            m_bbox[3] = v;
                        }
                        v = cfData[vp++];
                        if (v < m_bbox[1]) {
                            m_bbox[1] = v;
                        } else if (v > m_bbox[4]) {
                            m_bbox[4] = v;
                        }
                        v = cfData[vp++];
                        if (v < m_bbox[2]) {
                            m_bbox[2] = v;
                        } else if (v > m_bbox[5]) {
                            m_bbox[5] = v;
                        }
                    }
                } else {
                    // Any index at or beyond numCoords rejects the whole list and clears partial
                    // results.
                    resetFaceset();
                    return false;
                }
            }
        }

        // A list without a trailing separator still closes its last face here.
        if (idx[num - 1] >= 0) {
            final int n = num - face;
            if (n >= 3) {
                ++m_faceCount;
                m_isTriangulated &= (n == 3);
            }
        }

        // Returns true even when no face reached three vertices; for example, [0,1,-1] leaves the
        // count at 0.
        return true;
    }

    public abstract Field field(final String name);
}
