/*
 * Contract for resolving a contradiction into a list of conflict ids.
 */
package com.milaren.core.state.logic.array6.solve;

import java.util.List;

public interface RuleSolver
{
	public List<Integer> solve();
}
