/*
 * Point light for the JOGL renderer. Each setter stores its value through the base class and sets
 * a bit in m_changed. render recomputes only those cached ambient, color and location arrays whose
 * inputs changed, clears the bits, then sends every light parameter to the given OpenGL light id
 * on each call.
 */
package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.core.PointLight;

import javax.media.opengl.GL;

/**
 * Implementation of a point light source.
 */
final class JOGLPointLight extends PointLight implements JOGLLight {
//.....Properties

    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        m_changed |= INTENSITY;
    }

    public void setAmbientIntensity(float intensity) {
        super.setAmbientIntensity(intensity);
        m_changed |= AMBIENT_INTENSITY;
    }

    public void setColor(float[] color) {
        super.setColor(color);
        m_changed |= COLOR;
    }

    public void enable(boolean on) {
        super.enable(on);
        m_changed |= STATE;
    }

    public void setLocation(float[] location) {
        super.setLocation(location);
        m_changed |= LOCATION;
    }

    public void setAttenuation(float[] attenuation) {
        super.setAttenuation(attenuation);
        m_changed |= ATTENUATION;
    }

    public void setRadius(float radius) {
        super.setRadius(radius);
        m_changed |= RADIUS;
    }

    public void render(GL gl, int id) {
        // Check changed parameters
        if ((m_changed & (AMBIENT_INTENSITY | COLOR)) != 0) {
            // Ambient color
            float intensity = ambientIntensity();
            // Ambient is ambientIntensity times color.
            float[] color = color();
            m_ambient4f[0] = intensity * color[0];
            m_ambient4f[1] = intensity * color[1];
            m_ambient4f[2] = intensity * color[2];
        }
        // Diffuse and specular are intensity times color. For example, intensity 0.5 and color (1,
        // 0.8, 0) give (0.5, 0.4, 0).
        if ((m_changed & (INTENSITY | COLOR)) != 0) {
            // Diffuse & specular color
            float intensity = intensity();
            float[] color = color();
            m_color4f[0] = intensity * color[0];
            m_color4f[1] = intensity * color[1];
            m_color4f[2] = intensity * color[2];
        }
        if ((m_changed & LOCATION) != 0) {
            float[] location = location();
            m_location4f[0] = location[0];
            m_location4f[1] = location[1];
            m_location4f[2] = location[2];
        }
        // The bits are cleared only after the caches are refreshed. The GL calls below run on
        // every render regardless.
        m_changed = 0;
        // Set parameters
        gl.glLightfv(id, GL.GL_AMBIENT, m_ambient4f, 0);
        // The same array feeds both diffuse and specular.
        gl.glLightfv(id, GL.GL_DIFFUSE, m_color4f, 0);
        gl.glLightfv(id, GL.GL_SPECULAR, m_color4f, 0);
        // w stays 1 in m_location4f, so OpenGL treats this as a positional light and transforms it
        // by the modelview matrix current at this call.
        gl.glLightfv(id, GL.GL_POSITION, m_location4f, 0);
        // Exponent 0 and cutoff 180 make the light shine evenly in every direction, overwriting
        // any spot values left on this id.
        gl.glLightf(id, GL.GL_SPOT_EXPONENT, 0);
        gl.glLightf(id, GL.GL_SPOT_CUTOFF, 180);
        // Attenuation holds the constant, linear and quadratic factors in that order and is read
        // on each call rather than cached.
        float[] attenuation = attenuation();
        gl.glLightf(id, GL.GL_CONSTANT_ATTENUATION, attenuation[0]);
        gl.glLightf(id, GL.GL_LINEAR_ATTENUATION, attenuation[1]);
        gl.glLightf(id, GL.GL_QUADRATIC_ATTENUATION, attenuation[2]);
    }

//.....Implementation
    private static final int INTENSITY          = 0x01;   // intensity changed
    private static final int AMBIENT_INTENSITY  = 0x02;   // ambient intensity changed
    private static final int COLOR              = 0x04;   // color changed
    private static final int STATE              = 0x08;   // light source is enabled/disabled
    private static final int LOCATION           = 0x10;   // location is changed
    private static final int ATTENUATION        = 0x20;   // attenuation was changed
    private static final int RADIUS             = 0x40;   // radius was changed

    /**
     * All seven bits start set so the first render fills every cache.
     */
    private int m_changed = 0x7F;
    /**
     * These are four-component arrays as glLightfv expects. Only indices 0 to 2 are ever written,
     * so the fourth component stays 1.
     */
    private float m_ambient4f[] = new float[] { 0, 0, 0, 1 };
    private float m_color4f[] = new float[] { 1, 1, 1, 1 };
    private float m_location4f[] = new float[] { 0, 0, 0, 1 };
}
