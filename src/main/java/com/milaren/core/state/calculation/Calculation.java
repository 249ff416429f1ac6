package com.milaren.core.state.calculation;

/**
 * A calculation of a component, run over the parameters it reads and writes.
 */
public interface Calculation {

	boolean isAsync();

	/**
	 * Runs the calculation; false when it failed.
	 */
	boolean execute(CalcParameterCollection parameters);
}
