package com.milaren.core.state.value;

/**
 * A floating point state value (selectable type 4).
 */
public class SvFloat extends SvNumber {

	/**
	 * Relative tolerance used when two floats are compared.
	 */
	private static final double EPSILON = 1e-9;

	private final double value;

	public SvFloat(double value) {
		super(format(value), 4);
		this.value = value;
	}

	private static String format(double value) {
		// whole numbers keep the short form "2" instead of "2.0"
		if (value == Math.rint(value) && !Double.isInfinite(value) && Math.abs(value) < 1e15)
			return Long.toString((long) value);
		return Double.toString(value);
	}

	@Override
	public double getDouble() {
		return value;
	}

	public static boolean equals(double a, double b) {
		if (a == b)
			return true;
		return Math.abs(a - b) <= EPSILON * Math.max(1.0, Math.max(Math.abs(a), Math.abs(b)));
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof SvFloat)
			return equals(value, ((SvFloat) o).value);
		return false;
	}

	@Override
	public int hashCode() {
		// equals() compares within a tolerance, so nearly equal values must share one hash
		return SvFloat.class.hashCode();
	}
}
