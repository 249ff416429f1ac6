/*
 * Binds the abstract VecMath operations to two-component vectors by forwarding each call to the
 * matching static method of Vec2d, so shared code can pick 2D or 3D math at run time through
 * VecMath.instance(dim).
 */
package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.renderer.util.Vec2d;

public final class Vec2Math extends VecMath {
	/**
	 * Single shared object returned by VecMath.instance(2); the class declares no fields, so one
	 * instance serves every caller.
	 */
	public static final VecMath instance = new Vec2Math();

	public final int dim() {
		return 2;
	}

	public final double[] newVec() {
		return Vec2d.newVec();
	}

	public final double[] newVec(float[] a) {
		return Vec2d.newVec(a);
	}

	public final double[] set0(double[] v) {
		return Vec2d.set0(v);
	}

	public final double[] copy(double[] v, float[] a, int offset) {
		return Vec2d.copy(v, a, offset);
	}

	public final double[] copy(double[] v, double[] a, int offset) {
		return Vec2d.copy(v, a, offset);
	}

	public final double prod(double[] a, double[] b) {
		return Vec2d.prod(a, b);
	}

	public final boolean equals(double[] a, double[] b) {
		return Vec2d.equals(a, b);
	}

	public final boolean is0(double[] a) {
		return Vec2d.is0(a);
	}

	public final double[] minus(double[] v, double[] a) {
		return Vec2d.minus(v, a);
	}

	public final double[] add(double[] v, double[] a, double[] b) {
		return Vec2d.add(v, a, b);
	}

	public final double[] sub(double[] v, double[] a, double[] b) {
		return Vec2d.sub(v, a, b);
	}

	public final double[] mul(double[] v, double[] a, double k) {
		return Vec2d.mul(v, a, k);
	}
}
