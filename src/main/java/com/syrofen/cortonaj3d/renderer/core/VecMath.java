/*
 * Defines a vector toolkit over double arrays that works for any dimension: subclasses supply the
 * primitive operations, and the final methods here build length, normalization and division on top
 * of them. Most operations write into a destination v and return it, while the shorter overloads
 * allocate that destination with newVec().
 */
package com.syrofen.cortonaj3d.renderer.core;

public abstract class VecMath extends Dimension {
	/**
	 * Returns the shared 2D or 3D implementation; any other dimension gives null, so callers must
	 * check the result before use.
	 */
	public static VecMath instance(int dim) {
		switch (dim) {
			case 2:
				return Vec2Math.instance;
			case 3:
				return Vec3Math.instance;
			default:
				return null;
		}
	}

	public abstract double[] newVec();

	public abstract double[] newVec(float[] a);

	public abstract double[] set0(double[] v);

	public abstract double[] copy(double[] v, float[] a, int offset);

	public abstract double[] copy(double[] v, double[] a, int offset);

	public final double[] copy(double[] v, float[] a) {
		return copy(v, a, 0);
	}

	public final double[] copy(double[] v, double[] a) {
		return copy(v, a, 0);
	}

	public abstract double prod(double[] a, double[] b);

	public final double modSq(double[] a) {
		return prod(a, a);
	}

	public final double mod(double[] a) {
		return Math.sqrt(modSq(a));
	}

	public abstract boolean equals(double[] a, double[] b);

	public abstract boolean is0(double[] a);

	/**
	 * Writes a unit vector into v and returns v, but leaves v untouched when a has zero length.
	 * Example: a = (3, 4) gives modSq 25, factor 0.2 and v = (0.6, 0.8).
	 */
	public final double[] norm(double[] v, double[] a) {
		double m = modSq(a);
		if (m > 0) {
			m = 1 / Math.sqrt(m);
			mul(v, a, m);
		}
		return v;
	}

	public final double[] norm(double[] a) {
		return norm(newVec(), a);
	}

	public abstract double[] minus(double[] v, double[] a);

	public final double[] minus(double[] a) {
		return minus(newVec(), a);
	}

	public abstract double[] add(double[] v, double[] a, double[] b);

	public final double[] add(double[] a, double[] b) {
		return add(newVec(), a, b);
	}

	public abstract double[] sub(double[] v, double[] a, double[] b);

	public final double[] sub(double[] a, double[] b) {
		return sub(newVec(), a, b);
	}

	public abstract double[] mul(double[] v, double[] a, double k);

	public final double[] mul(double[] a, double k) {
		return mul(newVec(), a, k);
	}

	public final double[] div(double[] v, double[] a, double k) {
		return mul(v, a, 1 / k);
	}

	public final double[] div(double[] a, double k) {
		return div(newVec(), a, k);
	}
}
