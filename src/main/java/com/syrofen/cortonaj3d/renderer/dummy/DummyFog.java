/*
 * Stores a fog type, visibility range and color for its getters, and draws nothing.
 */
package com.syrofen.cortonaj3d.renderer.dummy;

import com.syrofen.cortonaj3d.renderer.api.RobFog;

class DummyFog implements RobFog {
	@Override
	public void setType(int value) {
		type_ = value;
	}

	@Override
	public int type() {
		return type_;
	}

	/**
	 * The range is kept in the field named intensity_, and range() returns that same field.
	 */
	@Override
	public void setRange(float visibilityRange) {
		intensity_ = visibilityRange;
	}

	@Override
	public float range() {
		return intensity_;
	}

	@Override
	public void setColor(float[] color) {
		color_ = color;
	}

	@Override
	public float[] color() {
		return color_;
	}

	private int type_;
	private float intensity_;
	private float[] color_;
}
