/*
 * Stores a directional light's direction, color, intensities and enabled flag in fields that the
 * getters return unchanged, and computes no lighting. A new instance starts disabled, with zero
 * intensities and with null direction and color until the setters run.
 */
package com.syrofen.cortonaj3d.renderer.dummy;

import com.syrofen.cortonaj3d.renderer.api.RobDirectionalLight;

class DummyDirectionalLight implements RobDirectionalLight {
	@Override
	public void setDirection(float[] value) {
		direction_ = value;
	}

	@Override
	public float[] direction() {
		return direction_;
	}

	@Override
	public void setIntensity(float value) {
		intensity_ = value;
	}

	@Override
	public float intensity() {
		return intensity_;
	}

	@Override
	public void setAmbientIntensity(float value) {
		ambientIntensity_ = value;
	}

	@Override
	public float ambientIntensity() {
		return ambientIntensity_;
	}

	@Override
	public void setColor(float[] color) {
		color_ = color;
	}

	@Override
	public float[] color() {
		return color_;
	}

	/**
	 * The flag is only recorded; nothing in this class reads it.
	 */
	@Override
	public void enable(boolean isEnable) {
		isEnabled_ = isEnable;
	}

	@Override
	public boolean isEnabled() {
		return isEnabled_;
	}

	private float[] direction_;
	private float intensity_;
	private float ambientIntensity_;
	private float[] color_;
	private boolean isEnabled_;
}
