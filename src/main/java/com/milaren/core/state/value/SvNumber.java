/*
 * Base of numeric state values, each giving its value through getDouble.
 */
package com.milaren.core.state.value;

/**
 * A numeric state value.
 */
public abstract class SvNumber extends Generic {

	protected SvNumber(String id, int selectableType) {
		super(id, selectableType);
	}

	public abstract double getDouble();
}
