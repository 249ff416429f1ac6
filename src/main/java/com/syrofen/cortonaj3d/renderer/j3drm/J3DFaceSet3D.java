/*
 * Builds Java3D indexed triangle-fan geometry from a face set's coordinate, texture coordinate,
 * normal and color data, and rebuilds it only on demand. Every setter override sets a dirty flag.
 * geometry() then runs construct() once, which validates the set, may generate normals, and builds
 * a front array and, when needed, a back array with flipped normals. constructGeometry counts
 * faces and drops faces with fewer than three points. It checks each index list and falls back to
 * coordinate indices or to positional indexing. With no normals it lets Java3D's NormalGenerator
 * produce them; otherwise it fills an IndexedTriangleFanArray by reference.
 */
package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.renderer.api.RobColorSet;
import com.syrofen.cortonaj3d.renderer.api.RobCoordSet;
import com.syrofen.cortonaj3d.renderer.api.RobNormSet;
import com.syrofen.cortonaj3d.renderer.api.RobTexCoordSet;
import com.syrofen.cortonaj3d.renderer.core.Appearance;
import com.syrofen.cortonaj3d.renderer.core.LightInfo;
import com.syrofen.cortonaj3d.renderer.core.NormSet;
import com.syrofen.cortonaj3d.renderer.core.View;
import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.NormalGenerator;

import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.IndexedGeometryArray;
import javax.media.j3d.IndexedTriangleFanArray;

final class J3DFaceSet3D extends J3DFaceSet implements J3DGeometry
{
    /**
     * One generator is shared by every instance; its crease angle is set again before each use, so
     * a value left by another face set never leaks into this one.
     */
    private final static NormalGenerator m_normalGenerator = new NormalGenerator();

    private IndexedGeometryArray m_foreGeom = null; // Geometry for faces with normals toward camera.
    private IndexedGeometryArray m_backGeom = null; // Geometry for 'reverse' faces.

    /**
     * Starts true so the first geometry() call builds both arrays.
     */
    private boolean m_needToUpdate = true;

    public int dim()
    {
        return 3;
    }

    public void render(View v, Appearance t, LightInfo l, int faceFlags)
    {
    }

    /**
     * Called only from geometry() while dirty; the view and layer passed here decide whether
     * normals are generated and whether back geometry exists, and those choices hold until the
     * next change marks the set dirty again.
     */
    private void construct(J3DView view, J3DLayer layer)
    {
        if (m_needToUpdate)
            validate();

        // Generate normals, if needed
        if (!hasNormals())
        {
            // Normals are generated here only when the set has none and either the view cannot
            // flip normals for reverse faces or the layer treats the shape as solid; otherwise the
            // set stays without normals, and constructGeometry later lets Java3D generate them.
            if (!view.canFlipNormals() || isSolid(layer))
                generateSelfNormals(new J3DNormSet());
        }

        if (!m_needToUpdate)
            return;

        m_needToUpdate = false;

        m_foreGeom = constructGeometry(m_foreGeom, false);
        // Back faces need their own array only when explicit normals can be flipped and the shape
        // is not solid; otherwise the field is null, and geometry(view, layer, true) returns null.
        m_backGeom = (hasNormals() && !isSolid(layer)) ? constructGeometry(m_backGeom, true) : null;
    }

