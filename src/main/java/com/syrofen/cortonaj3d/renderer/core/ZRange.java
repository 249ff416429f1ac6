/*
 * Accumulates the smallest and largest depth seen, with one validity bit per bound, so the first
 * value applied to each bound is always taken whatever the starting numbers are.
 */
package com.syrofen.cortonaj3d.renderer.core;

/**
 * Actual range for z values (depth buffer values).
 */
public final class ZRange {
	/**
	 * Minimal ratio of min Z to max Z for the range to count as accurate.
	 */
	public static final double Z_MIN_MAX_FACTOR = 0.001;

	/**
	 * Separate bits in m_validity; a set bit means that bound has not been assigned since the last
	 * invalidate.
	 */
	private static final int Z_MIN_INVALID = 1;
	private static final int Z_MAX_INVALID = 2;

	private double m_minZ;
	private double m_maxZ;
	private int m_validity;

	ZRange() {
		invalidate();
	}

	final double minZ() {
		return m_minZ;
	}

	final double maxZ() {
		return m_maxZ;
	}

	final void setMinZ(double z) {
		m_minZ = z;
		m_validity &= ~Z_MIN_INVALID;
	}

	final void setMaxZ(double z) {
		m_maxZ = z;
		m_validity &= ~Z_MAX_INVALID;
	}

	final void invalidate() {
		m_minZ = Double.MAX_VALUE;
		m_maxZ = 0;
		m_validity = Z_MIN_INVALID | Z_MAX_INVALID;
	}

	final void applyMinZ(double z) {
		if ((m_validity & Z_MIN_INVALID) != 0 || m_minZ > z) {
			setMinZ(z);
		}
	}

	final void applyMaxZ(double z) {
		if ((m_validity & Z_MAX_INVALID) != 0 || m_maxZ < z) {
			setMaxZ(z);
		}
	}

	final void apply(ZRange zr) {
		if ((zr.m_validity & Z_MIN_INVALID) == 0) {
			applyMinZ(zr.m_minZ);
		}
		if ((zr.m_validity & Z_MAX_INVALID) == 0) {
			applyMaxZ(zr.m_maxZ);
		}
	}

	/**
	 * Needs both bounds set and minZ at least 0.001 times maxZ. Example: a maxZ of 1000 requires
	 * minZ of 1 or more. The scene overload measures against the other range's maxZ instead.
	 */
	final boolean isAccurate() {
		return m_validity == 0 && m_minZ >= Z_MIN_MAX_FACTOR * m_maxZ;
	}

	final boolean isAccurate(ZRange scene) {
		return m_validity == 0 && m_minZ >= Z_MIN_MAX_FACTOR * scene.m_maxZ;
	}
}
