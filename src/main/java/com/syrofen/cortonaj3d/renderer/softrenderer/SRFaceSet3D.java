/*
 * Renders an indexed 3D face set through the software rasterizer, caching per-vertex transform and
 * lighting results in vertex maps that are rebuilt only when the data they depend on changes.
 * Setters mark dirty bits in m_changed, and render() consumes them via validate() and construct()
 * before drawing. It then transforms every indexed vertex and picks a light map and a blend map
 * keyed by lighting, fog and colour state. It splits the index list into faces and hands each one
 * to renderFace(), which culls, lights, clips against the frustum planes, projects and rasterizes
 * it. Clipping works on two pairs of scratch lists that are swapped after each plane instead of
 * reallocated.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.renderer.api.RobColorSet;
import com.syrofen.cortonaj3d.renderer.api.RobCoordSet;
import com.syrofen.cortonaj3d.renderer.api.RobNormSet;
import com.syrofen.cortonaj3d.renderer.api.RobTexCoordSet;
import com.syrofen.cortonaj3d.renderer.core.Appearance;
import com.syrofen.cortonaj3d.renderer.core.Camera;
import com.syrofen.cortonaj3d.renderer.core.FaceSet;
import com.syrofen.cortonaj3d.renderer.core.Frustum;
import com.syrofen.cortonaj3d.renderer.core.Geometry;
import com.syrofen.cortonaj3d.renderer.core.Layer;
import com.syrofen.cortonaj3d.renderer.core.LightInfo;
import com.syrofen.cortonaj3d.renderer.core.NormSet;
import com.syrofen.cortonaj3d.renderer.core.View;
import com.syrofen.cortonaj3d.renderer.util.Util;
import com.syrofen.cortonaj3d.renderer.util.Vec3d;

import java.util.HashMap;

/**
 * Face sets with dimension 3; two-sided faces are drawn in two passes, the second with flipped
 * normals.
 */
final class SRFaceSet3D extends SRFaceSet
{
    /**
     * The flag values 1, 4 and 8 double as the light-map key bits tested in construct(), so a
     * change to coords, normals or colours drops exactly the maps whose key holds that bit.
     */
    private static final int COORDS = 1;
    private static final int TEXCOORDS = 2;
    private static final int NORMALS = 4;
    private static final int COLORS = 8;
    /**
     * Starts with every bit set so that the first render() validates and builds all caches.
     */
    private int m_changed = COORDS | TEXCOORDS | NORMALS | COLORS;
    private Geometry.VertexMap<FaceSet.CoordAtom> m_coordMap;
    /**
     * Light and blend maps keyed by 4 or 5 for lit geometry, plus 1 for fog and 8 for vertex
     * colours; an unlit, uncoloured face set uses key 0.
     */
    private HashMap<Integer, Geometry.VertexMap<FaceSet.LightAtom>> m_lightMaps = new HashMap<>(8);
    /**
     * Per-face scratch lists: the vertex atoms and colour atoms of the polygon being drawn, kept
     * index-parallel through lighting and clipping.
     */
    private ArrayT<FaceSet.CoordAtom> m_polyCoords = new ArrayT<>(3);
    private ArrayT<FaceSet.LightAtom> m_polyColors = new ArrayT<>(3);
    /**
     * Destination lists for clipFace(); swapped with the poly lists after each plane so no list is
     * allocated per face.
     */
    private ArrayT<FaceSet.CoordAtom> m_dstCoords = new ArrayT<>(3);
    private ArrayT<FaceSet.LightAtom> m_dstColors = new ArrayT<>(3);
    /**
     * Three ints (u, v, w) per projected vertex; sized for a triangle and grown when a clipped
     * polygon has more vertices.
     */
    private int[] m_uvw = new int[9];
    private byte[] m_border = new byte[3];
    /**
     * Diffuse bytes, filled only when hasDiffuse; m_rgbA takes the second colour triple only when
     * hasSpecular. Each holds one RGB triple per vertex, or a single triple for flat shading.
     */
    private byte[] m_rgbM = new byte[9];
    private byte[] m_rgbA = new byte[9];


    @Override
    public int dim()
    {
        return 3;
    }

    @Override
    public void setHints(int hints)
    {
        // Mask 15 applies all four low hint bits.
        setHints(hints, 15);
    }


    @Override
    public void setHints(int hints, int mask)
    {
        // The NPV/CPV state is read before and after the update; if either flips, the matching
        // normal or colour caches become stale and are flagged for rebuilding.
        boolean npv = isNPV();
        boolean cpv = isCPV();

        super.setHints(hints, mask);
        if (npv != isNPV())
            m_changed |= NORMALS;

        if (cpv != isCPV())
            m_changed |= COLORS;
    }

