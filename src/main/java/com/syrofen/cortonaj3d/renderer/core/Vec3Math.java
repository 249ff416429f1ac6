/*
 * Binds the abstract VecMath operations to three-component vectors by forwarding each call to the
 * matching static method of Vec3d, so shared code can pick 2D or 3D math at run time through
 * VecMath.instance(dim).
 */
package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.renderer.util.Vec3d;

public final class Vec3Math extends VecMath {
	/**
	 * Single shared object returned by VecMath.instance(3); the class declares no fields, so one
	 * instance serves every caller.
	 */
	public static final VecMath instance = new Vec3Math();

	public final int dim() {
		return 3;
	}

	public final double[] newVec() {
		return Vec3d.newVec();
	}

	public final double[] newVec(float[] a) {
		return Vec3d.newVec(a);
	}

	public final double[] set0(double[] v) {
		return Vec3d.set0(v);
	}

	public final double[] copy(double[] v, float[] a, int offset) {
		return Vec3d.copy(v, a, offset);
	}

	public final double[] copy(double[] v, double[] a, int offset) {
		return Vec3d.copy(v, a, offset);
	}

	public final double prod(double[] a, double[] b) {
		return Vec3d.prod(a, b);
	}

	public final boolean equals(double[] a, double[] b) {
		return Vec3d.equals(a, b);
	}

	public final boolean is0(double[] a) {
		return Vec3d.is0(a);
	}

	public final double[] minus(double[] v, double[] a) {
		return Vec3d.minus(v, a);
	}

	public final double[] add(double[] v, double[] a, double[] b) {
		return Vec3d.add(v, a, b);
	}

	public final double[] sub(double[] v, double[] a, double[] b) {
		return Vec3d.sub(v, a, b);
	}

	public final double[] mul(double[] v, double[] a, double k) {
		return Vec3d.mul(v, a, k);
	}
}
