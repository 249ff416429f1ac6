/*
 * Renders an indexed polygon mesh in 3D through OpenGL vertex buffers, and each call picks either
 * hardware lighting or lighting computed on the CPU. The setters forward to the base class and set
 * dirty bits in m_changed. render validates the data, may generate normals, and then construct
 * drops the cached buffers and any maps the dirty bits touch. Each path then lazily rebuilds its
 * own buffer. The unlit one holds coordinates, texture coordinates, normals and colors, while the
 * lit one holds only coordinates and texture coordinates and gets its vertex colors from light and
 * blend maps on every draw. Polygons are split into triangle fans.
 */
package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.api.RobColorSet;
import com.syrofen.cortonaj3d.renderer.api.RobCoordSet;
import com.syrofen.cortonaj3d.renderer.api.RobNormSet;
import com.syrofen.cortonaj3d.renderer.api.RobTexCoordSet;
import com.syrofen.cortonaj3d.renderer.core.Appearance;
import com.syrofen.cortonaj3d.renderer.core.FaceSet;
import com.syrofen.cortonaj3d.renderer.core.Geometry;
import com.syrofen.cortonaj3d.renderer.core.Layer;
import com.syrofen.cortonaj3d.renderer.core.LightInfo;
import com.syrofen.cortonaj3d.renderer.core.NormSet;
import com.syrofen.cortonaj3d.renderer.core.View;
import com.syrofen.cortonaj3d.renderer.util.Util;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;

import javax.media.opengl.GL;

final class JOGLFaceSet3D extends JOGLFaceSet
{
    /**
     * These serve as dirty bits in m_changed and as format bits for the vertex buffers; 0x0010,
     * used only in constructLitVB, adds a specular color.
     */
    private static final int COORDS   = 0x0001;
    private static final int TEXCOORDS= 0x0002;
    private static final int NORMALS  = 0x0004;
    private static final int COLORS   = 0x0008;

    /**
     * A record per vertex-map item: vertexIndex is a position in the coordinate index list rather
     * than a coordinate number, faceIndex is the polygon that position belongs to, and vbIndex is
     * the item's slot in the buffer; each stays -1 until filled.
     */
    public static class VertexInfo
    {
        public int vertexIndex = -1;
        public int faceIndex = -1;
        public int vbIndex = -1;
    }

    /**
     * 15 sets all four dirty bits, so the first render always validates and constructs.
     */
    private int m_changed = 15;
    private Geometry.VertexMap<FaceSet.CoordAtom> m_coordMap;
    /**
     * Holds the light and blend maps under the keys built in renderWithSoftwareLighting, which use
     * bits 1, 4 and 8; one map serves as both when the two keys match.
     */
    private HashMap<Integer,Geometry.VertexMap<FaceSet.LightAtom>> m_lightMaps = new HashMap<>(8);
    private VertexBuffer m_unlitVB = null;
    private VertexBuffer m_litVB = null;
    /**
     * These run parallel to m_litVB's vertices, giving the index-list position and face of each
     * buffer vertex; they are read on every software-lit draw.
     */
    private int[] m_faceIndex = null;
    private int[] m_vertexIndex = null;

    public int dim()
    {
        return 3;
    }

    public void setHints(int hints)
    {
        setHints(hints, 15);
    }
    public void setHints(int hints, int mask)
    {
        // isNPV and isCPV are sampled before and after the base update, and only a flip of either
        // marks normals or colors dirty, so unchanged hints keep the cached buffers.
        boolean npv = isNPV();
        boolean cpv = isCPV();
        super.setHints(hints, mask);
        if (npv != isNPV()) m_changed |= NORMALS;
        if (cpv != isCPV()) m_changed |= COLORS;
    }