    @Override
    public void setCoordSet(RobCoordSet coordSet)
    {
        super.setCoordSet(coordSet);
        m_changed |= COORDS;
    }

    @Override
    public void setCoordIndex(int[] index, int count)
    {
        super.setCoordIndex(index, count);
        // Every cached map holds one slot per coord index entry, so all of them are rebuilt.
        m_lightMaps.clear();
        m_changed |= COORDS;
    }

    @Override
    public void setTexCoordSet(RobTexCoordSet texCoordSet)
    {
        super.setTexCoordSet(texCoordSet);
        m_changed |= TEXCOORDS;
    }

    @Override
    public void setTexCoordIndex(int[] index, int count)
    {
        super.setTexCoordIndex(index, count);
        m_changed |= TEXCOORDS;
    }

    @Override
    public void setNormSet(RobNormSet normSet)
    {
        super.setNormSet(normSet);
        m_changed |= NORMALS;
    }

    @Override
    public void setNormalIndex(int[] index, int count)
    {
        super.setNormalIndex(index, count);
        m_changed |= NORMALS;
    }

    @Override
    public void setColorIndex(int[] index, int count)
    {
        super.setColorIndex(index, count);
        m_changed |= COLORS;
    }

    @Override
    public void setColorSet(RobColorSet colorSet)
    {
        super.setColorSet(colorSet);
        m_changed |= COLORS;
    }

    @Override
    public void render(View view, Appearance appearance, LightInfo lightInfo, int clipFlags)
    {
        if (m_changed != 0)
            validate();

        // Lit drawing needs normals, so a face set without them gets generated ones before the
        // caches are built.
        if (lightInfo != null && !appearance.isUnlit() && !hasNormals())
            generateSelfNormals(new SRNormSet());

        // Checked again after normal generation, so any dirty bit set while generating normals is
        // handled before drawing.
        if (m_changed != 0)
            construct();

        Layer layer = view.layer();
        if (is3D() && !isSolid(layer))
        {
            // Two-sided geometry: render front faces, then back faces with flipped normals
            m_hints |= 1;
            // Hint bit 1 stays set for both nested calls and is cleared afterwards.
            render(view, appearance, lightInfo, clipFlags);
            NormSet normSet = (NormSet) normSet();
            if (normSet != null)
                normSet.setFlipMode(true);

            // Toggling hint bit 2 for the second pass reverses the winding test in renderFace(),
            // so the back faces pass culling and are lit with the flipped normals; toggling it
            // again restores the caller's hints.
            m_hints ^= 2;
            render(view, appearance, lightInfo, clipFlags);
            m_hints ^= 2;
            m_hints &= ~1;
            if (normSet != null)
                normSet.setFlipMode(false);

            return;
        }

        int i;
        // Flags on every cached atom are reset before the transform loop, because shared atoms are
        // reached once per index entry.
        for (i = 0; i < m_coordMap.itemCount(); ++i)
            m_coordMap.item(i).flags = 0;

        // Index entries with no atom in the map get no transform.
        for (i = 0; i < coordIndexCount(); ++i)
        {
            CoordAtom atom = m_coordMap.vertexItem(i);
            if (atom != null)
                atom.transform(this, coordIndex(i), view, clipFlags);
        }

        int key = 0;
        Geometry.VertexMap<LightAtom> lightMap = null;
        if (lightInfo != null && !appearance.isUnlit())
        {
            // Key 4 covers directional light without specular work; anything else uses key 5,
            // which also passes true as the map's third constructor argument.
            if (lightInfo.isDirectional && (lightInfo.isDraft || !appearance.isSpecular()))
                key = 4;
            else
                key = 5;

            lightMap = m_lightMaps.get(key);
            if (lightMap == null)
            {
                lightMap = new Geometry.VertexMap<>(
                    LightAtom.class, this, (key & 1) != 0, false, true, false);

                m_lightMaps.put(key, lightMap);
            }

            for (i = 0; i < lightMap.itemCount(); ++i)
                lightMap.item(i).flags = 0;

            // The fog bit is added only after the light map is fetched, so fog selects a different
            // blend map but never a different light map.
            if (layer.hasFog())
                key |= 1;
        }

        SRImageTexture texture = (SRImageTexture) appearance.texture();
        // Vertex colours are used when there is no texture or the texture is an intensity map. For
        // example, an unlit set with colours and no texture uses key 8.
        boolean useColor = hasColors() && (texture == null || texture.isIntensity());
        if (useColor)
            key |= 8;

        // With no fog and no colours the key is unchanged and the blend map is the same object as
        // the light map, e.g. key 4 for both; key 5 with fog also stays 5.
        Geometry.VertexMap<LightAtom> blendMap = m_lightMaps.get(key);
        if (blendMap == null)
        {
            blendMap = new Geometry.VertexMap<>(
                LightAtom.class, this, (key & 1) != 0, false, (key & 4) != 0, (key & 8) != 0);

            m_lightMaps.put(key, blendMap);
        }

        // A shared map was already reset above, so only a separate blend map needs its flags
        // cleared.
        if (blendMap != lightMap)
        {
            for (i = 0; i < blendMap.itemCount(); ++i)
                blendMap.item(i).flags = 0;
        }

        SRView srView = (SRView) view;
        srView.raster().setTexture(texture);

        boolean perVertex;
        boolean hasDiffuse;
        boolean hasSpecular;
        if (lightInfo != null && !appearance.isUnlit())
        {
            // Lit geometry is shaded per vertex only when there are lights and at least one of
            // these holds: point-like lighting, non-draft specular, per-vertex normals, per-vertex
            // colours in use, or fog. Otherwise a single face colour is used.
            perVertex = !lightInfo.lights.isEmpty() &&
                (!lightInfo.isDirectional || (!lightInfo.isDraft && appearance.isSpecular()) ||
                    isNPV() || (useColor && isCPV()) || (layer.hasFog()));

            hasDiffuse = true;
            // With lighting, the second colour triple is sent only when a texture is present.
            hasSpecular = texture != null;
        }
        else
        {
            if (useColor)
            {
                perVertex = isCPV();
                hasDiffuse = true;
                hasSpecular = false;
            }
            else
            {
                perVertex = false;
                hasDiffuse = texture == null;
                hasSpecular = false;
            }
        }

        int faceIndex = 0;
        int vertexIndex = 0;
        int[] coordIndex = coordIndex();
        // Runs one step past the end so that a final face without a trailing negative terminator
        // is still emitted. For example, with index [0,1,2,-1,2,3,0] and count 7, a face closes at
        // i=3 (vertices 0..2) and another at i=7 (vertices 4..6).
        for (i = 0; i <= coordIndexCount(); ++i)
        {
            if ((i < coordIndexCount() && coordIndex[i] < 0) ||
                (i > 0 && i == coordIndexCount() && coordIndex[i - 1] >= 0))
            {
                int vertexCount = i - vertexIndex;
                if (vertexCount >= 3)
                {
                    renderFace(faceIndex, vertexIndex, vertexCount, lightMap, blendMap, srView, appearance, lightInfo,
                                perVertex, hasDiffuse, hasSpecular);
                }

                // Faces with fewer than 3 vertices are skipped but still counted, keeping
                // faceIndex aligned with per-face data.
                ++faceIndex;
                vertexIndex = i + 1;
            }
        }
    }

