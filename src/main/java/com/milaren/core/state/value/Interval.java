/*
 * Holds a numeric range whose id is its own text form, e.g. min 0, max 5 with max excluded gives
 * [0.0,5.0), and tests single values against it.
 */
package com.milaren.core.state.value;

/**
 * An interval of numbers (selectable type 7), written [min,max] with ( or ) for an excluded bound.
 */
public class Interval extends Generic {

	private final double min;
	private final double max;
	private final boolean minIncluded;
	private final boolean maxIncluded;

	public Interval(double min, double max, boolean minIncluded, boolean maxIncluded) {
		super(format(min, max, minIncluded, maxIncluded), 7);
		this.min = min;
		this.max = max;
		this.minIncluded = minIncluded;
		this.maxIncluded = maxIncluded;
	}

	private static String format(double min, double max, boolean minIncluded, boolean maxIncluded) {
		// Doubles print in Java's form, so interval(1, 2) gets the id [1.0,2.0].
		return (minIncluded ? "[" : "(") + min + "," + max + (maxIncluded ? "]" : ")");
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	public boolean isMinIncluded() {
		return minIncluded;
	}

	public boolean isMaxIncluded() {
		return maxIncluded;
	}

	public boolean isIn(double value) {
		// An included bound also admits values within the SvFloat relative tolerance, so with min
		// 10 included, 9.99999999995 counts as in; an excluded bound is compared strictly.
		boolean aboveMin = minIncluded ? value >= min || SvFloat.equals(value, min) : value > min;
		boolean belowMax = maxIncluded ? value <= max || SvFloat.equals(value, max) : value < max;
		return aboveMin && belowMax;
	}
}
