/*
 * Keeps a background color and a transform array, both by reference, for the getters to return.
 * reset and addShape have no effect, so added shapes are not kept anywhere.
 */
package com.syrofen.cortonaj3d.renderer.dummy;

import com.syrofen.cortonaj3d.renderer.api.RobBackground;
import com.syrofen.cortonaj3d.renderer.api.RobShape;

class DummyBackground implements RobBackground {

	@Override
	public void reset() {

	}

	@Override
	public void setBackColor(float[] color) {
		backColor_ = color;
	}

	@Override
	public float[] backColor() {
		return backColor_;
	}

	@Override
	public void setTransform(float[] rot) {
		transform_ = rot;
	}

	@Override
	public float[] transform() {
		return transform_;
	}

	@Override
	public void addShape(RobShape shape) {

	}

	private float[] backColor_;
	private float[] transform_;
}