    /**
     * Consumes m_changed: builds a new coord map when coords changed and drops each light map
     * whose key shares a bit with the pending changes.
     */
    private void construct()
    {
        if ((m_changed & COORDS) != 0)
            m_coordMap = new Geometry.VertexMap<>(CoordAtom.class, this, true, false, false, false);

        // Enumerates keys 1, 4, 5, 8, 9, 12 and 13; key 0 is never dropped here. For example,
        // m_changed = NORMALS (4) removes keys 4, 5, 12 and 13. TEXCOORDS (2) matches no key, so
        // texture-coordinate changes never drop a light map.
        for (int i = 1; i < 8; ++i)
        {
            int key = 0;
            if ((i & 1) != 0)
                key |= 1;

            if ((i & 2) != 0)
                key |= 4;

            if ((i & 4) != 0)
                key |= 8;

            if ((key & m_changed) != 0)
                m_lightMaps.remove(key);
        }

        m_changed = 0;
    }

    /**
     * Draws one face of vertexCount index entries starting at startIndex. Lighting runs on the
     * unclipped vertices, so new clip vertices take interpolated colours instead of being lit
     * again.
     */
    private void renderFace(int faceIndex, int startIndex, int vertexCount,
                            Geometry.VertexMap<LightAtom> lightMap,
                            Geometry.VertexMap<LightAtom> blendMap,
                            SRView view, Appearance appearance, LightInfo lightInfo,
                            boolean perVertex, boolean hasDiffuse, boolean hasSpecular)
    {
        m_polyCoords.flush();
        int clipMask = 0;
        // 63 has all six plane bits set; AND-ing the vertices' clip flags leaves a bit only if
        // every vertex lies outside that plane, and then the face is dropped whole.
        int clipped = 63;
        int i;
        for (i = 0; i < vertexCount; ++i)
        {
            CoordAtom coordAtom = m_coordMap.vertexItem(startIndex + i);
            m_polyCoords.add(coordAtom);
            clipped &= coordAtom.clipFlags;
            clipMask |= coordAtom.clipFlags;
        }

        if (clipped != 0)
            return;

        Layer layer = view.layer();
        // Back-face culling applies only to solid geometry; two-sided sets reach here with the
        // winding bit toggled for their back pass.
        if (isSolid(layer))
        {
            Camera camera = (Camera) layer.camera();

            double d;
            // Sums the cross products of the fan triangles (first, i-1, i) to get the polygon
            // normal in camera space. Its dot product with the first vertex gives the facing
            // relative to the eye at the camera-space origin.
            if (camera.isPerspective())
            {
                double[] v1 = Vec3d.newVec();
                double[] v2 = Vec3d.newVec();
                double[] n = Vec3d.newVec();
                Vec3d.set0(n);
                double[] first = m_polyCoords.getAt(0).cam;
                for (i = 2; i < vertexCount; ++i)
                {
                    double[] prev = m_polyCoords.getAt(i - 1).cam;
                    double[] curr = m_polyCoords.getAt(i).cam;

                    Vec3d.sub(v1, prev, first);
                    Vec3d.sub(v2, curr, first);
                    Vec3d.vecprod(v1, v1, v2);
                    Vec3d.add(n, n, v1);
                }

                d = Vec3d.prod(first, n);
            }
            else
            {
                // Orthographic case: only the screen-plane signed area matters. For example, first
                // (0,0), prev (1,0), curr (0,1) gives d = 0·0 − 1·1 = −1.
                d = 0;
                double[] first = m_polyCoords.getAt(0).cam;
                for (i = 2; i < vertexCount; ++i)
                {
                    double[] prev = m_polyCoords.getAt(i - 1).cam;
                    double[] curr = m_polyCoords.getAt(i).cam;

                    d += (prev[1] - first[1]) * (curr[0] - first[0]) -
                        (prev[0] - first[0]) * (curr[1] - first[1]);
                }
            }

            // d equal to 0 (an edge-on or degenerate face) is culled for either winding.
            if (isCCW())
            {
                if (d >= 0)
                    return;
            }
            else
            {
                if (d <= 0)
                    return;
            }
        }

        // calcV() is needed only by non-draft specular lighting or fog.
        if ((lightInfo != null && !lightInfo.isDraft && appearance.isSpecular()) || layer.hasFog())
        {
            for (i = 0; i < vertexCount; ++i)
                m_polyCoords.getAt(i).calcV();
        }

        m_polyColors.flush();
        for (i = 0; i < vertexCount; ++i)
        {
            int vertexIndex = startIndex + i;

            CoordAtom coordAtom = m_polyCoords.getAt(i);
            LightAtom lightAtom = null;

            if (lightMap != null)
            {
                lightAtom = lightMap.vertexItem(vertexIndex);
                lightAtom.light(this, faceIndex, vertexIndex, coordAtom, layer, appearance, lightInfo);
            }

            LightAtom blendAtom = blendMap.vertexItem(vertexIndex);
            blendAtom.blend(this, faceIndex, vertexIndex, coordAtom, lightAtom, layer, appearance);
            m_polyColors.add(blendAtom);
        }

        // Each plane is removed from clipMask before clipping, so new vertices are tested only
        // against the planes still to come. The loop ends early once no vertex is outside any
        // remaining plane.
        Frustum frustum = view.frustum();
        for (i = 0; i < 6 && clipMask != 0; ++i)
        {
            if (frustum.hasPlane(i))
            {
                int planeFlag = frustum.planeFlag(i);
                if ((clipMask & planeFlag) != 0)
                {
                    clipMask &= ~planeFlag;
                    clipFace(frustum, i, clipMask);
                }
            }
        }

        // Clipping can leave fewer than three vertices, which would not form a polygon.
        if (m_polyCoords.size() < 3)
            return;

        int n = 3 * m_polyCoords.size();
        if (m_uvw.length < n)
            m_uvw = new int[n];

        if (m_border.length < m_polyCoords.size())
            m_border = new byte[m_polyCoords.size()];

        int j = 0;
        for (i = 0; i < m_polyCoords.size(); ++i)
        {
            CoordAtom coordAtom = m_polyCoords.getAt(i);
            coordAtom.project(view);
            m_uvw[j++] = coordAtom.u;
            m_uvw[j++] = coordAtom.v;
            m_uvw[j++] = coordAtom.w;
            m_border[i] = (byte) coordAtom.border();
        }

        // Flat shading sends only the first vertex's colour triple.
        n = perVertex ? m_polyCoords.size() : 1;
        j = 3 * n;
        if (hasDiffuse && m_rgbM.length < j)
            m_rgbM = new byte[j];

        if (hasSpecular && m_rgbA.length < j)
            m_rgbA = new byte[j];

        j = 0;
        for (i = 0; i < n; ++i)
        {
            LightAtom lightAtom = m_polyColors.getAt(i);
            lightAtom.translate(hasDiffuse, hasSpecular);
            if (hasDiffuse)
            {
                m_rgbM[j] = lightAtom.mr;
                m_rgbM[j + 1] = lightAtom.mg;
                m_rgbM[j + 2] = lightAtom.mb;
            }

            if (hasSpecular)
            {
                m_rgbA[j] = lightAtom.ar;
                m_rgbA[j + 1] = lightAtom.ag;
                m_rgbA[j + 2] = lightAtom.ab;
            }

            j += 3;
        }

        byte alpha = Util.translateColor(appearance.alpha());
        SRImageTexture texture = (SRImageTexture) appearance.texture();
        Raster raster = view.raster();
        if (texture != null)
        {
            raster.drawPolygonTex(m_polyCoords.size(), m_uvw, m_border,
                hasDiffuse ? m_rgbM : null, hasSpecular ? m_rgbA : null, perVertex, alpha);
        }
        else
        {
            raster.drawPolygon(m_polyCoords.size(), m_uvw, m_border,
                hasDiffuse ? m_rgbM : null, perVertex, alpha);
        }
    }

