/*
 * Extends the core DirectionalLight and records each change as a bit in m_changed. Every
 * overridden setter calls the base version first, then sets its own bit. Enabling or disabling the
 * light sets STATE. Construction marks all five properties as changed.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.renderer.core.DirectionalLight;

final class SRDirectionalLight extends DirectionalLight implements SRLight {

	private static final int INTENSITY = 1;
	private static final int AMBIENT_INTENSITY = 2;
	private static final int COLOR = 4;
	private static final int STATE = 8;
	private static final int DIRECTION = 16;

	private int m_changed;

	SRDirectionalLight() {
		m_changed = INTENSITY | AMBIENT_INTENSITY | COLOR | STATE | DIRECTION;
	}

	@Override
	public void setIntensity(float intensity) {
		super.setIntensity(intensity);
		m_changed |= INTENSITY;
	}

	@Override
	public void setAmbientIntensity(float ambientIntensity) {
		super.setAmbientIntensity(ambientIntensity);
		m_changed |= AMBIENT_INTENSITY;
	}

	@Override
	public void setColor(float[] color) {
		super.setColor(color);
		m_changed |= COLOR;
	}

	@Override
	public void enable(boolean enable) {
		super.enable(enable);
		// The bit is set for both enabling and disabling.
		m_changed |= STATE;
	}

	@Override
	public void setDirection(float[] direction) {
		super.setDirection(direction);
		m_changed |= DIRECTION;
	}
}
