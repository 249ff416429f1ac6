package com.milaren.core.constants;

/**
 * The kind of a state control.
 */
public enum ControlType {
	/** a plain state variable */
	VARIABLE,
	/** inserts components into a role */
	INSERT,
	/** filters the legal values of another control */
	LEGALFILTER,
	/** a measurement */
	MEASUREMENT,
	/** a touch sensor */
	SENSOR,
	/** a zone */
	ZONE
}
