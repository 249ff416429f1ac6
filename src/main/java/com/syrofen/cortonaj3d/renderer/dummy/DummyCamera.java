/*
 * Serves as both an orthogonal and a perspective camera by implementing both interfaces over one
 * set of fields, which lets DummyRenderKit return this class from newOrthogonalCamera and from
 * newPerspectiveCamera. Each setter stores its value as given, and the matching getter returns it.
 */
package com.syrofen.cortonaj3d.renderer.dummy;

import com.syrofen.cortonaj3d.renderer.api.RobOrthogonalCamera;
import com.syrofen.cortonaj3d.renderer.api.RobPerspectiveCamera;

public class DummyCamera implements RobOrthogonalCamera,
                                    RobPerspectiveCamera {
	@Override
	public void setViewAngle(float angle) {
		viewAngle_ = angle;
	}

	@Override
	public float viewAngle() {
		return viewAngle_;
	}

	/**
	 * The array is kept by reference, not copied, so later changes to the caller's array show
	 * through transform().
	 */
	@Override
	public void setTransform(float[] position) {
		transform_ = position;
	}

	@Override
	public float[] transform() {
		return transform_;
	}

	@Override
	public void setMinZ(float minZ) {
		minZ_ = minZ;
	}

	@Override
	public float minZ() {
		return minZ_;
	}

	@Override
	public void setMaxZ(float maxZ) {
		maxZ_ = maxZ;
	}

	@Override
	public float maxZ() {
		return maxZ_;
	}

	@Override
	public void setScaleFactor(float scaleFactor) {
		scaleFactor_ = scaleFactor;
	}

	@Override
	public float scaleFactor() {
		return scaleFactor_;
	}

	private float viewAngle_;
	private float minZ_;
	private float maxZ_;
	private float scaleFactor_;
	private float[] transform_;
}