    /**
     * Returns null when there is no coordinate set or when the coordinates or coordinate indices
     * are empty. The passed array is used as a template only on the NormalGenerator path; the
     * by-reference path always creates a new array.
     */
    private IndexedGeometryArray constructGeometry(IndexedGeometryArray array, boolean flipNormals)
    {
        RobCoordSet ccs = coordSet();
        if (ccs == null)
            return null;

        float[] coords = ccs.coords();
        int coordCount = ccs.coordCount();
        int[] coordIndices = coordIndex();
        int coordIndexCount = coordIndexCount();

        // Validate coordinates
        if (coordCount == 0 || coordIndexCount == 0)
            return null;

        // Calculate number of faces in coord index list.
        int numFaces = 0;        // Number of faces
        int indicesToDel = 0;    // Number of coord indices of faces with less than 3 points
        int numPointsInFace = 0; // Number of points in the current face

        // A negative index closes a face. Faces of three or more points are counted. A shorter
        // face adds its points plus one for its separator to indicesToDel, so repeated separators
        // are also removed.
        for (int idx = 0; idx < coordIndexCount; ++idx)
        {
            if (coordIndices[idx] < 0)
            {
                if (numPointsInFace > 2)
                {
                    ++numFaces;
                }
                else
                {
                    ++numPointsInFace;
                    indicesToDel += numPointsInFace;
                }

                numPointsInFace = 0;
            }
            else
            {
                ++numPointsInFace;
            }
        }

        // A final face without a trailing separator is not closed by the loop, so it is counted
        // here in the same way.
        if (coordIndices[coordIndexCount - 1] >= 0)
        {
            if (numPointsInFace > 2)
            {
                ++numFaces;
            }
            else
            {
                ++numPointsInFace;
                indicesToDel += numPointsInFace;
            }

        }

        // Create Java3D-compatible geometry.
        int vformat = GeometryArray.COORDINATES | GeometryArray.BY_REFERENCE;

        // Fetch texture coords
        float[] texCoords = null;
        int texCoordCount = 0;
        int[] texCoordIndices = null;

        RobTexCoordSet tcs = texCoordSet();
        if (tcs != null)
        {
            texCoords = tcs.texCoords();
            texCoordCount = tcs.texCoordCount();
        }

        // Texture coordinates are used only when the set is non-empty; an index list shorter than
        // the coordinate index list is replaced by the coordinate indices, and only two-component
        // coordinates are declared.
        if (texCoords != null && texCoordCount > 0)
        {
            texCoordIndices = texCoordIndex();

            // Check if texture coord indices are compatible
            if (texCoordIndices == null || texCoordIndexCount() < coordIndexCount)
                texCoordIndices = coordIndices;

            vformat |= GeometryArray.TEXTURE_COORDINATE_2;
        }

        // Fetch normals
        float[] normals = null;
        int normalCount = 0;
        int[] normIndices = null;
        boolean isNPV = isNPV();

        // Flip mode is set only while normals() is read, so the back geometry gets flipped normals
        // and the normal set is left in its normal state for other users.
        NormSet ns = (NormSet)normSet();
        if (ns != null)
        {
            // Set flip mode to flip normals in case of 'reverse' geometry.
            ns.setFlipMode(flipNormals);
            normals = ns.normals();
            // Restore flip mode to keep normset unchanged.
            ns.setFlipMode(false);

            normalCount = ns.normalCount();
            // Ignore incompatible normals
            if (normalCount == 0)
                normals = null;
        }

        if (normals != null)
        {
            normIndices = normalIndex();

            // Validate normals indices
            if (normIndices != null)
            {
                // Per-vertex indices must cover the whole coordinate index list, with separators
                // at the same positions and every entry below normalCount; any mismatch discards
                // the whole list.
                if (isNPV)
                {
                    if (normalIndexCount() >= coordIndexCount)
                    {
                        for (int idx = 0; idx < coordIndexCount; ++idx)
                            if ((normIndices[idx] < 0) != (coordIndices[idx] < 0) || normIndices[idx] >= normalCount)
                            {
                                normIndices = null;
                                break;
                            }
                    }
                    else
                    {
                        normIndices = null;
                    }
                }
                else
                {
                    // Per-face indices need one non-negative entry below normalCount for each
                    // counted face.
                    if (normalIndexCount() >= numFaces)
                    {
                        for (int idx = 0; idx < numFaces; ++idx)
                            if (normIndices[idx] < 0 || normIndices[idx] >= normalCount)
                            {
                                normIndices = null;
                                break;
                            }
                    }
                    else
                    {
                        normIndices = null;
                    }
                }
            }

            // Ignore incompatible normals
            if (normIndices == null && normalCount < (isNPV ? coordCount : numFaces))
                normals = null;

            if (normals != null)
                vformat |= GeometryArray.NORMALS;
        }

        // Fetch colors
        float[] colors = null;
        int colorCount = 0;
        int[] colorIndices = null;
        boolean isCPV = isCPV();

        RobColorSet ics = colorSet();
        if (ics != null)
        {
            colors = ics.colors();
            colorCount = ics.colorCount();
            if (colorCount == 0)
                colors = null;
        }

        if (colors != null)
        {
            colorIndices = colorIndex();

            // Validate color indices
            if (colorIndices != null)
            {
                if (isCPV)
                {
                    if (colorIndexCount() >= coordIndexCount)
                    {
                        for (int idx = 0; idx < coordIndexCount; ++idx)
                            if ((colorIndices[idx] < 0) != (coordIndices[idx] < 0) || colorIndices[idx] >= colorCount)
                            {
                                colorIndices = null;
                                break;
                            }
                    }
                    else
                    {
                        colorIndices = null;
                    }
                }
                else
                {
                    if (colorIndexCount() >= numFaces)
                    {
                        for (int idx = 0; idx < numFaces; ++idx)
                            if (colorIndices[idx] < 0 || colorIndices[idx] >= colorCount)
                            {
                                colorIndices = null;
                                break;
                            }
                    }
                    else
                    {
                        colorIndices = null;
                    }
                }
            }

            // Ignore incompatible colors
            if (colorIndices == null && colorCount < (isCPV ? coordCount : numFaces))
                colors = null;

            if (colors != null)
                vformat |= GeometryArray.COLOR_3;
        }

        // Face separators and indices of degenerate faces are dropped.
        int indicesToDelete = (coordIndices[coordIndexCount - 1] >= 0 ? numFaces - 1 : numFaces) + indicesToDel;

        // Every index buffer has one slot per kept index, and tmpLenBuf has one fan length per
        // kept face. An attribute that is absent gets a zero-length buffer, and an empty normal
        // buffer selects the NormalGenerator path below.
        int[] tmpCIdxBuf = new int[coordIndexCount - indicesToDelete];
        int[] tmpTCIdxBuf = new int[texCoordIndices != null ? (coordIndexCount - indicesToDelete) : 0];
        int[] tmpNIdxBuf = new int[normals != null ? (coordIndexCount - indicesToDelete) : 0];
        int[] tmpCiIdxBuf = new int[colors != null ? (coordIndexCount - indicesToDelete) : 0];
        int[] tmpLenBuf = new int[numFaces];

        // Convert into fan array
        int newIdxPos = 0;
        int lenPos = 0;

        // Per-vertex data without own indices uses coord indices
        if (normIndices == null && isNPV)
            normIndices = coordIndices;
        if (colorIndices == null && isCPV)
            colorIndices = coordIndices;

        // The loop runs one step past the end so that a last face without a separator is flushed.
        // x marks the start of the current face, or -1 between faces, and faceIdx advances at
        // every separator and at the end.
        for (int idx = 0, x = -1, faceIdx = 0; idx <= coordIndexCount(); ++idx)
        {
            if (idx < coordIndexCount() && coordIndices[idx] >= 0)
            {
                if (x < 0)
                    x = idx;
            }
            else
            {
                if (x >= 0)
                {
                    // Faces of fewer than three points are skipped here, which matches the
                    // counting pass, so the buffers fill exactly.
                    if (idx - x > 2)
                    {
                        tmpLenBuf[lenPos++] = idx - x;
                        for (int i = x; i < idx; ++i, ++newIdxPos)
                        {
                            tmpCIdxBuf[newIdxPos] = coordIndices[i];
                            if (texCoordIndices != null)
                                tmpTCIdxBuf[newIdxPos] = texCoordIndices[i];
                            if (normals != null)
                            {
                                // With per-face binding, every vertex of the face gets the same
                                // normal index, either read from the face's entry in the index
                                // list or equal to the face number.
                                if (!isNPV)
                                    tmpNIdxBuf[newIdxPos] = (normIndices != null ? normIndices[faceIdx] : faceIdx);
                                else
                                    tmpNIdxBuf[newIdxPos] = normIndices[i];
                            }
                            if (colors != null)
                            {
                                if (!isCPV)
                                    tmpCiIdxBuf[newIdxPos] = (colorIndices != null ? colorIndices[faceIdx] : faceIdx);
                                else
                                    tmpCiIdxBuf[newIdxPos] = colorIndices[i];
                            }
                        }
                    }

                    // Face is finished, move on to next face
                    x = -1;
                }
                ++faceIdx;
            }
        }

        // No normal indices were produced, so Java3D generates normals. The kept indices and fan
        // lengths are given as strip counts of a triangle-fan GeometryInfo, and the crease angle
        // decides which edges stay sharp.
        if (tmpNIdxBuf.length == 0)
        {
            // Generate normals Java3D way.
            GeometryInfo gi;
            if (array == null)
                gi = new GeometryInfo(GeometryInfo.TRIANGLE_FAN_ARRAY);
            else
                gi = new GeometryInfo(array);

            gi.setCoordinates(coords);
            gi.setCoordinateIndices(tmpCIdxBuf);
            gi.setStripCounts(tmpLenBuf);

            if (texCoordIndices != null)
            {
                // Declares one texture coordinate set with two components per coordinate, which
                // matches TEXTURE_COORDINATE_2 above.
                gi.setTextureCoordinateParams(1, 2);
                gi.setTextureCoordinates(0, texCoords);
                gi.setTextureCoordinateIndices(0, tmpTCIdxBuf);
            }

            if (colors != null)
            {
                gi.setColors3(colors);
                gi.setColorIndices(tmpCiIdxBuf);
            }

            // Generate normals
            m_normalGenerator.setCreaseAngle(creaseAngle());
            m_normalGenerator.generateNormals(gi);

            array = gi.getIndexedGeometryArray();
        }
        else
        {
            // The array holds coordCount vertices, the kept indices and one fan length per face.
            // With BY_REFERENCE the float arrays are referenced rather than copied into Java3D.
            array = new IndexedTriangleFanArray(coordCount, vformat, tmpCIdxBuf.length, tmpLenBuf);
            array.setCoordRefFloat(coords);
            array.setCoordinateIndices(0, tmpCIdxBuf);

            if (texCoordIndices != null)
            {
                array.setTexCoordRefFloat(0, texCoords);
                array.setTextureCoordinateIndices(0, 0, tmpTCIdxBuf);
            }
            if (normals != null)
            {
                array.setNormalRefFloat(normals);
                array.setNormalIndices(0, tmpNIdxBuf);
            }
            if (colors != null)
            {
                array.setColorRefFloat(colors);
                array.setColorIndices(0, tmpCiIdxBuf);
            }
        }

        // Set capability
        array.setCapability(GeometryArray.ALLOW_REF_DATA_WRITE);
        array.setCapability(GeometryArray.ALLOW_COORDINATE_READ);
        array.setCapability(GeometryArray.ALLOW_COORDINATE_WRITE);
        array.setCapability(GeometryArray.ALLOW_TEXCOORD_READ);
        array.setCapability(GeometryArray.ALLOW_TEXCOORD_WRITE);
        array.setCapability(GeometryArray.ALLOW_NORMAL_READ);
        array.setCapability(GeometryArray.ALLOW_NORMAL_WRITE);
        array.setCapability(GeometryArray.ALLOW_COLOR_READ);
        array.setCapability(GeometryArray.ALLOW_COLOR_WRITE);
        array.setCapability(IndexedGeometryArray.ALLOW_COORDINATE_INDEX_READ);
        array.setCapability(IndexedGeometryArray.ALLOW_COORDINATE_INDEX_WRITE);
        array.setCapability(IndexedGeometryArray.ALLOW_TEXCOORD_INDEX_READ);
        array.setCapability(IndexedGeometryArray.ALLOW_TEXCOORD_INDEX_WRITE);
        array.setCapability(IndexedGeometryArray.ALLOW_NORMAL_INDEX_READ);
        array.setCapability(IndexedGeometryArray.ALLOW_NORMAL_INDEX_WRITE);
        array.setCapability(IndexedGeometryArray.ALLOW_COLOR_INDEX_READ);
        array.setCapability(IndexedGeometryArray.ALLOW_COLOR_INDEX_WRITE);
        array.setCapability(GeometryArray.ALLOW_COUNT_READ);
        array.setCapability(GeometryArray.ALLOW_FORMAT_READ);

        return array;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Update
    /////////////////////////////////////////////////////////////////////////////////////////////

    public void setCreaseAngle(float angle)
    {
        super.setCreaseAngle(angle);
        // Each setter below marks the geometry dirty in the same way, so the next geometry() call
        // rebuilds both arrays; none of them builds anything itself.
        m_needToUpdate = true;
    }

    public void setHints(int mask)
    {
        super.setHints(mask);
        m_needToUpdate = true;
    }

    public void setHints(int mask, int val)
    {
        super.setHints(mask, val);
        m_needToUpdate = true;
    }

    public void setColorIndex(int[] indices, int indexCount)
    {
        super.setColorIndex(indices, indexCount);
        m_needToUpdate = true;
    }

    public void setColorSet(RobColorSet set)
    {
        super.setColorSet(set);
        m_needToUpdate = true;
    }

    public void setCoordIndex(int[] indices, int indexCount)
    {
        super.setCoordIndex(indices, indexCount);
        m_needToUpdate = true;
    }

    public void setCoordSet(RobCoordSet coordSet)
    {
        super.setCoordSet(coordSet);
        m_needToUpdate = true;
    }

    public void setTexCoordIndex(int[] indices, int indexCount)
    {
        super.setTexCoordIndex(indices, indexCount);
        m_needToUpdate = true;
    }

    public void setTexCoordSet(RobTexCoordSet set)
    {
        super.setTexCoordSet(set);
        m_needToUpdate = true;
    }

    public void setNormalIndex(int[] indices, int indexCount)
    {
        super.setNormalIndex(indices, indexCount);
        m_needToUpdate = true;
    }

    public void setNormSet(RobNormSet set)
    {
        super.setNormSet(set);
        m_needToUpdate = true;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // J3DGeometry interface methods.
    /////////////////////////////////////////////////////////////////////////////////////////////

    public final Geometry geometry(J3DView view, J3DLayer layer, boolean backGeom)
    {
        // Rebuilds lazily on the first request after a change; for backGeom the result may be null
        // when no back array was built or construction found no data.
        if (m_needToUpdate)
            construct(view, layer);

        return backGeom ? m_backGeom : m_foreGeom;
    }

    /**
     * Check if geometry needs to be rebuilt.
     *
     * @return true if shape geometry need to be rebuilt.
     */
    public final boolean isChanged()
    {
        // Stays true from any setter call until the next geometry() call rebuilds.
        return m_needToUpdate;
    }

}