    public void setCoordSet(RobCoordSet coordSet)
    {
        super.setCoordSet(coordSet);
        m_changed |= COORDS;
    }
    public void setCoordIndex(int[] index, int count)
    {
        super.setCoordIndex(index, count);
        m_changed |= COORDS;
    }
    public void setTexCoordSet(RobTexCoordSet texCoordSet)
    {
        super.setTexCoordSet(texCoordSet);
        m_changed |= TEXCOORDS;
    }
    public void setTexCoordIndex(int[] index, int count)
    {
        super.setTexCoordIndex(index, count);
        m_changed |= TEXCOORDS;
    }
    public void setNormSet(RobNormSet normSet)
    {
        super.setNormSet(normSet);
        m_changed |= NORMALS;
    }
    public void setNormalIndex(int[] index, int count)
    {
        super.setNormalIndex(index, count);
        m_changed |= NORMALS;
    }
    public void setColorIndex(int[] index, int count)
    {
        super.setColorIndex(index, count);
        m_changed |= COLORS;
    }
    public void setColorSet(RobColorSet colorSet)
    {
        super.setColorSet(colorSet);
        m_changed |= COLORS;
    }

    public void render(View view, Appearance appearance, LightInfo lightInfo, int clipFlags)
    {
        if (m_changed != 0) validate();
        // Normals are generated only when lighting will be applied and none exist. m_changed is
        // tested again afterwards, so any dirty bit set during this step is also consumed by
        // construct before drawing.
        if (lightInfo != null && !appearance.isUnlit() && !hasNormals())
        {
            generateSelfNormals(new JOGLNormSet());
        }
        if (m_changed != 0) construct();
        JOGLView joglView = (JOGLView)view;
        // When the view cannot light the appearance, vertex colors are computed on every draw
        // instead.
        if (joglView.canIlluminate(appearance, lightInfo))
        {
            renderWithHardwareLighting(joglView, (JOGLAppearance)appearance, lightInfo);
        }
        else
        {
            renderWithSoftwareLighting(joglView, (JOGLAppearance)appearance, lightInfo);
        }
    }

    /**
     * Discards cached data according to the dirty bits and then clears them. Both buffers are
     * always deleted, and the render path that next needs one rebuilds it.
     */
    private void construct()
    {
        if ((m_changed & COORDS) != 0)
        {
            m_coordMap = null;
        }
        // Walks the seven non-empty combinations of COORDS, NORMALS and COLORS, the bits lighting
        // keys are made of, and drops every map whose key shares a dirty bit; a color change, for
        // example, removes keys 8, 9, 12 and 13. TEXCOORDS is never part of a key, so
        // texture-coordinate changes drop no map.
        for (int i = 1; i < 8; i++)
        {
            int key = 0;
            if ((i & 1) != 0) key |= COORDS;
            if ((i & 2) != 0) key |= NORMALS;
            if ((i & 4) != 0) key |= COLORS;
            if ((key & m_changed) != 0) m_lightMaps.remove(key);
        }
        if (m_unlitVB != null)
        {
            m_unlitVB.delete();
            m_unlitVB = null;
        }
        if (m_litVB != null)
        {
            m_litVB.delete();
            m_litVB = null;
            // The index arrays describe the lit buffer's vertices, so they are dropped with it.
            m_vertexIndex = null;
            m_faceIndex = null;
        }
        m_changed = 0;
    }

    // lit by hardware
    private void renderWithHardwareLighting(JOGLView view, JOGLAppearance appearance, LightInfo lightInfo)
    {
        if (m_unlitVB == null) constructUnlitVB(view);
        GL gl = view.gl();
        JOGLImageTexture texture = (JOGLImageTexture)appearance.texture();
        // Vertex colors are used only when there is no texture or the texture is an intensity
        // texture.
        boolean useColor = hasColors() && (texture == null || texture.isIntensity());
        appearance.render(view, isUnlit(), useColor);
        view.setLightModel(lightInfo);
        view.setModelMatrix();
        gl.glFrontFace(isCCW() ? GL.GL_CCW : GL.GL_CW);
        // Back faces are culled only for solid geometry; otherwise both sides are drawn.
        if (isSolid(view.layer()))
        {
            gl.glEnable(GL.GL_CULL_FACE);
            gl.glCullFace(GL.GL_BACK);
        }
        else
        {
            gl.glDisable(GL.GL_CULL_FACE);
        }
        if (useColor)
        {
            // The buffer holds opacity 0xFF until this point, and here one alpha is written into
            // every vertex: full when the texture has its own alpha, else the appearance alpha as
            // a byte.
            byte alpha = texture != null && texture.hasAlpha() ? (byte)0xFF : Util.translateColor(appearance.alpha());
            m_unlitVB.updateDiffuseAlpha(alpha);
        }
        m_unlitVB.draw(GL.GL_TRIANGLES, useColor, false);
    }

