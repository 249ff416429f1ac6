/*
 * Records a bitmap's coordinate system, position and size for the getters to return, without
 * drawing anything.
 */
package com.syrofen.cortonaj3d.renderer.dummy;

import com.syrofen.cortonaj3d.renderer.api.RobBitmap;

class DummyBitmap implements RobBitmap {
	@Override
	public void setCoordSystem(int cs) {
		coordSystem_ = cs;
	}

	@Override
	public int coordSystem() {
		return coordSystem_;
	}

	@Override
	public void setPosition(float[] pos) {
		position_ = pos;
	}

	@Override
	public float[] position() {
		return position_;
	}

	/**
	 * Only stores the two numbers and allocates no pixel storage; reset leaves them as they were.
	 */
	@Override
	public void resize(int width, int height) {
		width_ = width;
		height_ = height;
	}

	@Override
	public int width() {
		return width_;
	}

	@Override
	public int height() {
		return height_;
	}

	@Override
	public void reset() {

	}

	private int width_;
	private int height_;
	private float[] position_;
	private int coordSystem_;

}
