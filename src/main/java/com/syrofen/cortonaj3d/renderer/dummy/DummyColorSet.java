/*
 * Stores a color array and its count side by side; the count is not checked against the array's
 * length, so colorCount returns whatever the caller passed.
 */
package com.syrofen.cortonaj3d.renderer.dummy;

import com.syrofen.cortonaj3d.renderer.api.RobColorSet;

class DummyColorSet implements RobColorSet {
	@Override
	public void setColors(float[] colors, int count) {
		colors_ = colors;
		count_ = count;
	}

	@Override
	public float[] colors() {
		return colors_;
	}

	@Override
	public int colorCount() {
		return count_;
	}

	private float[] colors_;
	private int count_;
}