    private void constructUnlitVB(JOGLView view)
    {
        int vertexFormat = COORDS;
        if (hasTexCoords()) vertexFormat |= TEXCOORDS;
        if (hasNormals()) vertexFormat |= NORMALS;
        if (hasColors()) vertexFormat |= COLORS;
        // The map assigns each corner of the index list to an item, and items rather than corners
        // become buffer vertices, so corners on the same item share one vertex.
        Geometry.VertexMap<VertexInfo> map = new Geometry.VertexMap<>(
            VertexInfo.class, this, true,
            hasTexCoords(),
            hasNormals(),
            hasColors());
        int i;
        for (i = 0; i < map.itemCount(); i++)
        {
            map.item(i).vbIndex = i;
        }
        int faceIndex = 0;
        int faceStart = 0;
        int triangleCount = 0;
        // Runs one past the end so the last face is closed even without a trailing -1. A
        // non-negative entry records its corner and face on its item, and a shared item keeps the
        // last one. A negative entry or the end closes the face and adds length - 2 triangles. For
        // 0,1,2,3,-1,4,5,6 that gives 2 + 1 = 3 triangles and 9 indices.
        for (i = 0; i <= coordIndexCount(); i++)
        {
            if (i < coordIndexCount() && coordIndex(i) >= 0)
            {
                VertexInfo v = map.vertexItem(i);
                v.vertexIndex = i;
                v.faceIndex = faceIndex;
                continue;
            }
            int faceLength = i - faceStart;
            if (faceLength >= 3) triangleCount += faceLength - 2;
            faceStart = i + 1;
            faceIndex++;
        }
        m_unlitVB = new VertexBuffer(view);
        // The index count is three per triangle.
        m_unlitVB.create(vertexFormat, map.itemCount(), 3 * triangleCount, false);
        m_unlitVB.beginUpdate(true, true);
        ByteBuffer vertices = m_unlitVB.vertices();
        if (vertices != null)
        {
            float[] coords = coords();
            float[] texCoords = texCoords();
            float[] normals = normals();
            float[] colors = colors();
            int stride = m_unlitVB.stride();
            int coordOffset = m_unlitVB.offset(0);
            int texCoordOffset = m_unlitVB.offset(1);
            int normalOffset = m_unlitVB.offset(2);
            int colorOffset = m_unlitVB.offset(3);
            vertices.rewind();
            int pos = 0;
            // Vertex i starts at i * stride, and each attribute is written at its own offset
            // inside that stride. The source data is found through the corner stored on the item.
            for (i = 0; i < map.itemCount(); i++, pos += stride)
            {
                VertexInfo v = map.item(i);
                int k = 3 * coordIndex(v.vertexIndex);
                vertices.position(pos + coordOffset);
                vertices.putFloat(coords[  k]);
                vertices.putFloat(coords[k+1]);
                vertices.putFloat(coords[k+2]);
                if ((vertexFormat & TEXCOORDS) != 0)
                {
                    k = 2 * actualTexCoordIndex(v.vertexIndex);
                    vertices.position(pos + texCoordOffset);
                    vertices.putFloat(texCoords[  k]);
                    vertices.putFloat(texCoords[k+1]);
                }
                if ((vertexFormat & NORMALS) != 0)
                {
                    // Normal and color lookups take the face as well as the corner.
                    k = 3 * actualNormalIndex(v.faceIndex, v.vertexIndex);
                    vertices.position(pos + normalOffset);
                    vertices.putFloat(normals[  k]);
                    vertices.putFloat(normals[k+1]);
                    vertices.putFloat(normals[k+2]);
                }
                if ((vertexFormat & COLORS) != 0)
                {
                    k = 3 * actualColorIndex(v.faceIndex, v.vertexIndex);
                    vertices.position(pos + colorOffset);
                    vertices.put(Util.translateColor(colors[  k]));
                    vertices.put(Util.translateColor(colors[k+1]));
                    vertices.put(Util.translateColor(colors[k+2]));
                    vertices.put((byte)0xFF); // max opacity
                }
            }
        }
        IntBuffer indices = m_unlitVB.indices();
        if (indices != null)
        {
            indices.rewind();
            // Fan triangulation turns a face v0..vn-1 into (v0,v1,v2), (v0,v2,v3) and so on; the
            // 4-corner face above yields 0,1,2 and 0,2,3. Faces under 3 corners emit nothing,
            // which matches the triangle count above.
            for (i = 0, faceStart = 0; i <= coordIndexCount(); i++)
            {
                if (i != coordIndexCount() && coordIndex(i) >= 0)
                {
                    continue;
                }
                if (i - faceStart >= 3)
                {
                    VertexInfo v0 = map.vertexItem(faceStart);
                    VertexInfo v1 = map.vertexItem(faceStart + 1);
                    for (int j = faceStart + 2; j < i; j++)
                    {
                        VertexInfo v2 = map.vertexItem(j);
                        indices.put(v0.vbIndex);
                        indices.put(v1.vbIndex);
                        indices.put(v2.vbIndex);
                        v1 = v2;
                    }
                }
                faceStart = i + 1;
            }
        }
        m_unlitVB.endUpdate();
    }

