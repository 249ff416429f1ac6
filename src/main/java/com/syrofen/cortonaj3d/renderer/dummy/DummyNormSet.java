/*
 * Keeps a normals array by reference with a separate count; normalCount returns that count as
 * passed, without checking it against the array.
 */
package com.syrofen.cortonaj3d.renderer.dummy;

import com.syrofen.cortonaj3d.renderer.api.RobNormSet;

class DummyNormSet implements RobNormSet {

	@Override
	public void setNormals(float[] normals, int count) {
		normals_ = normals;
		count_ = count;
	}

	@Override
	public float[] normals() {
		return normals_;
	}

	@Override
	public int normalCount() {
		return count_;
	}
	
	private float[] normals_;
	private int count_;
}
