/*
 * Spot light for the fixed-function OpenGL pipeline. Each setter stores its value in the base
 * class and sets one bit in m_changed. render then recomputes only the cached color and position
 * arrays that those bits mark, and loads every light parameter into the given GL light slot.
 */
package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.core.SpotLight;

import javax.media.opengl.GL;

final class JOGLSpotLight extends SpotLight implements JOGLLight {
	// @formatter:off
	private static final int INTENSITY       = 0x00000001;
	/**
	 * Each setter ORs in one bit, and render tests these bits to decide which cached arrays to
	 * rebuild.
	 */
	private static final int AMBIENT_INTENSITY = 0x00000002;
	private static final int COLOR           = 0x00000004;
	private static final int STATE           = 0x00000008;
	private static final int DIRECTION       = 0x00000010;
	private static final int LOCATION        = 0x00000020;
	private static final int ATTENUATION     = 0x00000040;
	private static final int RADIUS          = 0x00000080;
	private static final int CUT_OFF_ANGLE   = 0x00000100;
	private static final int BEAM_WIDTH      = 0x00000200;
	// @formatter:on

	private int m_changed = 0x000003FF;

	/**
	 * Cached four-component GL vectors whose fourth entry stays 1. For the location, w = 1 makes
	 * GL treat the light as positional. m_changed starts with all ten bits set (0x3FF), so the
	 * first render fills them.
	 */
	private float[] m_ambient4f = { 0, 0, 0, 1 };
	private float[] m_color4f = { 1, 1, 1, 1 };
	private float[] m_location4f = { 0, 0, 0, 1 };

	@Override
	public void setIntensity(float intensity) {
		super.setIntensity(intensity);
		m_changed |= INTENSITY;
	}

	@Override
	public void setAmbientIntensity(float intensity) {
		super.setAmbientIntensity(intensity);
		m_changed |= AMBIENT_INTENSITY;
	}

	@Override
	public void setColor(float[] color) {
		super.setColor(color);
		m_changed |= COLOR;
	}

	@Override
	public void enable(boolean on) {
		super.enable(on);
		m_changed |= STATE;
	}

	@Override
	public void setDirection(float[] direction) {
		super.setDirection(direction);
		m_changed |= DIRECTION;
	}

	@Override
	public void setLocation(float[] location) {
		super.setLocation(location);
		m_changed |= LOCATION;
	}

	@Override
	public void setAttenuation(float[] attenuation) {
		super.setAttenuation(attenuation);
		m_changed |= ATTENUATION;
	}

	@Override
	public void setRadius(float radius) {
		super.setRadius(radius);
		m_changed |= RADIUS;
	}

	@Override
	public void setCutOffAngle(float angle) {
		super.setCutOffAngle(angle);
		m_changed |= CUT_OFF_ANGLE;
	}

	@Override
	public void setBeamWidth(float angle) {
		super.setBeamWidth(angle);
		m_changed |= BEAM_WIDTH;
	}

	@Override
	public void render(GL gl, int id) {
		// Ambient and diffuse colors are the light color scaled by the matching intensity. For
		// example, color (1, 0.5, 0) with ambient intensity 0.2 gives (0.2, 0.1, 0).
		if ((m_changed & (AMBIENT_INTENSITY | COLOR)) != 0) {
			float intensity = ambientIntensity();
			float[] color = color();
			m_ambient4f[0] = intensity * color[0];
			m_ambient4f[1] = intensity * color[1];
			m_ambient4f[2] = intensity * color[2];
		}
		if ((m_changed & (INTENSITY | COLOR)) != 0) {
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

		// The flags are cleared here. The cached arrays stay valid until the next setter marks
		// them again.
		m_changed = 0;

		// Every parameter is loaded on each call, whatever the flags held. The position and spot
		// direction are transformed by the modelview matrix current at this point.
		gl.glLightfv(id, GL.GL_AMBIENT, m_ambient4f, 0);
		gl.glLightfv(id, GL.GL_DIFFUSE, m_color4f, 0);
		gl.glLightfv(id, GL.GL_SPECULAR, m_color4f, 0);
		gl.glLightfv(id, GL.GL_POSITION, m_location4f, 0);
		gl.glLightfv(id, GL.GL_SPOT_DIRECTION, direction(), 0);
		// Exponent 0 spreads intensity evenly across the cone.
		gl.glLightf(id, GL.GL_SPOT_EXPONENT, 0);
		// The cut-off angle is kept in radians and GL expects degrees, so PI/4 becomes 45.
		gl.glLightf(id, GL.GL_SPOT_CUTOFF, (float)(cutOffAngle() * 180.0 / Math.PI));
		float[] attenuation = attenuation();
		gl.glLightf(id, GL.GL_CONSTANT_ATTENUATION, attenuation[0]);
		gl.glLightf(id, GL.GL_LINEAR_ATTENUATION, attenuation[1]);
		gl.glLightf(id, GL.GL_QUADRATIC_ATTENUATION, attenuation[2]);
	}
}