    // lit by software
    private void renderWithSoftwareLighting(JOGLView view, JOGLAppearance appearance, LightInfo lightInfo)
    {
        if (m_litVB == null) constructLitVB(view);
        // Coordinate atoms depend only on corner coordinates, so they survive across draws until
        // construct drops them.
        if (m_coordMap == null) m_coordMap = new Geometry.VertexMap<>(FaceSet.CoordAtom.class, this, true, false, false, false);
        // These flags are reset once per draw and not per pass, so the second pass of a two-sided
        // draw sees whatever the first pass left.
        for (int i = 0; i < m_coordMap.itemCount(); i++)
        {
            m_coordMap.item(i).flags = 0;
        }
        Layer layer = view.layer();
        int key = 0;
        Geometry.VertexMap<FaceSet.LightAtom> lightMap = null;
        if (lightInfo != null && !appearance.isUnlit())
        {
            // Key 4 is a light map with normals, and 5 also sets the map's first option. 5 is
            // chosen unless the light is directional and either draft or the appearance is
            // non-specular.
            if (lightInfo.isDirectional && (lightInfo.isDraft || !appearance.isSpecular()))
            {
                key = 4;
            }
            else
            {
                key = 5;
            }
            lightMap = m_lightMaps.get(key);
            if (lightMap == null)
            {
                lightMap = new Geometry.VertexMap<>(
                    FaceSet.LightAtom.class, this, (key & 1) != 0,
                    false,
                    true,
                    false);
                m_lightMaps.put(key, lightMap);
            }
            // Fog is added after the light map is fetched, so it changes only the blend key. With
            // directional non-specular lighting and fog, for example, the light key is 4 and the
            // blend key is 5, the entry that non-directional lighting uses as its light map.
            if (layer.hasFog()) key |= 1;
        }
        JOGLImageTexture texture = (JOGLImageTexture)appearance.texture();
        boolean useColor = hasColors() && (texture == null || texture.isIntensity());
        // Bit 8 makes the blend map carry colors. With neither fog nor color, the blend key equals
        // the light key and both variables refer to one map.
        if (useColor) key |= 8;
        Geometry.VertexMap<FaceSet.LightAtom> blendMap = m_lightMaps.get(key);
        if (blendMap == null)
        {
            blendMap = new Geometry.VertexMap<>(
                FaceSet.LightAtom.class, this, (key & 1) != 0,
                false,
                (key & 4) != 0,
                (key & 8) != 0);
            m_lightMaps.put(key, blendMap);
        }
        appearance.render(view, true, true); // unlit with color
        view.setModelMatrix();
        // Culling is always on in renderSolidWithSoftwareLighting, so non-solid geometry is drawn
        // twice, the second time with normals flipped and m_hints bit 2 toggled. Afterwards bit 2
        // is toggled back, bit 1 is cleared and flipping is switched off.
        if (!isSolid(layer))
        {
            m_hints |= 1;
            renderSolidWithSoftwareLighting(view, appearance, lightInfo, lightMap, blendMap);
            NormSet normSet = (NormSet)normSet();
            if (normSet != null) normSet.setFlipMode(true);
            m_hints ^= 2;
            renderSolidWithSoftwareLighting(view, appearance, lightInfo, lightMap, blendMap);
            m_hints ^= 2;
            m_hints &= ~1;
            if (normSet != null) normSet.setFlipMode(false);
        }
        else
        {
            renderSolidWithSoftwareLighting(view, appearance, lightInfo, lightMap, blendMap);
        }
    }

