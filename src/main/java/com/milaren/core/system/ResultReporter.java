package com.milaren.core.system;

/**
 * Receives the result of a calculation done elsewhere (e.g. on a server).
 */
public interface ResultReporter {

	/**
	 * @param result
	 *            the result, or null if the calculation gave none or failed
	 */
	public void reportResult(String result);
}
