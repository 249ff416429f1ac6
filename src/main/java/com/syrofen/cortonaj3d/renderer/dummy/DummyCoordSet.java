/*
 * Keeps a coordinate array by reference with a separate count, which coordCount returns unchanged
 * even if it does not match the array's length.
 */
package com.syrofen.cortonaj3d.renderer.dummy;

import com.syrofen.cortonaj3d.renderer.api.RobCoordSet;

class DummyCoordSet implements RobCoordSet {
	@Override
	public void setCoords(float[] coords, int count) {
		coords_ = coords;
		count_ = count;
	}

	@Override
	public float[] coords() {
		return coords_;
	}

	@Override
	public int coordCount() {
		return count_;
	}

	private float[] coords_;
	private int count_;
}