    /**
     * Clips the current polygon against one frustum plane, keeping vertices inside it and
     * inserting an interpolated vertex wherever an edge crosses it. Colours in m_polyColors are
     * interpolated with the same parameter.
     */
    private void clipFace(Frustum frustum, int plane, int clipMask)
    {
        if (m_polyCoords.isEmpty())
            return;

        int planeFlag = frustum.planeFlag(plane);
        // Repeating the first vertex closes the loop so the last edge is handled; the duplicate
        // ends up in the destination list, which is flushed on the next call.
        m_polyCoords.add(m_polyCoords.getAt(0));
        m_polyColors.add(m_polyColors.getAt(0));
        m_dstCoords.flush();
        m_dstColors.flush();
        int coordFlag = 0;
        // Only planes 0 to 3 give new vertices a flag bit in flags; planes 4 and 5 leave it 0.
        switch (plane)
        {
            case 0:
                coordFlag = 1;
                break;

            case 1:
                coordFlag = 2;
                break;

            case 2:
                coordFlag = 4;
                break;

            case 3:
                coordFlag = 8;
                break;

            default:
                break;
        }

        for (int i = 1; i < m_polyCoords.size(); ++i)
        {
            CoordAtom coordAtom0 = m_polyCoords.getAt(i - 1);
            LightAtom lightAtom0 = m_polyColors.getAt(i - 1);
            if ((coordAtom0.clipFlags & planeFlag) == 0)
            {
                m_dstCoords.add(coordAtom0);
                m_dstColors.add(lightAtom0);
            }

            CoordAtom coordAtom1 = m_polyCoords.getAt(i);
            LightAtom lightAtom1 = m_polyColors.getAt(i);
            // The edge crosses the plane only when exactly one end has this plane's bit set.
            if (((coordAtom0.clipFlags ^ coordAtom1.clipFlags) & planeFlag) != 0)
            {
                double d = frustum.clipLine(plane, coordAtom0.cam, coordAtom1.cam);
                CoordAtom coordAtom = CoordAtom.interpolate(coordAtom0, coordAtom1, d);
                // New clip flags are computed against the remaining planes only, since earlier
                // planes are already handled.
                coordAtom.clipFlags = frustum.clipPnt(coordAtom.cam, clipMask);
                coordAtom.flags |= coordFlag;
                m_dstCoords.add(coordAtom);
                m_dstColors.add(LightAtom.interpolate(lightAtom0, lightAtom1, d));
            }
        }

        // Swapping lets the clipped polygon become the input for the next plane while the old list
        // is reused as the next destination.
        ArrayT<CoordAtom> tmpCoords = m_polyCoords;
        m_polyCoords = m_dstCoords;
        m_dstCoords = tmpCoords;
        ArrayT<LightAtom> tmpColors = m_polyColors;
        m_polyColors = m_dstColors;
        m_dstColors = tmpColors;
    }
}
