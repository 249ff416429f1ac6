package com.milaren.core.state;

/**
 * Tells who or what gave a state control its current value.
 */
public enum ValueStatus {
	/** no value set */
	UNSET,
	/** the default of the domain */
	DEFAULT,
	/** the initial value of the model data */
	INIT,
	/** set by a group */
	GROUP,
	/** selected by a control */
	SELECTED,
	/** set by the system */
	SYSTEM,
	/** set by the user */
	USER,
	/** set as a consequence of a rule */
	CONSEQUENCE
}