    // lit by software
    private void renderSolidWithSoftwareLighting(JOGLView view,
        JOGLAppearance appearance, LightInfo lightInfo,
        Geometry.VertexMap<FaceSet.LightAtom> lightMap, Geometry.VertexMap<FaceSet.LightAtom> blendMap)
    {
        // Flags of every light and blend atom are reset on each pass; the identity check avoids
        // clearing a shared map twice.
        if (lightMap != null)
        {
            for (int i = 0; i < lightMap.itemCount(); i++)
            {
                lightMap.item(i).flags = 0;
            }
        }
        if (blendMap != lightMap)
        {
            for (int i = 0; i < blendMap.itemCount(); i++)
            {
                blendMap.item(i).flags = 0;
            }
        }
        JOGLImageTexture texture = (JOGLImageTexture)appearance.texture();
        boolean useColor = hasColors() && (texture == null || texture.isIntensity());
        boolean hasDiffuse;
        boolean hasSpecular;
        // Chooses which color streams to write. Lit geometry always gets diffuse, plus specular
        // when textured; unlit colored geometry gets diffuse only; anything else gets diffuse only
        // when untextured.
        if (lightInfo != null && !appearance.isUnlit())
        {
            hasDiffuse = true;
            hasSpecular = texture != null;
        }
        else if (useColor)
        {
            hasDiffuse = true;
            hasSpecular = false;
        }
        else
        {
            hasDiffuse = texture == null;
            hasSpecular = false;
        }
        byte alpha = texture != null && texture.hasAlpha() ? (byte)0xFF : Util.translateColor(appearance.alpha());
        Layer layer = view.layer();
        m_litVB.beginUpdate(true, false);
        ByteBuffer vertices = m_litVB.vertices();
        int stride = m_litVB.stride();
        int diffuseOffset = m_litVB.offset(3);
        int specularOffset = m_litVB.offset(4);
        vertices.rewind();
        // Buffer vertices carry no link to their map items, so each one's corner and face come
        // from m_vertexIndex and m_faceIndex.
        for (int i = 0, pos = 0; i < m_litVB.vertexCount(); i++, pos += stride)
        {
            int vertexIndex = m_vertexIndex[i];
            int faceIndex = m_faceIndex[i];
            FaceSet.CoordAtom coordAtom = m_coordMap.vertexItem(vertexIndex);
            coordAtom.transform(this, coordIndex(vertexIndex), view, 0);
            // By operator precedence this reads as lit, not draft and specular, or else fogged;
            // calcV runs only in those cases.
            if (lightInfo != null && !lightInfo.isDraft && appearance.isSpecular() || layer.hasFog())
            {
                coordAtom.calcV();
            }
            FaceSet.LightAtom lightAtom = null;
            if (lightMap != null)
            {
                lightAtom = lightMap.vertexItem(vertexIndex);
                lightAtom.light(this, faceIndex, vertexIndex, coordAtom, layer, appearance, lightInfo);
            }
            FaceSet.LightAtom blendAtom = blendMap.vertexItem(vertexIndex);
            blendAtom.blend(this, faceIndex, vertexIndex, coordAtom, lightAtom, layer, appearance);
            // After translate, mr, mg and mb supply the diffuse bytes and ar, ag and ab the
            // specular bytes.
            blendAtom.translate(hasDiffuse, hasSpecular);
            if (hasDiffuse)
            {
                vertices.position(pos + diffuseOffset);
                vertices.put(blendAtom.mr);
                vertices.put(blendAtom.mg);
                vertices.put(blendAtom.mb);
                vertices.put(alpha);
            }
            if (hasSpecular)
            {
                vertices.position(pos + specularOffset);
                vertices.put(blendAtom.ar);
                vertices.put(blendAtom.ag);
                vertices.put(blendAtom.ab);
                vertices.put((byte)0xFF);
            }
        }
        m_litVB.endUpdate();
        GL gl = view.gl();
        gl.glFrontFace(isCCW() ? GL.GL_CCW : GL.GL_CW);
        gl.glEnable(GL.GL_CULL_FACE);
        gl.glCullFace(GL.GL_BACK);
        m_litVB.draw(GL.GL_TRIANGLES, hasDiffuse, hasSpecular);
    }

