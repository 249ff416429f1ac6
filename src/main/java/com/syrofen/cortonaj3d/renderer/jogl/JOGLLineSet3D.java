/*
 * Draws a 3D line set as GL_LINES from a vertex buffer that is built on demand and cached. The
 * coord, color and index setters set bits in m_changed. The next render validates the inherited
 * data, drops the buffer and rebuilds it. constructVB maps each index slot to a shared vertex
 * item, writes positions and optional colors, then emits one index pair per segment of every
 * polyline.
 */
package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.api.RobColorSet;
import com.syrofen.cortonaj3d.renderer.api.RobCoordSet;
import com.syrofen.cortonaj3d.renderer.core.Appearance;
import com.syrofen.cortonaj3d.renderer.core.Geometry;
import com.syrofen.cortonaj3d.renderer.core.LightInfo;
import com.syrofen.cortonaj3d.renderer.core.View;
import com.syrofen.cortonaj3d.renderer.util.Util;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.media.opengl.GL;

/**
 * Implementation of 3D line set.
 */
final class JOGLLineSet3D extends JOGLLineSet {
//.....Properties

    public int dim() {
        return 3;
    }

    public void setColorIndex(int[] index, int count) {
        super.setColorIndex(index, count);
        // Any color change forces a buffer rebuild on the next render.
        m_changed |= COLORS;
    }

    public void setColorSet(RobColorSet colorSet) {
        super.setColorSet(colorSet);
        m_changed |= COLORS;
    }

    public void setCoordIndex(int[] index, int count) {
        super.setCoordIndex(index, count);
        m_changed |= COORDS;
    }

    public void setCoordSet(RobCoordSet coordSet) {
        super.setCoordSet(coordSet);
        m_changed |= COORDS;
    }

    public void render(View view, Appearance appearance, LightInfo lightInfo, int clipFlags) {
        // With changes pending, validate the inherited data and discard the buffer so the block
        // below rebuilds it from the new data.
        if (m_changed != 0) {
            validate();
            m_vb = null;
            m_changed = 0;
        }

        JOGLView joglView = (JOGLView)view;
        JOGLAppearance joglAppearance = (JOGLAppearance)appearance;
        if (m_vb == null) {
            constructVB(joglView);
        }
        // The appearance is set up before the model matrix and the draw, and it is told whether
        // the vertices carry their own colors.
        joglAppearance.render(joglView, true, hasColors());
        joglView.setModelMatrix();
        m_vb.draw(GL.GL_LINES, true, false);
    }

//.....Implementation
    private int m_changed = COORDS | COLORS;
    /**
     * Cached vertex buffer; null until the first render and again after any change.
     */
    private VertexBuffer m_vb = null;

    /**
     * Builds m_vb from the coord index list, where a negative entry ends a polyline.
     */
    private void constructVB(JOGLView view) {
        // V3F
        int vertexFormat = 1;
        if (hasColors()) {
            // C4UB
            vertexFormat |= 8;
        }

        //
        // Count vertices/indices
        //
        // Count VERTEX_INFO's
        Geometry.VertexMap<VertexInfo> map = new Geometry.VertexMap<>(VertexInfo.class, this, true, false, false, hasColors());
        int i;
        // Each distinct map item gets its own buffer slot, numbered in map order.
        for (i = 0; i < map.itemCount(); ++i) {
            map.item(i).vbIndex = i;
        }

        // Construct lines w/ shared vertices
        int lineIndex = 0, lineStart = 0;
        int lineCount = 0;
        // The loop runs one past the end so the last polyline is closed without a trailing -1.
        // Example: indices 0 1 2 -1 3 4 give lines of length 3 and 2, so lineCount = 2 + 1 = 3
        // segments.
        for (i = 0; i <= coordIndexCount(); ++i) {
            if (i < coordIndexCount() && coordIndex(i) >= 0) {
                // Records one source index slot and polyline number per item; a later slot that
                // maps to the same item overwrites them.
                VertexInfo v = map.vertexItem(i);
                v.vertexIndex = i;
                v.lineIndex = lineIndex;
            }
            else {
                int lineLength = i - lineStart;
                // A polyline of one vertex, or an empty one from consecutive -1s, adds no segment
                // but still advances lineIndex.
                if (lineLength >= 2) {
                    lineCount += (lineLength-1);
                }
                lineStart = i + 1;
                ++lineIndex;
            }
        }

        //
        // Construct VB
        //
        m_vb = new VertexBuffer(view);
        // Each segment takes two indices, so the index count is 2 * lineCount.
        m_vb.create(vertexFormat, map.itemCount(), 2 * lineCount, false);
        m_vb.beginUpdate(true, true);
        // Copy vertices/colors
        final float[] coords = coords();
        final float[] colors = colors();
        final ByteBuffer vertices = m_vb.vertices();
        final int stride = m_vb.stride();
        // Offsets of the position and color components
        final int coordOffset = m_vb.offset(0);
        final int colorOffset = m_vb.offset(3);
        // Each vertex occupies stride bytes, and the position is set before each component group
        // because coord and color sit at fixed offsets inside the vertex.
        vertices.rewind();
        int pos = 0;
        for (i = 0; i < map.itemCount(); ++i, pos += stride) {
            VertexInfo v = map.item(i);
            // Vertex coord
            int k = 3*coordIndex(v.vertexIndex);
            vertices.position(pos + coordOffset);
            vertices.putFloat(coords[k]);
            vertices.putFloat(coords[k + 1]);
            vertices.putFloat(coords[k + 2]);
            // Vertex color
            if ((vertexFormat & 8) != 0) {
                // The color is looked up from the polyline and slot recorded for this item, and
                // alpha is written as opaque 255.
                k = 3*actualColorIndex(v.lineIndex, v.vertexIndex);
                vertices.position(pos + colorOffset);
                vertices.put(Util.translateColor(colors[k]));
                vertices.put(Util.translateColor(colors[k + 1]));
                vertices.put(Util.translateColor(colors[k + 2]));
                vertices.put((byte)255);
            }
        }
        // Put indices
        IntBuffer indices = m_vb.indices();
        indices.rewind();
        // This second pass walks the same polylines. Each pair of neighbouring vertices becomes
        // one segment, so a line of n vertices yields n-1 pairs, matching the count above.
        for (i = 0, lineStart = 0; i <= coordIndexCount(); ++i) {
            if (i == coordIndexCount() || coordIndex(i) < 0) {
                if (i - lineStart >= 2) {
                    VertexInfo v0 = map.vertexItem(lineStart);
                    // v0 moves to the current vertex after each pair, chaining the segments.
                    for (int j = lineStart + 1; j < i; v0 = map.vertexItem(j++)) {
                        VertexInfo v1 = map.vertexItem(j);
                        indices.put(v0.vbIndex);
                        indices.put(v1.vbIndex);
                    }
                }
                lineStart = i + 1;
            }
        }
        m_vb.endUpdate();
    }

//.....Local classes
    public static class VertexInfo {
        /**
         * Per-item bookkeeping: the source index slot, its polyline number and its buffer slot,
         * each -1 until assigned.
         */
        public int vertexIndex = -1;
        public int lineIndex   = -1;
        public int vbIndex     = -1;
    }

//.....Data
    private static final int COORDS = 0x1;
    private static final int COLORS = 0x2;
}
