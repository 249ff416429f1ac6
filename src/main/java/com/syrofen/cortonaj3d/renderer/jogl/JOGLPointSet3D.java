/*
 * Draws a 3D point set as GL_POINTS from a cached vertex buffer. The coord and color setters set
 * bits in m_changed. The next render validates the inherited data, drops the buffer and rebuilds
 * it with one vertex per coordinate, in coordinate order, with no index list.
 */
package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.api.RobColorSet;
import com.syrofen.cortonaj3d.renderer.api.RobCoordSet;
import com.syrofen.cortonaj3d.renderer.core.Appearance;
import com.syrofen.cortonaj3d.renderer.core.LightInfo;
import com.syrofen.cortonaj3d.renderer.core.View;
import com.syrofen.cortonaj3d.renderer.util.Util;

import java.nio.ByteBuffer;

import javax.media.opengl.GL;

/**
 * Implementation of 3D point set.
 */
final class JOGLPointSet3D extends JOGLPointSet {
//.....Properties

    public int dim() {
        return 3;
    }

    public void setCoordSet(RobCoordSet coordSet) {
        super.setCoordSet(coordSet);
        m_changed |= COORDS;
    }

    public void setColorSet(RobColorSet colorSet) {
        super.setColorSet(colorSet);
        m_changed |= COLORS;
    }

    public void render(View view, Appearance appearance, LightInfo lightInfo, int clipFlags) {
        // With changes pending, the buffer is discarded after validation so the block below
        // rebuilds it.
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
        joglAppearance.render(joglView, true, hasColors());
        joglView.setModelMatrix();
        m_vb.draw(GL.GL_POINTS, true, false);
    }

//.....Implementation
    private static final int COORDS = 0x1;
    private static final int COLORS = 0x2;

    /**
     * Both bits start set so the first render builds the buffer.
     */
    private int m_changed = COORDS | COLORS;
    private VertexBuffer m_vb = null;

    private void constructVB(JOGLView view) {
        // V3F
        int vertexFormat = 1;
        if (hasColors()) {
            // C4UB
            vertexFormat |= 8;
        }

        //
        // Construct VB
        //
        m_vb = new VertexBuffer(view);
        // The vertex count is the coordinate count and the index count is 0, since points are
        // drawn straight from the vertex array.
        m_vb.create(vertexFormat, coordSet().coordCount(), 0, false);
        m_vb.beginUpdate(true, false);
        // Copy vertices/colors
        final float[] coords = coords();
        final float[] colors = colors();
        final ByteBuffer vertices = m_vb.vertices();
        final int stride = m_vb.stride();
        // Offsets of the position and color components
        final int coordOffset = m_vb.offset(0);
        final int colorOffset = m_vb.offset(3);
        vertices.rewind();
        for (int i = 0, pos = 0; i < m_vb.vertexCount(); ++i, pos += stride) {
            // Vertex coord
            int k = 3*i;
            vertices.position(pos + coordOffset);
            vertices.putFloat(coords[k]);
            vertices.putFloat(coords[k + 1]);
            vertices.putFloat(coords[k + 2]);
            // Vertex color
            if ((vertexFormat & 8) != 0) {
                vertices.position(pos + colorOffset);
                vertices.put(Util.translateColor(colors[k]));
                vertices.put(Util.translateColor(colors[k + 1]));
                vertices.put(Util.translateColor(colors[k + 2]));
                // Alpha is always written as opaque.
                vertices.put((byte)255);
            }
        }
        m_vb.endUpdate();
    }
}
