/*
 * Configures OpenGL fixed-function fog from the base fog state; the color is kept as RGBA with
 * alpha fixed at 1.
 */
package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.core.Fog;

import javax.media.opengl.GL;

final class JOGLFog extends Fog
{
    private float[] m_color4f;

    JOGLFog()
    {
        m_color4f = new float[]{1, 1, 1, 1};
    }

    public void setColor(float[] c)
    {
        super.setColor(c);
        // Reads back color() rather than c, so the stored copy matches what the base class kept.
        c = color();
        m_color4f[0] = c[0];
        m_color4f[1] = c[1];
        m_color4f[2] = c[2];
    }

    final void render(GL gl)
    {
        gl.glEnable(GL.GL_FOG);
        // Type 1 is exponential fog and any other type is linear from 0 to range().
        gl.glFogi(GL.GL_FOG_MODE, type() == 1 ? GL.GL_EXP : GL.GL_LINEAR);
        gl.glFogf(GL.GL_FOG_DENSITY, (float)(2. * rangeI()));
        gl.glFogf(GL.GL_FOG_START, 0);
        gl.glFogf(GL.GL_FOG_END, range());
        gl.glFogfv(GL.GL_FOG_COLOR, m_color4f, 0);
        gl.glFogi(GL.GL_FOG_COORD_SRC, GL.GL_FRAGMENT_DEPTH);
    }
}
