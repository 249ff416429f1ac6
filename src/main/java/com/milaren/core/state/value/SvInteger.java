/*
 * Wraps a whole number whose id is its decimal text, e.g. 42, readable as long or double.
 */
package com.milaren.core.state.value;

/**
 * An integer state value (selectable type 3).
 */
public class SvInteger extends SvNumber {

	private final long value;

	public SvInteger(long value) {
		super(Long.toString(value), 3);
		this.value = value;
	}

	public long getInt() {
		return value;
	}

	@Override
	public double getDouble() {
		return value;
	}
}