    /**
     * Builds the buffer for the software path. The map is split on normals and colors too, so each
     * vertex can carry its own lit color, but only coordinates and texture coordinates are written
     * here; colors are written on each draw.
     */
    private void constructLitVB(JOGLView view)
    {
        int vertexFormat = COORDS | COLORS | 0x0010; // coordinates, diffuse and specular colors
        if (hasTexCoords()) vertexFormat |= TEXCOORDS;
        Geometry.VertexMap<VertexInfo> map = new Geometry.VertexMap<>(
            VertexInfo.class, this, true,
            hasTexCoords(),
            hasNormals(),
            hasColors());
        int i;
        for (i = 0; i < map.itemCount(); i++)
        {
            map.item(i).vbIndex = i;
        }
        int faceIndex = 0;
        int faceStart = 0;
        int triangleCount = 0;
        for (i = 0; i <= coordIndexCount(); i++)
        {
            if (i < coordIndexCount() && coordIndex(i) >= 0)
            {
                VertexInfo v = map.vertexItem(i);
                v.vertexIndex = i;
                v.faceIndex = faceIndex;
                continue;
            }
            int faceLength = i - faceStart;
            if (faceLength >= 3) triangleCount += faceLength - 2;
            faceStart = i + 1;
            faceIndex++;
        }
        // Copies each item's corner and face into arrays indexed by buffer vertex, for the
        // lighting loop that runs on every draw.
        m_vertexIndex = new int[map.itemCount()];
        m_faceIndex = new int[map.itemCount()];
        for (i = 0; i < map.itemCount(); i++)
        {
            VertexInfo v = map.item(i);
            m_vertexIndex[i] = v.vertexIndex;
            m_faceIndex[i] = v.faceIndex;
        }
        m_litVB = new VertexBuffer(view);
        m_litVB.create(vertexFormat, map.itemCount(), 3 * triangleCount, true);
        m_litVB.beginUpdate(true, true);
        float[] coords = coords();
        float[] texCoords = texCoords();
        ByteBuffer vertices = m_litVB.vertices();
        int stride = m_litVB.stride();
        int coordOffset = m_litVB.offset(0);
        int texCoordOffset = m_litVB.offset(1);
        vertices.rewind();
        int pos = 0;
        for (i = 0; i < map.itemCount(); i++, pos += stride)
        {
            VertexInfo v = map.item(i);
            int k = 3 * coordIndex(v.vertexIndex);
            vertices.position(pos + coordOffset);
            vertices.putFloat(coords[  k]);
            vertices.putFloat(coords[k+1]);
            vertices.putFloat(coords[k+2]);
            if ((vertexFormat & TEXCOORDS) != 0)
            {
                k = 2 * actualTexCoordIndex(v.vertexIndex);
                vertices.position(pos + texCoordOffset);
                vertices.putFloat(texCoords[  k]);
                vertices.putFloat(texCoords[k+1]);
            }
        }
        IntBuffer indices = m_litVB.indices();
        indices.rewind();
        // The same fan triangulation as in the unlit buffer.
        for (i = 0, faceStart = 0; i <= coordIndexCount(); i++)
        {
            if (i != coordIndexCount() && coordIndex(i) >= 0)
            {
                continue;
            }
            if (i - faceStart >= 3)
            {
                VertexInfo v0 = map.vertexItem(faceStart);
                VertexInfo v1 = map.vertexItem(faceStart + 1);
                for (int j = faceStart + 2; j < i; j++)
                {
                    VertexInfo v2 = map.vertexItem(j);
                    indices.put(v0.vbIndex);
                    indices.put(v1.vbIndex);
                    indices.put(v2.vbIndex);
                    v1 = v2;
                }
            }
            faceStart = i + 1;
        }
        m_litVB.endUpdate();
    }
}
